package com.socdm.d.adgeneration.admobcustomevent;

/** Lets each test start with no activity paused and no lifecycle callbacks registered. */
public final class BannerAdLifecycleManagerAccess {

    private BannerAdLifecycleManagerAccess() {
    }

    public static void reset() {
        BannerAdLifecycleManager.applicationCallbacks = null;
        BannerAdLifecycleManager.paused.set(false);
        BannerAdLifecycleManager.bannerAds.clear();
    }
}
