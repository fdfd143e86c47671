/*
 * Picks the device adapter for the running device. The holder-based singleton keeps a fixed list
 * of eight adapters. getDevice returns the first adapter whose name equals Device.getModel(),
 * ignoring case and surrounding spaces, or Device.PROTO when none match.
 */
package com.dravazo.devicesinfo.devices;

import android.util.Log;

import com.dravazo.devicesinfo.devices.impl.DM1001;
import com.dravazo.devicesinfo.devices.impl.DM1002;
import com.dravazo.devicesinfo.devices.impl.DM1003;
import com.dravazo.devicesinfo.devices.impl.DM1004;
import com.dravazo.devicesinfo.devices.impl.DM1005;
import com.dravazo.devicesinfo.devices.impl.DM2003;
import com.dravazo.devicesinfo.devices.impl.DM2004;
import com.dravazo.devicesinfo.devices.impl.DM2005;

import java.util.ArrayList;

public class DeviceFactory {
	
	/** 日志标签 */
	private static final String TAG = "DeviceFactory";
	
	/** 外部单例入口 */
	public static DeviceFactory getInstance() {
		return FactoryHolder.factory;
	}
	
	/** 内部静态类单例持有者 */
	public static class FactoryHolder {
		public static DeviceFactory factory = new DeviceFactory();
	}
	
	/** 设备列表 */
	private DeviceList deviceList = new DeviceList();
	
	/** 获得设备适配器 */
	public Device getDevice() {
		for (Device device : deviceList) {
			Log.d(TAG, "device.getDeviceName() = " + device.getDeviceName() + " " +
					"  Device.getModel()" + Device.getModel());
			// List order decides ties, so an earlier entry with the same name wins.
			if (device.getDeviceName().trim().equalsIgnoreCase(Device.getModel().trim())) {
				return device;
			}
		}
		return Device.PROTO;
	}
	
	/** 设备列表 */
	public static class DeviceList extends ArrayList<Device> {
		private static final long serialVersionUID = -4986164987294197739L;
		{
			add(new DM1001());
			add(new DM1002());
			add(new DM1003());
			add(new DM1004());
			add(new DM1005());
			add(new DM2003());
			add(new DM2004());
			add(new DM2005());
		}
	}
}
