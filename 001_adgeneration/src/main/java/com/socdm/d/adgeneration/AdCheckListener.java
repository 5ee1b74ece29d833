/*
 * Check-result callbacks; ADGCheckListener implements them to pass the result on to an ADG.
 */
package com.socdm.d.adgeneration;

import java.util.EventListener;

interface AdCheckListener extends EventListener {

    void isAd();

    void noAd();

}
