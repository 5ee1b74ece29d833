/*
 * Holds a native-ad title read from JSON: its text and raw ext object; a null object leaves both
 * null.
 */
package com.socdm.d.adgeneration.nativead;

import org.json.JSONObject;

public class ADGTitle {
    private String text;
    private Object ext;

    public ADGTitle(JSONObject title){
        if (title == null) return;
        this.text = title.optString("text");
        this.ext = title.opt("ext");
    }

    public String getText() {
        return text;
    }

    public Object getExt() {
        return ext;
    }
}
