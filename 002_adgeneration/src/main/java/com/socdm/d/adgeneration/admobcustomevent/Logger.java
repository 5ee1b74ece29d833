/*
 * Holds one shared SSCoreLogger, whose level ADGCustomAdapter.setDebugLogging switches.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import jp.supership.sscore.logger.SSCoreLogger;

final class Logger {
    public Logger() {}

    public static final SSCoreLogger LOGGER = new SSCoreLogger("ADGCustomAdapter");
}
