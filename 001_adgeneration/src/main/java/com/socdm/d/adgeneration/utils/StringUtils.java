package com.socdm.d.adgeneration.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * Appends "?key=value" to an empty query, "&key=value" otherwise. An empty or null value adds
     * nothing. The value is added as it is.
     */
    public static void extendRequestParam(StringBuilder sb, String key, String value) {
        if (value != null && value.length() > 0) {
            sb.append(sb.length() == 0 ? "?" : "&").append(key).append("=").append(value);
        }
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
