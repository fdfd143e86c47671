/*
 * Lazily builds one shared image loader, whose disk cache sits at the image cache path, on the
 * first call; later calls return it unchanged and ignore their context.
 */
package com.lorvirel.edu.english.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
    private BitmapHelp() {
    }

    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            String path = CachePathUtil.getImgCachePath(appContext);
            bitmapUtils = new BitmapUtils(appContext,path);

        }
        return bitmapUtils;
    }
}
