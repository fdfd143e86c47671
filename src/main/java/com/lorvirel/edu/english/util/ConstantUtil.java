/*
 * Holds app-wide settings as public static fields that any code can read or change at run time.
 */
package com.lorvirel.edu.english.util;

public class ConstantUtil {
    public static boolean IS_CHECK_UPDATE=true;
    public static boolean IS_TEST=false;
    public static String UPDATE_TAG="";
     public static String EDU_VERSIONS="AirEnglish";
    public static int COLLBORAT_LOGO_INDEXT = 0;
}
