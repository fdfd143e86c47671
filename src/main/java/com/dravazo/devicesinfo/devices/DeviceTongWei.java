/*
 * Base for device models on the TongWei ROM. The serial and the device code are both delegated to
 * the Rom adapter that RomFactory returns for TONGWEI.
 */
package com.dravazo.devicesinfo.devices;

import com.dravazo.devicesinfo.rom.Rom;
import com.dravazo.devicesinfo.rom.RomFactory;
import com.dravazo.devicesinfo.rom.RomFactory.RomName;

/** 用TongWei ROM的设备：序列号和设备码由ROM适配器读取 */
public abstract class DeviceTongWei extends Device {

	/**
	 * Looked up once per instance, when the object is built.
	 */
	private final Rom rom = RomFactory.getInstance().getRom(RomName.TONGWEI);

	@Override
	public String getSN() {
		return rom.getSN();
	}

	@Override
	protected String getCode() {
		return rom.getDeviceCode();
	}
}
