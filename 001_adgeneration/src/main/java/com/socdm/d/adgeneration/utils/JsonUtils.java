package com.socdm.d.adgeneration.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {

    /**
     * Null or unparsable text gives an empty object, so callers can read it without checks.
     */
    public static JSONObject fromJson(String json) {
        JSONObject result = str2json(json);
        return (result != null) ? result : new JSONObject();
    }

    public static JSONObject mapToJson(Map map) {
        return new JSONObject(map);
    }

    public static JSONObject put(JSONObject parent, String key, String value) {
        try {
            if (key != null && key.length() > 0) {
                parent.putOpt(key, value);
            }
        } catch (JSONException e) {
            LogUtils.w("put:JsonPutError");
        }
        return parent;
    }

    /**
     * Null or unparsable text gives null.
     */
    public static JSONObject str2json(String json) {
        try {
            if (json == null) throw new JSONException("String is null");
            return new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.w("str2Json:JsonParseError");
            return null;
        }
    }

    public static String json2cookie(JSONObject json) {
        return (json != null) ? json.toString() : "{}";
    }

    /**
     * The WebView's cookies for url as a JSON object of name to value.
     */
    public static JSONObject cookie2json(String url) {
        return new JSONObject(CookieUtils.cookieToMap(CookieUtils.getCookie(url)));
    }
}
