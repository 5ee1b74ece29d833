/*
 * Stand-in for the Amazon ad SDK (an ad service that can't be had here), written from its caller
 * in this project: a banner size in dips.
 */
package com.amazon.device.ads;

public class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
