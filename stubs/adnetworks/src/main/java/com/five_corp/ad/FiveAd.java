/*
 * Stand-in for the Five ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the SDK's entry point, holding the
 * app's settings once initialized and whether ads may load.
 */
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {

    private static FiveAd singleton;

    private final FiveAdConfig config;
    private volatile boolean loadingEnabled = false;

    private FiveAd(FiveAdConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        singleton = new FiveAd(config);
    }

    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public void enableLoading(boolean enable) {
        loadingEnabled = enable;
    }

    boolean canLoad() {
        return loadingEnabled && config.appId != null && !config.appId.isEmpty();
    }
}
