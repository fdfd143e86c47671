/*
 * Serializable record for a film bound to a product package. It has public fields, plus getters
 * for every field except playType.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 产品包绑定的影片信息
 */
public class MovieInfo implements Serializable {
	public String mid;
	public String name;
	public String playType;
	public String cdnAddress;
	public String tpsId;

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public String getCdnAddress() {
		return cdnAddress;
	}

	public String getTpsId() {
		return tpsId;
	}
}
