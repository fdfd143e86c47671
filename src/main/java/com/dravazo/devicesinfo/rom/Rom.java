/*
 * Base for ROM adapters. Subclasses choose the system property keys, and the shared getProperty
 * does the reading.
 */
package com.dravazo.devicesinfo.rom;

import java.lang.reflect.Method;

/** ROM适配器：从系统属性读取序列号和设备码 */
public abstract class Rom {

	/** 设备序列号 */
	public abstract String getSN();

	/** 设备码 */
	public abstract String getDeviceCode();

	/** 读取系统属性，读不到时为空串 */
	protected static String getProperty(String key) {
		try {
			// SystemProperties is not in the public SDK, so it is reached by reflection. A lookup
			// failure gives the same result as an unset key.
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
