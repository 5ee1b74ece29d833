package com.socdm.d.adgeneration.utils;

import com.socdm.d.adgeneration.ADGLogger;

/**
 * Short forms of the library's logger, under the tag "ADG".
 */
public class LogUtils {

    public static void d(String message) {
        ADGLogger.i("ADG", message);
    }

    public static void w(String message) {
        ADGLogger.w("ADG", message);
    }
}
