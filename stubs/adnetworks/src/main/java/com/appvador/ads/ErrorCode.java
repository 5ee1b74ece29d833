/*
 * Stand-in for the AppVador ad SDK (an ad service that can't be had here), written from its callers
 * in this project: why an ad could not be played.
 */
package com.appvador.ads;

public enum ErrorCode {
    NO_AD_UNIT_ID
}
