/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: the size of a banner in dp; FULL_WIDTH and
 * AUTO_HEIGHT stand for the full width of the screen and a height chosen to fit it.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
