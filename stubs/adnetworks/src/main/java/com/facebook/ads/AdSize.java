/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: a banner size in dips (-1 for the full width).
 */
package com.facebook.ads;

public class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
