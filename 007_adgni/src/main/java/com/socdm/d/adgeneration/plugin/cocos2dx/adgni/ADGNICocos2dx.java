/*
 * Connects a Cocos2d-x game to the ADG banner and interstitial SDK. Native code builds an instance
 * with initADG or initInterADG, or updates one with the setParams methods, and then calls startADG
 * or readyInterADG. Those two methods fetch the game's activity and create the SDK objects on the
 * UI thread. Every later banner or interstitial method posts work to that activity's UI thread and
 * reads the fields those two methods set, so one of them must run first. SDK callbacks become
 * command strings that receiveAdMessage sends back to native code with the location id, and
 * display sizes are returned in density-independent units.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADG.AdFrameSize;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGConsts.ADGMiddleware;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ADGNICocos2dx {

	/**
	 * Created by startADG and cleared by finishADG; loadADG, showADG, hideADG, pauseADG, resumeADG
	 * and setScaleADG dereference it without a null check.
	 */
	ADG adView = null;
	/**
	 * Full-screen container whose gravity places the banner; startADG adds it to the activity and
	 * finishADG removes it.
	 */
	RelativeLayout layout;
	String locationId;
	String horizontalAlign;
	String verticalAlign;
	String adSize;
	/**
	 * Used only when adSize is "FREE" and both this value and adHeight are above zero.
	 */
	int adWidth;
	int adHeight;
	/**
	 * Margins stay zero until changeMarginADG stores new values, which startADG then reapplies
	 * whenever it builds a new banner.
	 */
	int marginTop = 0;
    int marginLeft = 0;
    int marginRight = 0;
    int marginBottom = 0;
    /**
     * startADG applies this scale only when it differs from 1 by more than 0.01.
     */
    double adScale = 1;

    ADGInterstitial interstitial = null;
	String interstitialLocationId;
	int backgroundType = 0;
	int closeButtonType = 0;
	/**
	 * Passed together with isPercentage to the interstitial's setSpan.
	 */
	int span = 0;
	boolean isPercentage = false;
	boolean preventAccidentalClick = false;
    
    /**
     * Set lazily by ensureActivity from the Cocos2d-x context; methods that skip ensureActivity
     * need startADG or readyInterADG to have run on this instance first.
     */
    Activity activity;
    /**
     * Shared by startADG, which creates it at wrap-content size, and changeMarginADG, which edits
     * its margins and sets it on the banner again.
     */
    RelativeLayout.LayoutParams layoutParams = null;
	
    /*
     * JNI系
     */
    //ネイティブ側へメッセージを送る
    public native void receiveAdMessage(String commandText, String message);
    
    public ADGNICocos2dx() {
    	super();
    }

    public ADGNICocos2dx(Activity activity) {
    	super();
    }

    public static void showAdView() {
    }
    
    /**
     * Only records the banner settings on a new instance; nothing is created until startADG runs,
     * and nothing is requested until loadADG runs.
     */
    public static ADGNICocos2dx initADG(final String locationId, final String adSize, final String horizontalAlign, final String verticalAlign, final int adWidth, final int adHeight, final double adScale) {
    	final ADGNICocos2dx wrapper = new ADGNICocos2dx();
    	wrapper.locationId = locationId;
    	wrapper.horizontalAlign = horizontalAlign;
        wrapper.verticalAlign = verticalAlign;
        wrapper.adSize = adSize;
        wrapper.adWidth = adWidth;
        wrapper.adHeight = adHeight;
        wrapper.adScale = adScale;

        return wrapper;
    }
    
    /**
     * Only records the interstitial settings on a new instance; readyInterADG creates the
     * interstitial and loadInterADG fetches an ad.
     */
    public static ADGNICocos2dx initInterADG(final String locationId, final int backgroundType, final int closeButtonType, final int span,
    		final boolean isPercentage, final boolean preventAccidentalClick) {
    	final ADGNICocos2dx wrapper = new ADGNICocos2dx();
    	wrapper.interstitialLocationId = locationId;
    	wrapper.backgroundType = backgroundType;
    	wrapper.closeButtonType = closeButtonType;
    	wrapper.span = span;
    	wrapper.isPercentage = isPercentage;
    	wrapper.preventAccidentalClick = preventAccidentalClick;

        return wrapper;
    }

    /**
     * Overwrites the stored banner settings; they take effect at the next startADG, not on a
     * banner already on screen.
     */
    public void setParamsADG(final String locationId, final String adSize, final String horizontalAlign, final String verticalAlign, final int adWidth, final int adHeight, final double adScale) {
        this.locationId = locationId;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.adSize = adSize;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adScale = adScale;
    }

    public void setParamsInterADG(final String locationId, final int backgroundType, final int closeButtonType, final int span,
    		final boolean isPercentage, final boolean preventAccidentalClick) {
    	this.interstitialLocationId = locationId;
    	this.backgroundType = backgroundType;
    	this.closeButtonType = closeButtonType;
    	this.span = span;
    	this.isPercentage = isPercentage;
    	this.preventAccidentalClick = preventAccidentalClick;
    }
    
    /**
     * Creates and configures the interstitial on the UI thread but does not load it, so
     * loadInterADG must follow.
     */
    public void readyInterADG() {
        ensureActivity();
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
        		interstitial = new ADGInterstitial(activity);
        		interstitial.setMiddleware(ADGMiddleware.COCOS2DX);
        		interstitial.setLocationId(interstitialLocationId);
        		interstitial.setBackgroundType(backgroundType);
        		interstitial.setCloseButtonType(closeButtonType);
        		interstitial.setSpan(span, isPercentage);
        		interstitial.setPreventAccidentalClick(preventAccidentalClick);
        		interstitial.setAdListener(new ADGInterstitialListener() {
        			@Override
        			public void onFailedToReceiveAd(ADGErrorCode code) {
        				// Maps each error to a command for native code; for example, NO_AD and
        				// EXCEED_LIMIT both send "ADGExceedErrorLimit", and codes that are not
        				// listed send nothing.
        				String command;
        				switch (code) {
        					case NEED_CONNECTION:
        						command = "ADGNeedConnection";
        						break;
        					case UNKNOWN:
        						command = "ADGFailedToReceiveAd";
        						break;
        					case COMMUNICATION_ERROR:
        						// 通信エラー時は再取得する
        						if (interstitial != null) {
        							interstitial.preload();
        						}
        						// Returns before the message step, so native code is never told
        						// about a communication error.
        						return;
        					case RECEIVED_FILLER:
        						command = "ADGReceiveFiller";
        						break;
        					case NO_AD:
        					case EXCEED_LIMIT:
        						command = "ADGExceedErrorLimit";
        						break;
        					default:
        						return;
        				}
        				// The native method may not be linked yet, so an UnsatisfiedLinkError is
        				// logged here instead of escaping from the SDK callback.
        				try {
                            receiveAdMessage(command, interstitialLocationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
        			}
        			
        			@Override
        			public void onCloseInterstitial() {
            			try {
                            receiveAdMessage("ADGCloseInterstitial", interstitialLocationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
        			}
        			
        			@Override
        			public void onReceiveAd() {
            			try {
                            receiveAdMessage("ADGReceiveAd", interstitialLocationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
        			}
                    
                    @Override
                    public void onOpenUrl() {
                        try {
                            receiveAdMessage("ADGOpenUrl", interstitialLocationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
                    }
					@Override
					public void onCompleteRewardAd() {
						try {
                            receiveAdMessage("ADGCompleteRewardAd", interstitialLocationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }						
					}
        		});
        	
    		}});
    }
    
    /**
     * Builds the banner in a new full-screen layout on the UI thread; the ad is not requested
     * until loadADG calls start.
     */
    public void startADG() {
        ensureActivity();
        activity.runOnUiThread(new Runnable(){
        	@Override
            public void run() {
                layout = new RelativeLayout(activity);
                // Alignment strings outside the checked values keep these defaults, so an unknown
                // vertical value gives TOP and an unknown horizontal value gives LEFT.
                int gravity = Gravity.TOP;
                int horizontal = Gravity.LEFT;

                // equals is called on both alignment strings, so they must be non-null before
                // startADG runs.
                if(verticalAlign.equals("TOP")) {
                    gravity = Gravity.TOP;
                } else if(verticalAlign.equals("BOTTOM")) {
                    gravity = Gravity.BOTTOM;
                }
                if(horizontalAlign.equals("LEFT")) {
                    horizontal = Gravity.LEFT;
                } else if(horizontalAlign.equals("CENTER")) {
                    horizontal = Gravity.CENTER;
                } else if(horizontalAlign.equals("RIGHT")) {
                    horizontal = Gravity.RIGHT;
                }
                
                layout.setGravity(gravity | horizontal);
                
            	adView = new ADG(activity);
            	adView.setMiddleware(ADGMiddleware.COCOS2DX);
            	adView.setLocationId(locationId);
                AdFrameSize size = AdFrameSize.SP;

                // "FREE" with a zero or negative width or height falls into the else branch, where
                // no name matches, so the banner uses SP.
                if (adSize.equals("FREE") && adWidth > 0 && adHeight > 0){
                    adView.setAdFrameSize(AdFrameSize.FREE.setSize(adWidth, adHeight));
                } else {
                    if (adSize.equals("SP")) {size = AdFrameSize.SP;}
                    else if (adSize.equals("LARGE")) {size = AdFrameSize.LARGE;}
                    else if (adSize.equals("RECT")) {size = AdFrameSize.RECT;}
                    else if (adSize.equals("TABLET")) {size = AdFrameSize.TABLET;}
                    adView.setAdFrameSize(size);
                    // Visibility is set here only for the named sizes; the FREE path does not set
                    // it.
                    adView.setVisibility(View.VISIBLE);
                }
                adView.setAdListener(new ADGListener() {
                    @Override
                    public void onFailedToReceiveAd(ADGErrorCode code){
                        String command;
                        switch (code) {
                            case NEED_CONNECTION:
                                command = "ADGNeedConnection";
                                break;
                            case UNKNOWN:
                                command = "ADGFailedToReceiveAd";
                                break;
                            case COMMUNICATION_ERROR:
                                // 通信エラー時は再取得する
                                if (adView != null) {
                                    adView.start();
                                }
                                // Returns without messaging native code; the banner restarts
                                // instead.
                                return;
                            case RECEIVED_FILLER:
                                command = "ADGReceiveFiller";
                                break;
                            case NO_AD:
                            case EXCEED_LIMIT:
                                command = "ADGExceedErrorLimit";
                                break;
                            default:
                                return;
                        }
                        try {
                            receiveAdMessage(command, locationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
                    }
                    @Override
                    public void onOpenUrl() {
                    	try {
                            receiveAdMessage("ADGOpenUrl", locationId);
                        } catch(UnsatisfiedLinkError error){
                            Log.d("ADG", Log.getStackTraceString(error));
                        }
                    }
                    
					@Override
					public void onReceiveAd() {
				        try {
			                receiveAdMessage("ADGReceiveAd", locationId);
				        } catch(UnsatisfiedLinkError error){
				            Log.d("ADG", Log.getStackTraceString(error));
				        }
					}               
                });
                // The layout matches its parent in both directions, so gravity positions the
                // banner against the whole screen.
                activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // All margins are zero unless changeMarginADG ran on an earlier banner of this
                // instance, so setMargins is skipped on a first start.
                if(marginTop > 0 || marginLeft > 0 || marginRight > 0 || marginBottom > 0){
                	layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                }
                
                // The tolerance skips setAdScale for values within rounding of 1; for example,
                // 1.005 is skipped while 0.8 is applied.
                if(Math.abs(1 - adScale) > 0.01) {
                    adView.setAdScale(adScale);
                }
                
                // The banner joins the layout last, after its size, listener, margins and scale
                // are all set.
                layout.addView(adView, layoutParams);
        	}
        });
    }

    /**
     * The null checks make repeated calls harmless. The banner's layout leaves the screen, so the
     * next startADG adds a fresh one. Afterwards adView is null, so the banner methods below that
     * dereference it without a check must not run until startADG runs again.
     */
    public void finishADG() {
    	// Uses activity without calling ensureActivity, so startADG or readyInterADG must have run
    	// on this instance earlier.
    	activity.runOnUiThread(new Runnable(){
    		@Override
            public void run() {
            	if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                    adView.stop();
                    adView.setAdListener(null);
                    adView = null;
                    ((ViewGroup) layout.getParent()).removeView(layout);
            	}
        		if(interstitial != null) {
                    interstitial.dismiss();
        			interstitial.setAdListener(null);
        			interstitial = null;
        		}
        	}
        });
    }
    
    /**
     * Starts fetching into the banner that startADG created; if adView is null, a
     * NullPointerException is thrown on the UI thread.
     */
    public void loadADG() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
            	adView.start();
        	}
        });
    }
    
    public void showADG() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
            	adView.setVisibility(View.VISIBLE);
        	}
        });
    }
    
    public void hideADG() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
            	adView.setVisibility(View.INVISIBLE);
        	}
        });
    }
    
    /**
     * Stops the banner's loading; resumeADG restarts it with the same start call that loadADG
     * uses.
     */
    public void pauseADG() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
            	adView.stop();
        	}
        });
    }
    
    public void resumeADG() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
            	adView.start();
        	}
        });
    }
    
    /**
     * Changes only the layout's gravity and keeps the same defaults as startADG; the stored
     * alignment fields are not updated, so the next startADG uses the values from initADG or
     * setParamsADG.
     */
    public void changeLocationADG(final String horizontalAlign, final String verticalAlign) {
    	this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				int gravity = Gravity.TOP;
		        int horizontal = Gravity.LEFT;
            
		        if(verticalAlign.equals("TOP")) { gravity = Gravity.TOP; }
		        else if(verticalAlign.equals("BOTTOM")) { gravity = Gravity.BOTTOM;}
            
		        if(horizontalAlign.equals("LEFT")) { horizontal = Gravity.LEFT;}
		        else if(horizontalAlign.equals("CENTER")) { horizontal = Gravity.CENTER;}
		        else if(horizontalAlign.equals("RIGHT")) { horizontal = Gravity.RIGHT; }
		            
		        layout.setGravity(gravity | horizontal);
			}
    	});    	
    }
    
    /**
     * Because of the null check, calls made before startADG or after finishADG are dropped and
     * their margins are not stored.
     */
    public void changeMarginADG(final int left, final int top, final int right, final int bottom) {
    	this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(adView != null){
					marginLeft = left;
					marginTop = top;
					marginRight = right;
					marginBottom = bottom;
					// Setting the shared layoutParams on adView again makes the layout apply the
					// new margins.
					layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			        adView.setLayoutParams(layoutParams);
				}
			}
    	});    	
    }
    
    /**
     * Scales the live banner only; adScale is not updated, so a rebuilt banner goes back to the
     * stored scale.
     */
    public void setScaleADG(final float scale) {
    	this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        adView.setAdScale(scale);
			}
    	});    	
    }
    
    /**
     * Needs readyInterADG to have created the interstitial first, or interstitial is null here.
     */
    public void loadInterADG() {
        activity.runOnUiThread(new Runnable(){
        	@Override
        	public void run() {
        		interstitial.preload();
        	}
        });
    }
    
    /**
     * When show returns false, native code is sent "onCloseInterstitial" with the location id;
     * this string differs from "ADGCloseInterstitial", which the listener sends.
     */
    public void showInterADG() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(!interstitial.show()) {
                    try {
                        receiveAdMessage("onCloseInterstitial", interstitialLocationId);
                    } catch(UnsatisfiedLinkError error){
                        Log.d("ADG", Log.getStackTraceString(error));
                    }
                }
                
            }});
    }
    
    public void dismissInterADG() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                interstitial.dismiss();
            }});
    }
    
    /**
     * Returns the width in density-independent units, or 0 if neither startADG nor readyInterADG
     * has set the activity.
     */
    public float getNativeWidthADG() {
        Point size = getDisplaySize(activity);
        return size.x;
    }
    
    public float getNativeHeightADG() {
        Point size = getDisplaySize(activity);
        return size.y;
    }

	/*
	 * サイズ取得処理
	 */
	
    private static Point getDisplaySize(Activity activity) {
        // Converts the display's pixel size to density-independent units by dividing by density
        // and truncating; for example, 1080 by 1920 pixels at density 3.0 gives 360 by 640, and a
        // null activity gives 0 by 0.
        Point size = new Point(0, 0);
    
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Display.getSize is unavailable before HONEYCOMB_MR2, so the older width and height
            // getters are used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                size.x = display.getWidth();
                size.y = display.getHeight();
            } else {
                display.getSize(size);
            }
        
            float density = activity.getResources().getDisplayMetrics().density;
        
            // A density of zero or less leaves the pixel values unconverted instead of dividing by
            // it.
            if(density > 0) {
                size.x = (int)(size.x / density);
                size.y = (int)(size.y / density);
            } 
        }
        return size;
    }

	/**
	 * Reads the activity from the Cocos2d-x context only once; later calls keep the first value.
	 */
	private void ensureActivity() {
        if(this.activity == null) {
            this.activity = (Activity) Cocos2dxActivity.getContext();
        }	    
	}	
}
