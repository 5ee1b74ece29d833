package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

/**
 * An ADGListener that also hears the interstitial close.
 */
public abstract class ADGInterstitialListener extends ADGListener {

    public void onCloseInterstitial() {
    }
}
