/*
 * Fetches one native ad over HTTP and rebuilds its JSON as the asset, link and tracker map that
 * ADGNativeAd is built from. loadProcess builds the request URL from adUnitId, fields of the param
 * JSON, the opt-out state and the test flag, then queues an HttpURLConnectionTask. The task's
 * callback maps the first entry of "ads" into six assets, a link and an impression tracker, and
 * passes the ad or a failure to listener. startProcess, stopProcess and finishProcess do nothing,
 * so the single load is the whole lifecycle.
 */
package com.socdm.d.adgeneration.mediation;

import android.os.Build;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJAMediation extends ADGNativeInterfaceChild {

	@Override
	public boolean loadProcess() {
		LogUtils.d("load process");

		// Opt-out is read first so an opted-out user sends an empty ad ID instead of the real one.
		adOptOut = AdIDUtils.getAdOptOut();
		adId = adOptOut ? "" : AdIDUtils.getAdID();

		// format, count and offset come from param, and optString gives an empty string for a
		// missing key. The booleans are formatted with %s as true or false.
		String url = String.format("https://ad.amanad.adtdp.com/ad?ad_spot=%s&format=%s&count=%s&offset=%s&protocol=%d&os_name=%s&optout=%s&test_flag=%s&uids.gaid=%s",
				adUnitId,
				JsonUtils.fromJson(param).optString("format"),
				JsonUtils.fromJson(param).optString("count"),
				JsonUtils.fromJson(param).optString("offset"),
				3,
				"android",
				adOptOut,
				enableTestMode,
				adId);

		AsyncTaskUtils.execute(new HttpURLConnectionTask(url, new AsyncTaskListener<String>() {
			@Override
			public void onSuccess(String response) {
				// A null or empty body counts as no fill, not as a parse error.
				if (response == null || response.equals("")) {
					LogUtils.w("ad not found.");
					listener.onFailedToReceiveAd();
					return;
				}

				try {

					JSONObject result = JsonUtils.fromJson(response);
					ADGNativeAd ad = null;
					// A missing "ads" key makes getJSONArray throw JSONException, which the catch
					// below reports as a failure.
					JSONArray ads = result.getJSONArray("ads");

					if (ads != null && ads.length() > 0) {
						// Only the first ad is used, even when count asks for more.
						JSONObject adObj = (JSONObject) ads.get(0);
						// The link carries only the click URL. Both tracker lists are null, not
						// empty.
						Map<String, Object> link = new HashMap<String, Object>();
						link.put("ext", new HashMap<String, String>());
						link.put("url", adObj.getString("click_url"));
						link.put("clicktrackers", null);
						link.put("postClicktrackers", null);

						Map<String, Object> admJson = new HashMap<String, Object>();
						final JSONObject content = adObj.getJSONObject("content");
						// The asset IDs fix each role: 1 is the title, 2 the 576x304 card image, 3
						// the 300x300 square image, 4 holds only its id, 5 the description and 6
						// the link text.
						Map<String, Object> assetTitle = idMap(1);
						Map<String, Object> assetImg1 = idMap(2);
						Map<String, Object> assetImg2 = idMap(3);
						Map<String, Object> assetImg3 = idMap(4);
						Map<String, Object> assetData1 = idMap(5);
						Map<String, Object> assetData2 = idMap(6);
						// A getString that throws inside these initializers still reaches the
						// catch below as JSONException.
						assetTitle.put("title", new HashMap<String, String>() {{
							put("text", content.getString("title"));
						}});
						assetImg1.put("img", new HashMap<String, Object>() {{
							put("w", 576);
							put("h", 304);
							put("url", content.getString("img_card"));
						}});
						assetImg2.put("img", new HashMap<String, Object>() {{
							put("w", 300);
							put("h", 300);
							put("url", content.getString("img_square"));
						}});
						assetData1.put("data", new HashMap<String, String>() {{
							put("value", content.getString("description"));
						}});
						assetData2.put("data", new HashMap<String, String>() {{
							put("value", content.getString("link_text"));
						}});
						admJson.put("assets", Arrays.asList(assetTitle, assetImg1, assetImg2, assetImg3, assetData1, assetData2));
						admJson.put("imptrackers", Collections.singletonList(adObj.getString("imp_url")));
						admJson.put("link", link);
						admJson.put("var", 1);
						// The enum constant is stored by its name, as a string.
						admJson.put("nativeadtype", ADGNativeAdType.AmebaJointAlliance.name());
						ad = new ADGNativeAd(JsonUtils.mapToJson(admJson));
					}

					if (ad == null) {
						LogUtils.w("ad not found.");
						listener.onFailedToReceiveAd();
						return;
					}

					listener.onReceiveAd(ad);

					// Impression trackers fire only when trackImpression is true, and only after the listener
					// already has the ad.
					if (trackImpression) {
						ADGNativeAd.callTrackers(ad.getImptrackers(), false);
					}

				} catch (JSONException e) {
					// Any missing field (click_url, content, title, either image, description,
					// link_text, imp_url) ends here. The listener gets a failure rather than a
					// partial ad.
					LogUtils.d(e.getMessage());
					e.printStackTrace();
					listener.onFailedToReceiveAd();
				}
			}

			@Override
			public void onError(Exception exception) {
				// Network errors reach the same failure callback as an empty response.
				LogUtils.d(exception.getMessage());
				listener.onFailedToReceiveAd();
			}
		}));

		// Returns once the request is queued; the result reaches the listener asynchronously.
		return true;
	}

	/**
	 * Returns a mutable map that holds only the asset id. Each caller adds at most one content
	 * entry to it.
	 */
	static Map<String, Object> idMap(int id) {
		return new HashMap<String, Object>() {{
			put("id", id);
		}};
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

	private String adId;
	private boolean adOptOut;

	@Override
	public boolean checkOSVersion() {
		// API level 14 or newer is required.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return true;
		return false;
	}
}
