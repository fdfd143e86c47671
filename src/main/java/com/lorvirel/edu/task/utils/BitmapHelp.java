/*
 * Lazily builds one shared BitmapUtils that caches images under the app's image cache path and
 * loads with ten threads; the first caller's context fixes that path for every later call.
 */
package com.lorvirel.edu.task.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lorvirel.edu.english.util.CachePathUtil;

/** 
 * 利用BitmapUtils开源库对图片进行管理的帮助类
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			String dirPath = CachePathUtil.getImgCachePath(appContext);
			bitmapUtils = new BitmapUtils(appContext,dirPath);
			// 设置下载线程数
			bitmapUtils.configThreadPoolSize(10);
		}
		return bitmapUtils;
	}
}
