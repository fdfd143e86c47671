/*
 * Builds a new ROM adapter on each getRom call: TONGWEI gives a TongWeiRom and CHUANGWEI gives a
 * ChuangWeiRom. The factory itself is a holder-based singleton.
 */
package com.dravazo.devicesinfo.rom;

import com.dravazo.devicesinfo.rom.impl.ChuangWeiRom;
import com.dravazo.devicesinfo.rom.impl.TongWeiRom;

public class RomFactory {

	/** 外部单例入口 */
	public static RomFactory getInstance() {
		return FactoryHolder.factory;
	}

	/** 内部静态类单例持有者 */
	public static class FactoryHolder {
		public static RomFactory factory = new RomFactory();
	}

	/** ROM名字 */
	public static enum RomName {
		TONGWEI, CHUANGWEI;
	}

	/** 获得ROM适配器 */
	public Rom getRom(RomName romName) {
		Rom rom = null;
		switch (romName) {
		case TONGWEI:
			rom = new TongWeiRom();
			break;
		case CHUANGWEI:
			rom = new ChuangWeiRom();
			break;
		}
		return rom;
	}
}
