/*
 * Stand-in for the Amazon ad SDK (an ad service that can't be had here), written from its caller
 * in this project: the app's registration, which holds the app key that loading needs.
 */
package com.amazon.device.ads;

public class AdRegistration {

    private static volatile String appKey;
    private static volatile boolean testing;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    static String getAppKey() {
        return appKey;
    }
}
