/*
 * Checks under Robolectric how DeviceFactory picks a Device from the build model and where each
 * device reads its serial and device code. A known model, even padded with spaces and in lower
 * case, yields a DM1002 that reads both values from the overridden system properties; an unknown
 * model gives Device.PROTO, which reads the platform serial and the build device name. The second
 * test starts MainActivity and waits up to five seconds for its device-code toast.
 */
package com.dravazo.devicesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dravazo.devicesinfo.devices.Device;
import com.dravazo.devicesinfo.devices.DeviceFactory;
import com.dravazo.devicesinfo.devices.impl.DM1002;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Idle;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void devicePickedByModelReadsItsRom() {
		ShadowSystemProperties.override("ro.cw.serialno", "CW-SN");
		ShadowSystemProperties.override("ro.cw.devicecode", "CW-CODE");

		ShadowBuild.setModel(" dm1002 ");
		Device device = DeviceFactory.getInstance().getDevice();
		assertTrue(device instanceof DM1002);
		assertEquals("CW-SN", device.getSN());
		assertEquals("CW-CODE", Device.getDeviceCode());

		ShadowBuild.setModel("DM9999");
		// Build.SERIAL is written by reflection so PROTO has a known serial to return.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "PLATFORM-SN");
		ShadowBuild.setDevice("platform");
		assertSame(Device.PROTO, DeviceFactory.getInstance().getDevice());
		assertEquals("PLATFORM-SN", Device.PROTO.getSN());
		assertEquals("platform", Device.getDeviceCode());
	}

	@Test
	public void mainActivityToastsDeviceCode() {
		ShadowBuild.setModel("DM1001");
		ShadowSystemProperties.override("ro.tw.devicecode", "TW-CODE");
		Robolectric.buildActivity(MainActivity.class).setup();
		Idle.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("deviceCode: TW-CODE", ShadowToast.getTextOfLatestToast());
	}
}
