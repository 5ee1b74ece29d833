package com.socdm.d.adgeneration.interstitial.templates.parts;

import android.view.View;

/**
 * A logo part of the interstitial templates; LogoLayout holds only these.
 */
public interface Logo {
    View get();
}
