/*
 * Adapter for TongWei builds. Each getter is a single Rom.getProperty lookup, and the serial uses
 * the generic key.
 */
package com.dravazo.devicesinfo.rom.impl;

import com.dravazo.devicesinfo.rom.Rom;

/** TongWei ROM：序列号和设备码在系统属性ro.serialno和ro.tw.devicecode中 */
public class TongWeiRom extends Rom {

	@Override
	public String getSN() {
		return getProperty("ro.serialno");
	}

	@Override
	public String getDeviceCode() {
		return getProperty("ro.tw.devicecode");
	}
}
