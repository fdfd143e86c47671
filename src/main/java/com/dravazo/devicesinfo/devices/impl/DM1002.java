/*
 * Device adapter with no members of its own; all behaviour comes from DeviceChuangWei.
 */
package com.dravazo.devicesinfo.devices.impl;

import com.dravazo.devicesinfo.devices.DeviceChuangWei;

public class DM1002 extends DeviceChuangWei {
}
