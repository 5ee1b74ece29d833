/*
 * Stand-in for the Vpon ad SDK (an ad service that can't be had here), written from its callers in
 * this project: an ad request, with the devices that
 * get test ads.
 */
package com.vpadn.ads;

import java.util.HashSet;
import java.util.Set;

public class VpadnAdRequest {

    final Set<String> testDevices = new HashSet<>();

    public VpadnAdRequest() {
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }
}
