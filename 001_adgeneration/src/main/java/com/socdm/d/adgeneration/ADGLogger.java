package com.socdm.d.adgeneration;

import jp.supership.sscore.logger.SSCoreLogger;

/**
 * The library's logger. Its lines appear only while ADGSettings.setDebugLogging(true) is in
 * force; errors are always written.
 */
public class ADGLogger {

    private static final ADGLogger instance = new ADGLogger();

    public final SSCoreLogger logger = new SSCoreLogger("ADG");

    private ADGLogger() {
        logger.level = SSCoreLogger.LogLevel.ERROR;
    }

    public static ADGLogger getInstance() {
        return instance;
    }

    public static void i(String tag, String message) {
        instance.logger.debug(tag + ": " + message);
    }

    public static void w(String tag, String message) {
        instance.logger.debug(tag + ": " + message);
    }
}
