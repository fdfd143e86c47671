/*
 * Works out cache directories: under external storage in a folder named after the package when
 * storage is mounted, otherwise under the app's internal files directory.
 */
package com.lorvirel.edu.english.util;

import android.content.Context;
import android.os.Environment;

public class CachePathUtil {
    public static String getImgCachePath(Context appContext) {
        
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // This gives <external root>/<package name>/ImgCache, with no trailing slash.
            path = cachePath + "/" + appContext.getPackageName() + "/ImgCache";
        } else {
            path = appContext.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/ImgCache";

        }
        return path;
    }
    
    public static String getUpdateApkCachePath(Context appContext) {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Unlike the image path, this one ends with a slash, so a file name can be appended
            // directly.
            path = cachePath + "/" + appContext.getPackageName() + "/UpdateApkCache/";
        } else {
            path = appContext.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/UpdateApkCache/";

        }
        return path;
    }
}
