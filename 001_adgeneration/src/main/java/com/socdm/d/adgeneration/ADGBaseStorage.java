/*
 * Stores selected cookie values for a URL in the default SharedPreferences as one JSON string
 * under storageKey, and copies them back into the cookie store. The constructor calls init first,
 * so a subclass can set storageKey and expiries there. Each stored value is either a bare value or
 * "value<,>expiry". sync pushes stored values to the cookie store. save refreshes a stored value
 * from the live cookie only once its stored expiry has passed, then writes the whole JSON back.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

abstract class ADGBaseStorage{

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Maps cookie name to an Integer day count. sync and save touch only the names that are keys
     * here, and save casts each value to Integer.
     */
    Map  expiries = new HashMap();
    protected String storageKey = "";

    private Context context = null;

    public ADGBaseStorage(Context context){
        this.context = context;
        init();
    }

    abstract void init();

    /**
     * readStored already falls back to "{}" when the key is absent, and this also maps a stored
     * empty string to "{}".
     */
    public String read() {
        String cookie = readStored();

        if (!"".equals(cookie)) {
            return cookie;
        }
        return "{}";
    }

    public void sync(String url) {
    	String strCookie = this.readStored();
		JSONObject cookie = ADGUtils.Jsons.str2json(strCookie);
    	// When the stored string does not parse to JSON, no cookie is set.
    	if (cookie != null) {
    		Iterator it = expiries.entrySet().iterator();
    		while (it.hasNext()) {
    			Entry entry = (Entry)it.next();
    			/* 保存データにないものはsetしない */
    			if (cookie.isNull((String)entry.getKey())) {
    				continue;
    			}
    			String strValue = cookie.optString((String)entry.getKey());
    			String val = strValue;
    			String expire = "";
    			// For "abc<,>X", val is "abc" and expire is "X". The split limit of 2 keeps any
    			// later separators inside expire. A value with no separator is set with an empty
    			// expiry.
    			if (strValue != null && strValue.length() > 0 && strValue.contains("<,>")) {
    				String[] arr = strValue.split("<,>", 2);
    				val = arr[0];
    				expire = arr[1];
    			}
    			ADGUtils.Cookies.setCookie(url, (String)entry.getKey(), val, expire);
    		}
    	}
    }

    public void save(String url) {
    	JSONObject json = ADGUtils.Jsons.cookie2json(url);
    	JSONObject stored = ADGUtils.Jsons.str2json(readStored());
        if (stored != null) {
            Iterator i = expiries.entrySet().iterator();
            while(i.hasNext()) {
                Entry entry = (Entry)i.next();

                // Only names present in the current cookies for url are considered. A stored value
                // for any other name stays as it is.
                if (json.has((String) entry.getKey())) {
                    String strStored = stored.optString((String) entry.getKey());
                    /* 保存済みの期限が過ぎていれば値と期限を更新する */
                    if (ADGUtils.Dates.isPast(extract(strStored))) {
                        strStored =  json.optString((String) entry.getKey())
                                + ((Integer)entry.getValue() != 0 ? "<,>" + ADGUtils.Dates.formatDate(ADGUtils.Dates.addDates((Integer) entry.getValue())) : "");
                    }
                    ADGUtils.Jsons.put(stored, (String) entry.getKey(), strStored);
                }
            }
        }
        String cookie = ADGUtils.Jsons.json2cookie(stored);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();
        editor.putString(storageKey, cookie);
  
        /* Apply to storage */
        editor.commit();
    }

    private String readStored() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString(storageKey, "{}");
    }
    
    /**
     * Returns the text after the first "<,>" separator, or "" when there is none.
     */
    private static String extract(String str) {
        String value = "";
        if (str != null && str.length() > 0) {
            if (str.contains("<,>")) {
                String[] arr = str.split("<,>", 2);
                value = arr[1];
            }
        }
        return value;
    }
}
