package com.socdm.d.adgeneration.extra;

/**
 * Events of the maio SDK as {@link Maio} hands them on.
 */
public interface MaioListener {
    void onInitialized();

    void onOpenAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onClosedAd(String zoneId);

    void onFailed(String zoneId);
}
