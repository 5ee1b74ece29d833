/*
 * Parses a native ad once, in the constructor, and then only hands out the parsed parts through
 * getters; nothing is read from the JSON again. Every read uses the opt* methods, so missing keys
 * or wrongly shaped values leave fields null or lists empty rather than throwing. A caller picks
 * one of the tracker lists and passes it to the static callTrackers, which fires one background
 * GET per entry and only logs how each one ends.
 */
package com.socdm.d.adgeneration.nativead;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad read from its JSON: the assets by id (1 title, 2 main image, 3 icon, 4 sponsored,
 * 5 description, 6 call to action), the link with its click trackers, the impression trackers and
 * the ad type. A part the JSON leaves out stays null.
 */
public class ADGNativeAd {
    private ADGTitle title;
    private ADGImage mainImage;
    private ADGImage iconImage;
    private ADGData sponsored;
    private ADGData desc;
    private ADGData ctatext;
    private String linkUrl;
    private List<String> clicktrackers;
    private List<String> postClicktrackers;
    private List<String> imptrackers;
    private ADGNativeAdType nativeAdType;

    /**
     * If two assets share an id, the later one wins. An asset whose id is missing reads as 0
     * through optInt, so the switch skips it, as it does any id outside 1 to 6.
     */
    public ADGNativeAd(JSONObject json) {
        JSONArray assets = json.optJSONArray("assets");
        // The null test in the loop condition makes a missing "assets" array give zero passes
        // instead of a NullPointerException.
        for (int n = 0; assets != null && n < assets.length(); n++) {
            JSONObject asset = assets.optJSONObject(n);
            // An entry that is not a JSON object, such as a bare string, is skipped.
            if (asset == null) continue;
            switch (asset.optInt("id")) {
                case 1:
                    // An id-1 asset without a "title" object leaves title as it was, which is null
                    // unless an earlier id-1 asset set it; cases 2 to 6 follow the same pattern.
                    if (asset.optJSONObject("title") != null) title = new ADGTitle(asset.optJSONObject("title"));
                    break;
                case 2:
                    if (asset.optJSONObject("img") != null) mainImage = new ADGImage(asset.optJSONObject("img"));
                    break;
                case 3:
                    if (asset.optJSONObject("img") != null) iconImage = new ADGImage(asset.optJSONObject("img"));
                    break;
                case 4:
                    if (asset.optJSONObject("data") != null) sponsored = new ADGData(asset.optJSONObject("data"));
                    break;
                case 5:
                    if (asset.optJSONObject("data") != null) desc = new ADGData(asset.optJSONObject("data"));
                    break;
                case 6:
                    if (asset.optJSONObject("data") != null) ctatext = new ADGData(asset.optJSONObject("data"));
                    break;
            }
        }
        // Without a "link" object, linkUrl and both click lists stay null. imptrackers is set on
        // every path, so it is never null and is at worst empty.
        JSONObject link = json.optJSONObject("link");
        if (link != null) {
            // The null fallback makes a missing url give null rather than an empty string.
            linkUrl = link.optString("url", null);
            clicktrackers = toList(link.optJSONArray("clicktrackers"));
            postClicktrackers = toList(link.optJSONArray("postClicktrackers"));
        }
        imptrackers = toList(json.optJSONArray("imptrackers"));
        // optString gives "" for a missing key, which maps to Default. A name valueOf does not
        // know, such as a misspelled or wrongly cased one, throws and becomes Undefined.
        String type = json.optString(ADGNativeAdType.KEY);
        try {
            nativeAdType = type.isEmpty() ? ADGNativeAdType.Default : ADGNativeAdType.valueOf(type);
        } catch (IllegalArgumentException e) {
            nativeAdType = ADGNativeAdType.Undefined;
        }
    }

    /**
     * A null array gives an empty list. Each entry is read with optString, so a number such as 5
     * becomes "5".
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int n = 0; array != null && n < array.length(); n++) {
            list.add(array.optString(n));
        }
        return list;
    }

    /**
     * Sends a GET to each tracker url, off the main thread; the answers are not read. Trackers are
     * sent alike whatever the flag (Gunosy passes true, AJA false).
     */
    public static void callTrackers(List trackers, boolean flag) {
        // A null list sends nothing. Each element is turned into a String with String.valueOf, so
        // lists of any element type are accepted.
        if (trackers == null) return;
        for (Object tracker : trackers) {
            // This copy is final so that the anonymous listener can use it in its log lines.
            final String url = String.valueOf(tracker);
            // Each tracker gets its own task on the thread pool, so the requests run side by side.
            // A failed request is only logged and is never retried.
            AsyncTaskUtils.execute(new HttpURLConnectionTask(url, new AsyncTaskListener() {
                @Override
                public void onSuccess(Object result) {
                    LogUtils.d("tracker sent: " + url);
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.w("tracker failed: " + url + " " + e);
                }
            }));
        }
    }

    public ADGTitle getTitle() {
        return title;
    }

    public ADGImage getMainImage() {
        return mainImage;
    }

    public ADGImage getIconImage() {
        return iconImage;
    }

    public ADGData getSponsored() {
        return sponsored;
    }

    public ADGData getDesc() {
        return desc;
    }

    public ADGData getCtatext() {
        return ctatext;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * This getter and getPostClicktrackers return null, not an empty list, when the JSON had no
     * "link" object.
     */
    public List<String> getClicktrackers() {
        return clicktrackers;
    }

    public List<String> getPostClicktrackers() {
        return postClicktrackers;
    }

    public List<String> getImptrackers() {
        return imptrackers;
    }

    public ADGNativeAdType getNativeAdType() {
        return nativeAdType;
    }
}
