/*
 * Serializable result of placing a QR-code payment order. Its code, status, qrcode string and
 * order number are each a public field with a getter.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 二维码支付下单结果
 */
public class QrcodeInfo implements Serializable {
	public String code;
	public String status;
	public String qrcode;
	public String orderNum;

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
