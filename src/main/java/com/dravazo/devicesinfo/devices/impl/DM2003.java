/*
 * Device adapter with no members of its own; all behaviour comes from DeviceTongWei.
 */
package com.dravazo.devicesinfo.devices.impl;

import com.dravazo.devicesinfo.devices.DeviceTongWei;

public class DM2003 extends DeviceTongWei {
}
