/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. One SDK instance per SDK key.
 */
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final Context context;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, settings, context);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }
}
