/*
 * Holds one native-ad image asset read from JSON: its url, width from "w", height from "h" and raw
 * ext object.
 */
package com.socdm.d.adgeneration.nativead;

import org.json.JSONObject;

public class ADGImage {
    private String url;
    private int width;
    private int height;
    private Object ext;

    public ADGImage(JSONObject image){
        // With a null object url and ext stay null and both sizes stay zero; optInt also yields
        // zero for a missing size.
        if (image == null) return;
        url = image.optString("url");
        width = image.optInt("w");
        height = image.optInt("h");
        ext = image.opt("ext");
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object getExt() {
        return ext;
    }
}
