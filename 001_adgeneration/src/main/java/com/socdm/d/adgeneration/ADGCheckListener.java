/*
 * Turns the no-argument isAd/noAd callbacks into subclass hooks that receive the ADG. It holds
 * that ADG only through a weak reference, and once the reference is cleared, both callbacks do
 * nothing.
 */
package com.socdm.d.adgeneration;

import java.lang.ref.WeakReference;

abstract class ADGCheckListener implements AdCheckListener {
    private WeakReference<ADG> adgRef;

    public abstract void isAd(ADG adg);
    public abstract void noAd(ADG adg);

    ADGCheckListener(ADG adg) {
        this.adgRef = new WeakReference<ADG>(adg);
    }

    @Override
    public void isAd() {
        // Read the reference once, so the null check and the call use the same object.
        final ADG adg = this.adgRef.get();
        if (adg != null) {
            isAd(adg);
        }
    }

    @Override
    public void noAd() {
        final ADG adg = this.adgRef.get();
        if (adg != null) {
            noAd(adg);
        }
    }
}
