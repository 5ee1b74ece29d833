/*
 * Holds one native-ad data asset read from JSON: its value, label and raw ext object.
 */
package com.socdm.d.adgeneration.nativead;

import org.json.JSONObject;

public class ADGData {
    private String value;
    private String label;
    private Object ext;

    public ADGData(JSONObject data){
        // With a null object every field stays null; missing keys do not throw.
        if (data == null) return;
        value = data.optString("value");
        label = data.optString("label");
        ext = data.opt("ext");
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public Object getExt() {
        return ext;
    }
}
