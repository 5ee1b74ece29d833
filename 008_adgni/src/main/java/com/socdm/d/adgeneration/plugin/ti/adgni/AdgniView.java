/*
 * Wraps an ad banner and an interstitial ad from the ADG library as a Titanium view, turning
 * script properties into SDK settings and SDK callbacks into proxy events. processProperties
 * stores settings in fields, and once a location id is known, startADG builds the banner on the UI
 * thread and installs it as the native view. Each banner and interstitial method first checks that
 * its object exists, then posts the SDK call to the UI thread. The interstitial is created only by
 * initInterADG, from whatever the fields hold at that moment, and finishInterADG clears it so it
 * can be created again.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import android.view.View;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class AdgniView extends TiUIView {
	private RelativeLayout layout;
	private ADG adg = null;
	private String locationId = "";
	private String adtype = "";
	/**
	 * Banner frame size, used only when adtype is FREE; the defaults give 320 by 50.
	 */
	private int w = 320;
	private int h = 50;
	/**
	 * Kept here so that a scale given before the banner exists is applied later by startADG.
	 */
	private double scale = 1.0;
	private ADGInterstitial adgInter = null;
	private String interLocationId = "";
	/**
	 * Interstitial settings read by initInterADG; isPercentage and isPreventAccidentClick act as
	 * flags, where any value above zero means true.
	 */
	private int backgroundType = 0;
	private int closeButtonType = 0;
	private int span = 0;
	private int isPercentage = 0;
	private int isPreventAccidentClick = 0;

	public AdgniView(TiViewProxy proxy) {
		super(proxy);
	}

	/**
	 * Absent keys keep their previous or default values, and adtype wins over adType when both are
	 * given. The banner starts only while adg is still null and aosLocationId is non-empty, so an
	 * empty id leaves the view with no native banner.
	 */
	@Override
	public void processProperties (KrollDict properties){
		super.processProperties(properties);
		if (properties.containsKey("aosLocationId")) {
			this.locationId = properties.getString("aosLocationId");
		}
		if (properties.containsKey("width")) {
			this.w = properties.getInt("width");
		}
		if (properties.containsKey("height")) {
			this.h = properties.getInt("height");
		}
		if (properties.containsKey("scale")) {
			this.scale = properties.getDouble("scale");
			// Has effect only if the banner already exists; otherwise startADG applies the stored
			// scale.
			this.setScaleADG();
		}
		if (properties.containsKey("adtype")) {
			this.adtype = properties.getString("adtype");
		} else if (properties.containsKey("adType")) {
			this.adtype = properties.getString("adType");
		}
		if (properties.containsKey("aosInterLocationId")) {
			this.interLocationId = properties.getString("aosInterLocationId");
		}
		if (properties.containsKey("backgroundType")) {
			this.backgroundType = properties.getInt("backgroundType");
		}
		if (properties.containsKey("closeButtonType")) {
			this.closeButtonType = properties.getInt("closeButtonType");
		}
		if (properties.containsKey("span")) {
			this.span = properties.getInt("span");
		}
		if (properties.containsKey("isPercentage")) {
			this.isPercentage = properties.getInt("isPercentage");
		}
		if (properties.containsKey("isPreventAccidentClick")) {
			this.isPreventAccidentClick = properties.getInt("isPreventAccidentClick");
		}
		if (canADG() != true && this.locationId.length() > 0) {
			this.startADG();
		}
	}

	/**
	 * Runs on the UI thread because it creates Android views; adg is assigned inside the runnable,
	 * so canADG stays false until the runnable has run.
	 */
	private void startADG() {
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout = new RelativeLayout(proxy.getActivity());
				adg = new ADG(proxy.getActivity());
				adg.setLocationId(locationId);
				adg.setMiddleware(ADGConsts.ADGMiddleware.TITANIUM);

				// Only exact upper-case or lower-case names match; any other value, such as
				// "Rect", keeps the SP default.
				ADG.AdFrameSize tempSize = ADG.AdFrameSize.SP;
				if (adtype.equals("SP") || adtype.equals("sp")) {
					tempSize = ADG.AdFrameSize.SP;
				} else if (adtype.equals("LARGE") || adtype.equals("large")) {
					tempSize = ADG.AdFrameSize.LARGE;
				} else if (adtype.equals("RECT") || adtype.equals("rect")) {
					tempSize = ADG.AdFrameSize.RECT;
				} else if (adtype.equals("TABLET") || adtype.equals("tablet")) {
					tempSize = ADG.AdFrameSize.TABLET;
				}

				// FREE takes width and height from the properties, e.g. width 300 and height 250
				// give a 300 by 250 frame, and tempSize goes unused.
				if (adtype.equals("FREE") || adtype.equals("free")) {
					adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(w, h));
				} else {
					adg.setAdFrameSize(tempSize);
				}

				// Applies the scale saved by processProperties now that adg exists.
				setScaleADG();

				// Each callback fires a proxy event with the shown name and a fixed message, so
				// script code can listen for banner state.
				adg.setAdListener(new ADGListener(){
					public void onReceiveAd(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGReceiveAd from Android");
						AdgniView.this.proxy.fireEvent("ADGReceiveAd", event);
					}

					public void onFailedToReceiveAd(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGFailedToReceiveAd from Android");
						AdgniView.this.proxy.fireEvent("ADGFailedToReceiveAd", event);
					}

					public void onNeedConnection(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGNeedConnection from Android");
						AdgniView.this.proxy.fireEvent("ADGNeedConnection", event);
					}

					public void onInternalBrowserOpen(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGBrowserShow from Android");
						AdgniView.this.proxy.fireEvent("ADGBrowserShow", event);
					}

					public void onInternalBrowserClose(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGBrowserClose from Android");
						AdgniView.this.proxy.fireEvent("ADGBrowserClose", event);
					}

					public void onOpenUrl(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGOpenUrl from Android");
						AdgniView.this.proxy.fireEvent("ADGOpenUrl", event);
					}

					public void onVideoPlayerStart(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGVideoShow from Android");
						AdgniView.this.proxy.fireEvent("ADGVideoShow", event);
					}

					public void onVideoPlayerEnd(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGVideoDisappear from Android");
						AdgniView.this.proxy.fireEvent("ADGVideoDisappear", event);
					}
				});
				layout.addView(adg);

				// The layout holding the banner becomes this view's native view before start() is
				// called.
				setNativeView(layout);
				adg.start();
			}
		});
	}

	private void setScaleADG() {
		if (canADG()) {
			this.adg.setAdScale(this.scale);
		}
	}

	public boolean canADG() {
		return this.adg != null;
	}

	/**
	 * Hide and show change visibility only; they call neither stop nor start.
	 */
	public void hideADG() {
		if (canADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				AdgniView.this.adg.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void showADG() {
		if (canADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				AdgniView.this.adg.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Until startADG's runnable has run, these banner calls return without effect.
	 */
	public void resumeADG() {
		if (canADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				AdgniView.this.adg.start();
			}
		});
	}

	public void pauseADG() {
		if (canADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				AdgniView.this.adg.stop();
			}
		});
	}

	/**
	 * adg stays non-null afterwards, so canADG still returns true and a later resumeADG calls
	 * start on it again.
	 */
	public void finishADG() {
		if (canADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				AdgniView.this.adg.setVisibility(View.INVISIBLE);
				AdgniView.this.adg.stop();
				AdgniView.this.adg.setAdListener(null);
			}
		});
	}

	public boolean canInterADG() {
		return this.adgInter != null;
	}

	/**
	 * Returns at once when an interstitial exists, so repeated calls keep the first instance and
	 * its settings; finishInterADG must run first for new properties to take effect.
	 */
	public void initInterADG() {
		if (canInterADG() == true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				adgInter = new ADGInterstitial(proxy.getActivity());
				adgInter.setMiddleware(ADGConsts.ADGMiddleware.TITANIUM);
				adgInter.setLocationId(interLocationId);
				adgInter.setBackgroundType(backgroundType);
				adgInter.setCloseButtonType(closeButtonType);
				// Span is passed together with the percentage flag, e.g. span 80 with isPercentage
				// 1 gives setSpan(80, true).
				adgInter.setSpan(span, isPercentage > 0);
				adgInter.setPreventAccidentalClick(isPreventAccidentClick > 0);
				// The first two callbacks fire the same event names as the banner listener, so
				// script listeners for those names receive events from both kinds of ad.
				adgInter.setAdListener(new ADGInterstitialListener(){
					public void onReceiveAd(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGReceiveAd from Android");
						AdgniView.this.proxy.fireEvent("ADGReceiveAd", event);
					}

					public void onFailedToReceiveAd(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGFailedToReceiveAd from Android");
						AdgniView.this.proxy.fireEvent("ADGFailedToReceiveAd", event);
					}

					public void onCloseInterstitial(){
						KrollDict event = new KrollDict();
						event.put("message", "ADGInterstitialClose from Android");
						AdgniView.this.proxy.fireEvent("ADGInterstitialClose", event);
					}
				});
			}
		});
	}

	/**
	 * The check is repeated inside each runnable because finishInterADG may clear adgInter between
	 * posting and running.
	 */
	public void loadInterADG() {
		if (canInterADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if (canInterADG() != true) {return;}
				adgInter.preload();
			}
		});
	}

	public void showInterADG() {
		if (canInterADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if (canInterADG() != true) {return;}
				// When show() returns false, a close event is fired anyway, so script code waiting
				// for ADGInterstitialClose still receives one.
				if (adgInter.show() != true) {
					KrollDict event = new KrollDict();
					event.put("message", "ADGInterstitialClose from Android");
					AdgniView.this.proxy.fireEvent("ADGInterstitialClose", event);
				}
			}
		});
	}

	public void dismissInterADG() {
		if (canInterADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if (canInterADG() != true) {return;}
				adgInter.dismiss();
			}
		});
	}

	public void finishInterADG() {
		if (canInterADG() != true) {return;}
		this.proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if (canInterADG() != true) {return;}
				adgInter.dismiss();
				// Clearing the field makes canInterADG return false, which lets initInterADG build
				// a new instance.
				adgInter = null;
			}
		});
	}

	/**
	 * Empty body: property changes reported through this callback are not applied to the SDK
	 * objects.
	 */
	public void propertyChanged(String key, Object oldValue, Object newValue, KrollProxy proxy){}
}
