/*
 * Stand-in for the Vpon ad SDK (an ad service that can't be had here), written from its callers in
 * this project: a banner size in dips, with the
 * standard sizes as constants.
 */
package com.vpadn.ads;

public class VpadnAdSize {

    public static final VpadnAdSize BANNER = new VpadnAdSize(320, 50);
    public static final VpadnAdSize IAB_BANNER = new VpadnAdSize(468, 60);
    public static final VpadnAdSize IAB_LEADERBOARD = new VpadnAdSize(728, 90);

    final int width;
    final int height;

    public VpadnAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
