/*
 * Wraps the Millennial Media SDK to fetch an interstitial ad, show it once loaded, and report
 * success or failure with the network id to an ADGInterstitialListener. A non-null eventName marks
 * a request in flight, so later loadRequest calls are dropped until requestCompleted or
 * requestFailed clears it through finishRequest. The location helpers keep one
 * ADGMillennialWrapperLocation, whose better fixes become the SDK's user location; stopLocation
 * and resumeLocation do nothing before startGettingLocation.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.location.Location;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class ADGMillennialWrapper {
	protected ADGInterstitialListener listener;
	ADGMillennialWrapperLocation locationValet = null;
	private ADGConsts.ADGInterstitialADNWID adnwid;
	private String eventName = null;

	public void loadRequest(final String apid, final Context ct,
			ADGInterstitialListener lis, Boolean useLocation,
			ADGConsts.ADGInterstitialADNWID adnwid, final String eventName) {

		// A null listener keeps the earlier one rather than clearing it.
		if (lis != null) {
			listener = lis;
		}
		// This is set before the in-flight check, so a pending request reports under the id from
		// the latest call.
		this.adnwid = adnwid;

		if (this.eventName != null) {
			// 既にこの広告ユニットでリクエスト中
			return;
		}

		this.eventName = eventName;
		final MMInterstitial interstitial = new MMInterstitial(ct);
		MMRequest request = new MMRequest();

		interstitial.setMMRequest(request);
		interstitial.setApid(apid);
		interstitial.fetch();

		interstitial.setListener(new RequestListener() {

			@Override
			public void MMAdOverlayLaunched(MMAd arg0) {
			}

			@Override
			public void MMAdOverlayClosed(MMAd arg0) {
			}

			@Override
			public void MMAdRequestIsCaching(MMAd arg0) {
			}

			@Override
			public void onSingleTap(MMAd arg0) {
			}

			@Override
			public void requestCompleted(MMAd arg0) {
				// The ad is shown before the listener hears of it.
				interstitial.display();
				if (listener != null) {
					listener.onReceiveInterstitialAd(ADGMillennialWrapper.this.adnwid);
				}
				finishRequest();
			}

			@Override
			public void requestFailed(MMAd arg0, MMException arg1) {
				if (listener != null) {
					listener.onFailedToReceiveInterstitialAd(arg1.getMessage(), ADGMillennialWrapper.this.adnwid);
				}
				finishRequest();
			}

		});
	}

	private void finishRequest() {
		eventName = null;
	}

	public void startGettingLocation(Context ct) {
		// Later calls reuse the first helper and ignore their context.
		if (locationValet == null) {
			ADGMillennialWrapperLocation.ILocationValetListener locListener = new ADGMillennialWrapperLocation.ILocationValetListener() {
				@Override
				public void onBetterLocationFound(Location location) {
					MMRequest.setUserLocation(location);
				}
			};
			locationValet = new ADGMillennialWrapperLocation(ct, locListener);
		}
	}
	public void stopLocation() {
		if(locationValet != null) {
			locationValet.stopAquire();
		}
	}
	public void resumeLocation() {
		if(locationValet != null) {
			locationValet.startAquire(true);
		}
	}
}
