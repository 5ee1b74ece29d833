/*
 * Stand-in for the maker's own logging library, which no registry serves: a small logger over
 * android.util.Log with the members the project calls.
 */
package jp.supership.sscore.logger;

import android.util.Log;

public class SSCoreLogger {

    public enum LogLevel {
        DEBUG,
        ERROR,
        OFF
    }

    private final String tag;

    public LogLevel level = LogLevel.DEBUG;

    public SSCoreLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        if (level == LogLevel.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable throwable) {
        if (level != LogLevel.OFF) {
            Log.e(tag, message, throwable);
        }
    }
}
