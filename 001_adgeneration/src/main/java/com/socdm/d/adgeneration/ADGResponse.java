package com.socdm.d.adgeneration;

import org.json.JSONObject;

/**
 * The ad server's answer for a location id: an HTML ad with its beacon, a native ad, or the
 * mediation child to run, with the seconds until the next ad.
 */
public class ADGResponse {

    private final String ad;
    private final String beacon;
    private final int refresh;
    private final boolean filler;
    private final JSONObject nativeAd;
    private final JSONObject mediation;

    public ADGResponse(JSONObject json) {
        if (json == null) json = new JSONObject();
        ad = json.optString("ad");
        beacon = json.optString("beacon");
        refresh = json.optInt("refresh");
        filler = json.optBoolean("filler");
        nativeAd = json.optJSONObject("nativead");
        mediation = json.optJSONObject("mediation");
    }

    /**
     * True when the answer holds no ad of any kind.
     */
    public boolean isInvalidResponse() {
        return ad.length() == 0 && nativeAd == null && mediation == null;
    }

    public String getAd() {
        return ad;
    }

    public String getBeacon() {
        return beacon;
    }

    int getRefresh() {
        return refresh;
    }

    boolean isFiller() {
        return filler;
    }

    JSONObject getNativeAd() {
        return nativeAd;
    }

    JSONObject getMediation() {
        return mediation;
    }
}
