/*
 * Fetches one native ad from an external ad network over HTTP and reshapes it into the asset JSON
 * that ADGNativeAd parses. loadProcess builds the request URL from the version and media id in
 * param, the unit id and the advertising id. It then returns true at once, and the outcome reaches
 * the listener later from the async callback. On success, the first response entry becomes six
 * numbered assets, a click link, and impression and click trackers built from freshly generated
 * ids.
 */
package com.socdm.d.adgeneration.mediation;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAdType;
import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GunosyAdsMediation extends ADGNativeInterfaceChild {
  /**
   * Null when AdIDUtils reports an opt-out; otherwise the advertising id.
   */
  private String adId = null;
  /**
   * Per-response ids shared by the link and tracker URLs. Each successful parse overwrites them.
   */
  String adBidId;
  UUID adImpId;
  UUID adClickId;

  /**
   * Starts an asset map holding only its numeric id. The raw Map type lets callers assign it to
   * Map<String, Object> and add nested maps.
   */
  static Map createIdMap(int id) {
    Map map = new HashMap<String, Integer>();
    map.put("id", id);
    return map;
  }

  @Override
  public void startProcess() {

  }

  @Override
  public void stopProcess() {

  }

  @Override
  public void finishProcess() {

  }

  @Override
  public boolean loadProcess() {
    LogUtils.d("load process");
    adId = AdIDUtils.getAdOptOut() ? null : AdIDUtils.getAdID();
    // param is parsed once per key. optString yields an empty string for a missing key, and that
    // empty string goes into the URL as is.
    String version = JsonUtils.fromJson(param).optString("version"),
        mediaId = JsonUtils.fromJson(param).optString("mediaid"),
        frameId = adUnitId,
        userId = adId == null || adId.equals("") ? "NO_USER_ID" : adId,
        uri = String.format("https://adntokyo.gunosy.com/adn/%s/android_show?media_id=%s&frame_id=%s&user_id=%s", version, mediaId, frameId, userId);
    HttpURLConnectionTask httpClient = new HttpURLConnectionTask(uri, new AsyncTaskListener() {
      public void onSuccess(String result) {
        if (result == null || result.equals("")) {
          LogUtils.d("result is null");
          listener.onFailedToReceiveAd();
          return;
        }
        try {
          final JSONObject json = JsonUtils.fromJson(result);
          final JSONArray response = json.getJSONArray("response");
          // Only the first entry is used. An empty array or any missing field below throws
          // JSONException, which reports a failed load.
          final JSONObject resJson = (JSONObject) response.get(0);
          adBidId = resJson.getString("bid_id");
          // New random ids for each ad. The click id replaces {CLICK_ID} in the landing URL, and
          // both ids appear in the tracker URLs.
          adImpId = UUID.randomUUID();
          adClickId = UUID.randomUUID();

          Map<String, Object> adJson = new HashMap<>();
          Map<String, Object> link = new HashMap<>();
          link.put("ext", new HashMap<String, Object>());
          link.put("url", (resJson.getString("url")).replace("{CLICK_ID}", adClickId.toString()));
          String clickTracker = String.format("http://adntokyo.gunosy.com/adn/click?bid_id=%s&imp_id=%s&click_id=%s", adBidId, adImpId, adClickId);
          link.put("postClicktrackers", Collections.singletonList(clickTracker));

          // Ids 1 to 6 number the assets in the order they are listed below. link1 gets only its
          // id and no content.
          Map<String, Object> title = createIdMap(1),
              image1 = createIdMap(2),
              image2 = createIdMap(3),
              sponsor = createIdMap(4),
              description = createIdMap(5),
              link1 = createIdMap(6);
          // These double-brace maps are anonymous subclasses whose initializers call getString. A
          // missing key therefore throws JSONException into the catch below.
          title.put("title", new HashMap<String, String>() {
            {
              put("text", resJson.getString("title"));
            }
          });
          image1.put("img", new HashMap<String, Object>() {
            {
              put("w", 600);
              put("h", 360);
              put("url", resJson.getString("big_image"));
            }
          });
          image2.put("img", new HashMap<String, Object>() {
            {
              put("w", 160);
              put("h", 160);
              put("url", resJson.getString("small_image"));
            }
          });
          sponsor.put("data", new HashMap<String, String>() {
            {
              put("value", resJson.getString("pr_sponsor_text"));
            }
          });
          description.put("data", new HashMap<String, String>() {
            {
              put("value", resJson.getString("content"));
            }
          });

          adJson.put("assets", Arrays.asList(new Map[]{title, image1, image2, sponsor, description, link1}));
          String impTracker = String.format("http://adntokyo.gunosy.com/adn/impression?bid_id=%s&imp_id=%s", adBidId, adImpId);
          adJson.put("imptrackers", Collections.singletonList(impTracker));
          adJson.put("link", link);
          adJson.put("var", 1);
          adJson.put("nativeadtype", ADGNativeAdType.GunosyAds.name());
          // The map is serialized and parsed by ADGNativeAd. Impression trackers fire right after
          // delivery, but only when trackImpression is set.
          ADGNativeAd ad = new ADGNativeAd(JsonUtils.mapToJson(adJson));
          listener.onReceiveAd(ad);
          if (trackImpression) {
            ADGNativeAd.callTrackers(ad.getImptrackers(), true);
          }
        } catch (JSONException e) {
          LogUtils.d(e.getMessage());
          e.printStackTrace();
          listener.onFailedToReceiveAd();
        }
      }

      public void onError(Exception e) {
        LogUtils.d(e.getMessage());
        listener.onFailedToReceiveAd();
      }

      @Override
      public void onSuccess(Object result) {
        onSuccess((String) result);
      }
    });
    // The request runs asynchronously, so loadProcess reports true even though the load may still
    // fail.
    AsyncTaskUtils.execute(httpClient, new String[0]);
    return true;
  }
}
