/*
 * Serializable product package record. poster is a public field with no getter, unlike pid and
 * pname.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 产品包信息
 */
public class PackageInfo implements Serializable {
	public String pid;
	public String pname;
	public String poster;

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}
}
