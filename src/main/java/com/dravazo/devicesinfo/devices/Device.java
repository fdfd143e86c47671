/*
 * Reports the running device's model, serial number and device code. Each subclass decides where
 * the serial and code come from, and PROTO reads both from Build. getDeviceCode goes through the
 * instance that DeviceFactory returns.
 */
package com.dravazo.devicesinfo.devices;

import android.os.Build;

public abstract class Device {

	/** 未适配型号的设备：序列号和设备码取自平台 */
	public static final Device PROTO = new Device() {

		@Override
		public String getSN() {
			return Build.SERIAL;
		}

		@Override
		protected String getCode() {
			return Build.DEVICE;
		}
	};

	/** 当前设备型号 */
	public static String getModel() {
		return Build.MODEL;
	}

	/** 当前设备的设备码 */
	public static String getDeviceCode() {
		return DeviceFactory.getInstance().getDevice().getCode();
	}

	/** 设备名：类名即型号，如DM1001 */
	public String getDeviceName() {
		// A subclass named DM1001 gives "DM1001". PROTO is an anonymous class, so it gives an
		// empty simple name.
		return getClass().getSimpleName();
	}

	/** 设备序列号 */
	public abstract String getSN();

	/** 设备码 */
	protected abstract String getCode();
}
