/*
 * Serializable record for an upgrade package: the version code and name, and the cdnaddress to
 * fetch it from.
 */
package com.lorvirel.edu.english.bean;

import java.io.Serializable;

/**
 * 升级apk信息
 */
public class MyApkInfo implements Serializable {
	public int versionCode;
	public String versionName;
	public String cdnaddress;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getCdnaddress() {
		return cdnaddress;
	}
}
