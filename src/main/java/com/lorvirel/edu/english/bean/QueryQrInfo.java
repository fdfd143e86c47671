/*
 * Serializable reply to a QR order status query. It holds the payment status and the QR-code
 * status as strings.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 二维码订单支付状态
 */
public class QueryQrInfo implements Serializable {
	public String payStatus;
	public String qrcodeStatus;

	public String getPayStatus() {
		return payStatus;
	}

	public String getQrcodeStatus() {
		return qrcodeStatus;
	}
}
