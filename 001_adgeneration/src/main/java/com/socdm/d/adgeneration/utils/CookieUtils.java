/*
 * Static helpers around the platform CookieManager and CookieSyncManager. init creates the sync
 * manager instance that setCookie and stopSync fetch, so init must run before them.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {

  public static void init(Context c) {
    CookieSyncManager.createInstance(c);
    CookieSyncManager.getInstance().startSync();
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().removeExpiredCookie();
  }

  public static String getCookie(String url) {
    CookieManager mgr = CookieManager.getInstance();
    return mgr.getCookie(url);
  }

  /**
   * Save cookie. The value is overwritten if the key already exists.
   */
  public static void setCookie(String url, String key, String value, String expiry) {
    // A null or empty key writes nothing.
    if (key != null && key.length() > 0) {
      // The cookie domain depends on which ad host the URL contains, checked in order, with a
      // fixed fallback host when neither matches.
      String domain = "";
      if (url.contains("d.adserver.example")) {
        domain = "d.adserver.example";
      } else if (url.contains(".partner-ads.example")) {
        domain = ".partner-ads.example";
      } else {
        domain = "api-test.adplatform.example";
      }

      if (expiry == null) {
        expiry = "";
      }
      // The header is built as "k=v; domain=D; path=/;" followed by "expires=E;" with no space
      // between them, and the expires part is left out when the expiry is null or empty.
      if (expiry.length() > 0) {
        expiry = "expires=" + expiry + ";";
      }

      CookieManager.getInstance().setCookie(
          url,
          key + "=" + value + "; domain=" + domain + "; path=/;"
              + expiry);
      // Asks the sync manager to push the new cookie to persistent storage.
      CookieSyncManager.getInstance().sync();
    }
  }

  /**
   * Null or empty input gives an empty map. When a name appears twice, the later value replaces
   * the earlier one.
   */
  public static Map cookieToMap(String cookie) {
    Map map = new HashMap();
    if (cookie != null && cookie.length() > 0) {
      // "a=1; b=2;" becomes {a=1, b=2}. Empty segments such as the trailing one are skipped, only
      // the first "=" splits, and a name without "=" gets an empty value.
      String[] segments = cookie.split(";", -1);
      for (String segment : segments) {
        segment = segment.trim();
        String[] pair = segment.split("=", 2);
        if (pair[0].length() > 0) {
          map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
      }
    }
    return map;
  }

  public static void stopSync() {
    CookieSyncManager.getInstance().stopSync();
  }
}
