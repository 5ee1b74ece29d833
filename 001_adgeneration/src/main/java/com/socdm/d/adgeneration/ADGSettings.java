/*
 * Holds two library-wide settings in static state: the logging level of the shared ADGLogger, and
 * a child-directed state that starts as notSpecified.
 */
package com.socdm.d.adgeneration;

import jp.supership.sscore.logger.SSCoreLogger;

/**
 * Library-wide settings.
 */
public class ADGSettings {

    public enum ChildDirectedState {
        notSpecified,
        under13,
        districtAufsichtChild
    }

    private static ChildDirectedState childDirectedState = ChildDirectedState.notSpecified;

    /**
     * Switches the library's own log lines (ADGLogger, LogUtils) on or off.
     */
    public static void setDebugLogging(boolean enabled) {
        // Sets the level on the single shared logger, so it holds for every ADG; false goes back
        // to errors only.
        ADGLogger.getInstance().logger.level =
                enabled ? SSCoreLogger.LogLevel.DEBUG : SSCoreLogger.LogLevel.ERROR;
    }

    public static void setChildDirectedState(ChildDirectedState state) {
        childDirectedState = state;
    }

    public static ChildDirectedState getChildDirectedState() {
        return childDirectedState;
    }

    /**
     * True for either of the other two states.
     */
    public static boolean isSetChildDirected() {
        return childDirectedState != ChildDirectedState.notSpecified;
    }
}
