/*
 * Stand-in for the Five ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the ad formats an app registers.
 */
package com.five_corp.ad;

public enum FiveAdFormat {
    W320_H180,
    INTERSTITIAL_LANDSCAPE,
    INTERSTITIAL_PORTRAIT
}
