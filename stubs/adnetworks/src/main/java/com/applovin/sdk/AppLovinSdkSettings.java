/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The settings an SDK instance is made with.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String autoPreloadSizes;
    private String autoPreloadTypes;

    public void setAutoPreloadSizes(String sizes) {
        autoPreloadSizes = sizes;
    }

    public void setAutoPreloadTypes(String types) {
        autoPreloadTypes = types;
    }
}
