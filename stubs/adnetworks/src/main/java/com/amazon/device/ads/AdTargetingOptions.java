/*
 * Stand-in for the Amazon ad SDK (an ad service that can't be had here), written from its caller
 * in this project: extra options sent with an ad request.
 */
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class AdTargetingOptions {

    final Map<String, String> advancedOptions = new HashMap<>();

    public AdTargetingOptions() {
    }

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }
}
