/*
 * Adapter for ChuangWei builds. Each getter is a single Rom.getProperty lookup under this ROM's
 * own key.
 */
package com.dravazo.devicesinfo.rom.impl;

import com.dravazo.devicesinfo.rom.Rom;

/** ChuangWei ROM：序列号和设备码在系统属性ro.cw.serialno和ro.cw.devicecode中 */
public class ChuangWeiRom extends Rom {

	@Override
	public String getSN() {
		return getProperty("ro.cw.serialno");
	}

	@Override
	public String getDeviceCode() {
		return getProperty("ro.cw.devicecode");
	}
}
