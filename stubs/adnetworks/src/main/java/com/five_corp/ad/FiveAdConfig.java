/*
 * Stand-in for the Five ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the app's settings for the SDK.
 */
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {

    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
    public boolean isTest = false;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
