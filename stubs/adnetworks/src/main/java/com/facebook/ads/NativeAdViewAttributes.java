/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: how a rendered native ad looks, as
 * the app's JSON gives it.
 */
package com.facebook.ads;

import org.json.JSONObject;

public class NativeAdViewAttributes {

    final JSONObject attributes;

    public NativeAdViewAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }
}
