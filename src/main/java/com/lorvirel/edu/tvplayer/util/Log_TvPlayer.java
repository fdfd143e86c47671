/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at info and debug
 * level.
 */
package com.lorvirel.edu.tvplayer.util;

import android.util.Log;

/**
 * 播放器的日志
 */
public class Log_TvPlayer {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
