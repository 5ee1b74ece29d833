/*
 * Keeps chosen cookie values in the default SharedPreferences as one JSON string under prefKey,
 * each entry being either "value<,>date" or a bare value. The constructor calls initialize before
 * anything else, so subclasses can fill expiryDays and prefKey there. save merges the cookies
 * currently set for a URL into the stored JSON, and sync writes the stored values back as cookies
 * for a URL.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.socdm.d.adgeneration.utils.CookieUtils;
import com.socdm.d.adgeneration.utils.DateUtils;
import com.socdm.d.adgeneration.utils.JsonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

abstract class CookieStorage {

  /**
   * Cookie names are the only ones save and sync handle; each value is the number of days added to
   * today for a new expiry, and 0 means no date is appended.
   */
  Map expiryDays = new HashMap();
  
  protected String prefKey = "";
  
  private SharedPreferences prefs;
  
  private SharedPreferences.Editor editor;
  
  private Context context = null;

  public CookieStorage(Context c) {
    context = c;
    initialize();
  }
  
  abstract void initialize();

  /**
   * Returns the stored JSON, or "{}" when the stored string is empty.
   */
  public String read() {
    String json = loadStoredJson();
    if (!"".equals(json)) {
      return json;
    }
    return "{}";
  }

  public void sync(String url) {
    // Read the stored values
    JSONObject json = JsonUtils.str2json(loadStoredJson());

    // Write to the cookie
    if (json != null) {
      @SuppressWarnings("unchecked")
      Iterator<Entry<String, Integer>> it = expiryDays.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Integer> entry = it.next();
          // Only names present and non-null in the stored JSON are written. "v<,>d" becomes value
          // v with expiry d, while a bare "v" is written with an empty date, so setCookie adds no
          // expires attribute.
          if (!json.isNull(entry.getKey())) {
          String source = json.optString(entry.getKey());
          if (source != null && source.length() > 0 && source.contains("<,>")) {
            source = source.split("<,>", 2)[0];
          }
          String value = source;

          source = json.optString(entry.getKey());
          String date = "";
          if (source != null && source.length() > 0 && source.contains("<,>")) {
            date = source.split("<,>", 2)[1];
          }
          CookieUtils.setCookie(url, entry.getKey(), value, date);
        }
      }
    }
  }

  public void save(String url) {
    JSONObject json = JsonUtils.cookie2json(url);
    JSONObject stored = JsonUtils.str2json(
        loadStoredJson());

    if (stored != null) {
      @SuppressWarnings("unchecked")
      Iterator<Entry<String, Integer>> it = expiryDays.entrySet().iterator();
      while (it.hasNext()) {
          Map.Entry<String, Integer> entry = it.next();
          // Only names that the URL currently has as cookies are merged; the others keep their
          // stored entries untouched.
          if (json.has(entry.getKey())) {
              String storedValue = stored.optString(entry.getKey());
              String date = "";
              if (storedValue != null && storedValue.length() > 0 && storedValue.contains("<,>")) {
                  date = storedValue.split("<,>", 2)[1];
              }
              String val = storedValue;
              // A stored entry is replaced only when DateUtils.isPast reports its date as past.
              // With 30 days, a fresh cookie value "x" becomes "x<,>" followed by the formatted
              // date 30 days from now, and with 0 days it is stored as plain "x".
              if (DateUtils.isPast(date)) {// compare last date
                  val = json.optString(entry.getKey());
                  if (entry.getValue() != 0) {
                      Date expiry = DateUtils.addDates(entry
                              .getValue());
                      val += "<,>" + DateUtils.formatDate(expiry);
                  }
              }

              // When the date is not past, the old stored string, including its date, is put back
              // unchanged.
              JsonUtils.put(stored, entry.getKey(), val);
          }
      }
    }
    // The merged object is serialized by JsonUtils.json2cookie and committed synchronously under
    // prefKey.
    String newJson = JsonUtils.json2cookie(stored);
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putString(prefKey, newJson);
    editor.commit();
  }

  private String loadStoredJson() {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(prefKey, "{}");
  }
}
