/*
 * Shows one ad at a time and can reload it on a timer. start() checks the network, syncs both
 * cookie stores, loads the AdTruth script and waits for the advertising id. requestAd() then
 * builds the query and runs an HTTP task, whose answer comes back through RequestListener and
 * ResponseCheck to onResponse. onResponse ends the previous mediation child, then reports a filler
 * or empty answer as a failure, runs the named child in mediationLayout, passes a native ad on, or
 * loads HTML into adView. scheduleRefresh then queues refreshTask, which calls start() again while
 * running is set and rotation is not stopped.
 */
package com.socdm.d.adgeneration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGConsts.ADGMiddleware;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.CookieUtils;
import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.utils.StringUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The banner view. start() asks the ad server for an ad for the location id, then shows its HTML
 * in a WebView, hands a native ad to the listener, or runs the mediation child that the answer
 * names; it loads the next ad when the answer sets a refresh time, until stop().
 */
public class ADG extends FrameLayout {

    /** The library's ad server. */
    static final String AD_SERVER_URL = "https://d.adserver.example/adsv/v1";
    /** The partner ad server whose cookies MedibaStorage keeps. */
    static final String PARTNER_URL = "https://www.partner-ads.example";
    /**
     * Sent as the sdkver parameter of every ad request.
     */
    private static final String SDK_VERSION = "1.5.2";

    /**
     * Frame sizes in dp. FREE takes its size from setSize.
     */
    public enum AdFrameSize {
        /**
         * Each constant holds width then height in dp; applyFrameSize multiplies them by adScale
         * before turning them into pixels, e.g. SP at scale 1.5 becomes 480 by 75 dp.
         */
        SP(320, 50),
        LARGE(320, 100),
        RECT(300, 250),
        TABLET(728, 90),
        /**
         * FREE starts at zero by zero, so the frame has no size until setSize is called on it.
         */
        FREE(0, 0);

        /**
         * Not final so setSize can change them; enum constants are single shared objects, so a
         * size set on FREE holds for every user of FREE.
         */
        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Returns this constant so the call can be passed straight to setAdFrameSize, as
         * ADGInterstitial does.
         */
        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Static, so AdIDUtils.initAdIdThread runs for the first ADG built in the process, not once
     * per view.
     */
    private static boolean adIdThreadStarted = false;

    /**
     * Bound to the main looper, so refreshTask and therefore start() run on the UI thread, where
     * WebView calls belong.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    /** The app's listener, for ADGMraid's browser and video events. */
    ADGListener listener;
    /** The frame, in dp. */
    AdFrameSize adFrameSize = AdFrameSize.SP;

    /**
     * Starts as a wrapper around a null listener, so events can be raised before setAdListener
     * with no null checks.
     */
    private InADGListener adListener = new InADGListener(null);
    private String locationId;
    private boolean testMode = false;
    /**
     * With NONE, requestAd sends nothing unless Google Play Services is present.
     */
    private ADGMiddleware middleware = ADGMiddleware.NONE;
    private double adScale = 1.0;
    private boolean trackImpression = true;
    private boolean expandFrame = false;
    private boolean usePartsResponse = false;
    private String contentUrl;

    private final WebView adView;
    /**
     * A new WebView for each HTML answer that has a beacon; it is not added to the view tree.
     */
    private WebView beaconView;
    private final FrameLayout mediationLayout;
    private final ADGMraid mraid;
    private final ADGAdTruthManager truthManager;
    private final SOStorage soStorage;
    private final MedibaStorage partnerStorage;
    /**
     * The request in flight; start() and stop() cancel it, and it is cleared once an answer or
     * error arrives.
     */
    private HttpURLConnectionTask requestTask;
    /**
     * The mediation child of the last answer, or null; finishChild ends and clears it before the
     * next answer is handled.
     */
    private ADGNativeInterfaceChild child;
    /**
     * Set by start(), cleared by stop(); checked when the AdTruth payload is ready and when
     * refreshTask fires, so neither goes on to load after stop().
     */
    private boolean running = false;
    /**
     * Set by adRotateStop and cleared by close(); while set, scheduleRefresh queues nothing.
     */
    private boolean rotationStopped = false;
    /**
     * From the last answer's refresh field; zero or less means no automatic reload.
     */
    private int refreshSeconds = 0;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // start() itself cancels this task and any request in flight before asking again.
                start();
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public ADG(Context context) {
        super(context);
        this.context = context;

        if (!adIdThreadStarted) {
            adIdThreadStarted = true;
            AdIDUtils.initAdIdThread(context);
        }

        adView = new WebView(context);
        adView.setHorizontalScrollBarEnabled(false);
        adView.setVerticalScrollBarEnabled(false);
        // JavaScript is on so the ad's scripts can run; their mraid: navigations reach
        // AdWebViewClient.
        adView.getSettings().setJavaScriptEnabled(true);
        adView.getSettings().setSupportMultipleWindows(true);
        adView.setBackgroundColor(Color.TRANSPARENT);
        // One client instance is kept so the chrome client hands back the same one through
        // getWebViewClient.
        final WebViewClient client = new AdWebViewClient();
        adView.setWebViewClient(client);
        adView.setWebChromeClient(new SharedWebChromeClient() {
            @Override
            public WebViewClient getWebViewClient() {
                return client;
            }
        });
        addView(adView);

        // The children's frame sits in a LinearLayout: some set LinearLayout params on it.
        mediationLayout = new FrameLayout(context);
        LinearLayout mediationFrame = new LinearLayout(context);
        mediationFrame.setGravity(Gravity.CENTER);
        mediationFrame.addView(mediationLayout);
        // The LinearLayout fills this view and centres mediationLayout, whose LinearLayout params
        // applyFrameSize sets.
        addView(mediationFrame, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mraid = new ADGMraid(this);
        truthManager = new ADGAdTruthManager(context);
        CookieUtils.init(context);
        soStorage = new SOStorage(context);
        partnerStorage = new MedibaStorage(context);
        // Sizes adView and mediationLayout for the default SP frame; both must exist before this
        // call.
        applyFrameSize();
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        this.adFrameSize = size;
        applyFrameSize();
    }

    /**
     * A null listener is allowed: failures are still counted.
     */
    public void setAdListener(ADGListener listener) {
        this.listener = listener;
        // Events this class raises go through the wrapper; only ADGMraid and the interstitial
        // close in ChildListener use the raw listener.
        this.adListener = new InADGListener(listener);
    }

    public void setTestModeEnabled(boolean testMode) {
        this.testMode = testMode;
    }

    public void setMiddleware(ADGMiddleware middleware) {
        this.middleware = middleware;
    }

    /**
     * Scales the frame; 1.0 shows it at its size in dp.
     */
    public void setAdScale(double adScale) {
        this.adScale = adScale;
        // Resizes both frames at once; a running child keeps the pixel size it was given in
        // runChild.
        applyFrameSize();
    }

    /** Whether mediation children fire their impression trackers. */
    public void setTrackImpression(boolean trackImpression) {
        this.trackImpression = trackImpression;
    }

    /** Lets mediation children fill the width of the frame. */
    public void setExpandFrame(boolean expandFrame) {
        this.expandFrame = expandFrame;
    }

    /** Hands a network's own native ad objects to the listener as they are. */
    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    /** The url of the app's content, passed on to mediation children. */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Loads an ad now, and the next ones as the ad server's refresh time asks, until stop().
     */
    public void start() {
        // Set first, because the AdTruth and advertising-id callbacks check it before requesting.
        running = true;
        // A second start() leaves one request and no stale refresh: both are cancelled first.
        handler.removeCallbacks(refreshTask);
        AsyncTaskUtils.stop(requestTask);
        // Without a connection nothing is requested and scheduleRefresh is not reached, so nothing
        // more loads until start() is called again.
        if (!ADGUtils.Networks.isNetworkConnected(context)) {
            adListener.onFailedToReceiveAd(ADGErrorCode.NEED_CONNECTION);
            return;
        }
        // Both cookie stores are synced with their domains before each request; showHtml saves
        // them again.
        soStorage.sync(AD_SERVER_URL);
        partnerStorage.sync(PARTNER_URL);
        truthManager.loadAdTruthJS();
        // The request waits for the advertising id, since buildRequestUrl reads it and the opt-out
        // flag.
        if (AdIDUtils.isFinished()) {
            requestAd();
        } else {
            AdIDUtils.checkProcess(context, new AdIDUtils.ProcessListener() {
                @Override
                public void finishProcess() {
                    requestAd();
                }
            });
        }
    }

    /**
     * Stops loading and refreshing; the ad on show stays.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(refreshTask);
        // Cancelled and cleared, so a later start() or stop() finds nothing to cancel.
        AsyncTaskUtils.stop(requestTask);
        requestTask = null;
        // stopProcess is called but the child stays in the field; only the next answer's
        // finishChild ends and clears it.
        if (child != null) {
            child.stopProcess();
        }
    }

    /**
     * Starts the interstitial child of the last answer, which waits for the interstitial's show().
     * False when the last answer named none.
     */
    public boolean startInterstitialMediation() {
        // runChild loads an interstitial child without starting it; this is its start, called from
        // ADGInterstitial.show().
        if (child == null || !child.isInterstitial()) return false;
        child.startProcess();
        return true;
    }

    WebView getAdView() {
        return adView;
    }

    void adgViewVisible() {
        setVisibility(View.VISIBLE);
    }

    void adgViewGone() {
        setVisibility(View.GONE);
    }

    int toPixels(int dp) {
        return DisplayUtils.getPixels(getResources(), dp);
    }

    /**
     * Ends an expanded or resized state: the ads rotate again.
     */
    void close() {
        // Clearing the flag before scheduleRefresh lets the full refresh time of the last answer
        // run again from now.
        rotationStopped = false;
        scheduleRefresh();
    }

    void adRotateStop() {
        rotationStopped = true;
        // Removes a queued refresh so the current ad is not replaced; refreshSeconds is kept for
        // close().
        handler.removeCallbacks(refreshTask);
    }

    private void applyFrameSize() {
        // Scale is applied in dp and truncated before conversion: e.g. SP at 0.5 gives 160 by 25
        // dp, which DisplayUtils then turns into pixels.
        int width = toPixels((int) (adFrameSize.getWidth() * adScale));
        int height = toPixels((int) (adFrameSize.getHeight() * adScale));
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        // LinearLayout params because mediationLayout's parent is the LinearLayout built in the
        // constructor.
        mediationLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    private void requestAd() {
        // The AdTruth payload is built first, as buildRequestUrl adds it as a parameter.
        truthManager.makePayLoad(new ADGAdTruthManager.ProcessListener() {
            @Override
            public void finishProcess() {
                // stop() may have come while the payload was being built.
                if (!running) return;
                // With no Google Play Services and no middleware, nothing is requested, nothing
                // reaches the listener and no refresh is queued, so loading ends here.
                if (!AdIDUtils.getGooglePSSet() && middleware == ADGMiddleware.NONE) {
                    ADGLogger.w("ADG", "Please get the Google Play Services SDK to show ads");
                    return;
                }
                // ResponseCheck wraps this ADG so the answer reaches onResponse, or noAd on error.
                requestTask = new HttpURLConnectionTask(AD_SERVER_URL + buildRequestUrl(),
                        new RequestListener(new ResponseCheck(ADG.this)));
                AsyncTaskUtils.execute(requestTask);
            }
        });
    }

    /**
     * Returns only the query; each parameter goes through StringUtils.extendRequestParam, which
     * decides the separators.
     */
    private String buildRequestUrl() {
        StringBuilder adUrl = new StringBuilder();
        // A failure reading package data is logged; parameters already appended stay and the rest
        // of the query is still built.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The app label is URL-encoded here, like the bundle id below; versionName is passed
            // as it is.
            String appName = URLEncoder.encode(packageManager.getApplicationLabel(context.getApplicationInfo()).toString(), "utf-8");
            StringUtils.extendRequestParam(adUrl, "posall", "SSPLOC");
            StringUtils.extendRequestParam(adUrl, "id", locationId);
            StringUtils.extendRequestParam(adUrl, "sdktype", "1");
            StringUtils.extendRequestParam(adUrl, "sdkver", SDK_VERSION);
            StringUtils.extendRequestParam(adUrl, "appname", appName);
            StringUtils.extendRequestParam(adUrl, "appbundle", URLEncoder.encode(context.getPackageName(), "utf-8"));
            StringUtils.extendRequestParam(adUrl, "appver", packageInfo.versionName);
        } catch (Exception e) {
            LogUtils.w("buildRequestUrl: " + e);
        }
        String advertisingId;
        // The id is sent only when the user has not opted out and the id is not empty.
        if (!AdIDUtils.getAdOptOut() && (advertisingId = AdIDUtils.getAdID()).length() > 0) {
            StringUtils.extendRequestParam(adUrl, "advertising_id", advertisingId);
        }
        StringUtils.extendRequestParam(adUrl, "lang", Locale.getDefault().getLanguage());
        StringUtils.extendRequestParam(adUrl, "locale", Locale.getDefault().toString());
        StringUtils.extendRequestParam(adUrl, "tz", TimeZone.getDefault().getID());
        // The payload made in requestAd just before this call.
        StringUtils.extendRequestParam(adUrl, "payload", truthManager.getPayLoad());
        return adUrl.toString();
    }

    private void onResponse(ADGResponse response) {
        // The task is done, so start() or stop() has nothing to cancel.
        requestTask = null;
        // The previous child is finished and its views removed even when the new answer is a
        // failure.
        finishChild();
        // Read before the branches so every answer, failures included, sets the next refresh.
        refreshSeconds = response.getRefresh();
        // Order matters: filler is checked before emptiness, and a mediation entry wins over a
        // native ad or HTML in the same answer, e.g. an answer with both ad HTML and mediation
        // runs the child and leaves the HTML unused.
        if (response.isFiller()) {
            adListener.onFailedToReceiveAd(ADGErrorCode.RECEIVED_FILLER);
        } else if (response.isInvalidResponse()) {
            adListener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
        } else if (response.getMediation() != null) {
            runChild(response.getMediation());
        } else if (response.getNativeAd() != null) {
            adListener.onReceiveAd(new ADGNativeAd(response.getNativeAd()));
        } else {
            showHtml(response);
        }
        // Runs after every branch, so a filler or empty answer is retried after refreshSeconds
        // too.
        scheduleRefresh();
    }

    private void showHtml(ADGResponse response) {
        // Made visible again because runChild hides it for a child.
        adView.setVisibility(View.VISIBLE);
        // The fragment is wrapped in a page with no margins and a device-width viewport; the ad
        // server url as base resolves relative urls against it.
        adView.loadDataWithBaseURL(AD_SERVER_URL, "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width\" />"
                + "<style>* {margin:0;padding:0;}</style></head><body>"
                + response.getAd() + "</body></html>", "text/html", "UTF-8", null);
        // ADGResponse's optString gives an empty string for a missing beacon, so no view is made;
        // otherwise the field takes a new WebView in place of any earlier one.
        if (response.getBeacon().length() > 0) {
            beaconView = new WebView(context);
            beaconView.loadDataWithBaseURL(AD_SERVER_URL, response.getBeacon(), "text/html", "UTF-8", null);
        }
        // Cookies are saved only after an HTML ad, not for native or mediation answers.
        soStorage.save(AD_SERVER_URL);
        partnerStorage.save(PARTNER_URL);
        // The no-argument event marks an HTML ad; a native ad uses the one that takes the ad.
        adListener.onReceiveAd();
    }

    private void runChild(JSONObject mediation) {
        try {
            // The class name comes from the answer and is built by its no-argument constructor;
            // LinkageError is caught too, so a class that cannot be found or linked is reported as
            // NO_AD.
            child = (ADGNativeInterfaceChild) Class.forName(mediation.optString("class")).newInstance();
        } catch (Exception | LinkageError e) {
            LogUtils.w("mediation class: " + e);
            adListener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
            return;
        }
        // Hidden so only the child's views in mediationLayout show.
        adView.setVisibility(View.GONE);
        child.setContext(context);
        child.setListener(new ChildListener(this));
        child.setAdUnitId(mediation.optString("adunitid"));
        child.setParam(mediation.optString("param"));
        child.setLayout(mediationLayout);
        // Pixels, read from the layout params applyFrameSize set.
        child.setSize(mediationLayout.getLayoutParams().width, mediationLayout.getLayoutParams().height);
        child.setEnableTestMode(testMode);
        child.setUsePartsResponse(usePartsResponse);
        child.setTrackImpression(trackImpression);
        child.setExpandFrame(expandFrame);
        child.setContentUrl(contentUrl);
        // On a failed OS check or load the child is finished and cleared at once; the || stops
        // loadProcess running when checkOSVersion fails.
        if (!child.checkOSVersion() || !child.loadProcess()) {
            finishChild();
            adListener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
            return;
        }
        // Interstitial children wait for startInterstitialMediation.
        if (!child.isInterstitial()) {
            child.startProcess();
        }
    }

    /**
     * With no child only the layout is cleared.
     */
    private void finishChild() {
        if (child != null) {
            child.finishProcess();
            child = null;
        }
        mediationLayout.removeAllViews();
    }

    /**
     * The queued task is always removed first, so at most one refresh is pending.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        if (running && !rotationStopped && refreshSeconds > 0) {
            // Seconds to milliseconds as a long: a refresh of 30 queues the task 30000 ms later.
            handler.postDelayed(refreshTask, refreshSeconds * 1000L);
        }
    }

    /**
     * A link the ad opens is a click; mraid:// links are MRAID commands.
     */
    private class AdWebViewClient extends WebViewClient {
        /**
         * Returns true for every url, so no navigation ever replaces the ad page in adView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("mraid".equals(uri.getScheme())) {
                String query = uri.getEncodedQuery();
                // A url with no query gives an empty map, so the previous command's parameters are
                // not reused.
                mraid.setMraidParameters(query != null ? ADGMraid.parseParameters(query) : new HashMap());
                mraid.processCommand(uri.getHost(), view);
                return true;
            }
            // Any other url counts as a click and opens through ACTION_VIEW; NEW_TASK is needed
            // when context is not an activity.
            adListener.onClickAd();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * Hands the answer on to the ADG while it is alive.
     */
    private static class ResponseCheck extends ADGCheckListener {
        /**
         * Set by RequestListener before isAd() is called, so it is in place when isAd(ADG) runs.
         */
        private ADGResponse response;

        ResponseCheck(ADG adg) {
            super(adg);
        }

        @Override
        public void isAd(ADG adg) {
            adg.onResponse(response);
        }

        @Override
        public void noAd(ADG adg) {
            // No refresh is queued after a network error, so loading stops until start() is called
            // again.
            adg.requestTask = null;
            adg.adListener.onFailedToReceiveAd(ADGErrorCode.COMMUNICATION_ERROR);
        }
    }

    private static class RequestListener implements AsyncTaskListener<String> {
        private final ResponseCheck check;

        RequestListener(ResponseCheck check) {
            this.check = check;
        }

        @Override
        public void onSuccess(String result) {
            // A null from JsonUtils is read by ADGResponse as an empty object, which onResponse
            // reports as NO_AD.
            check.response = new ADGResponse(JsonUtils.fromJson(result));
            check.isAd();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.w("ad request failed: " + e);
            check.noAd();
        }
    }

    /**
     * Passes the child's events on to the app's listener.
     */
    private static class ChildListener extends ADGNativeInterfaceChildListener {
        private final ADG adg;

        ChildListener(ADG adg) {
            this.adg = adg;
        }

        @Override
        public void onReceiveAd() {
            adg.adListener.onReceiveAd();
        }

        @Override
        public void onReceiveAd(Object ad) {
            adg.adListener.onReceiveAd(ad);
        }

        @Override
        public void onFailedToReceiveAd() {
            // Every child failure is reported as NO_AD.
            adg.adListener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
        }

        @Override
        public void onOpenUrl() {
            // A url opened by a child counts as a click, like onClickAd.
            adg.adListener.onClickAd();
        }

        @Override
        public void onClickAd() {
            adg.adListener.onClickAd();
        }

        @Override
        public void onCloseInterstitial() {
            // Goes to the raw listener, and only when it is an ADGInterstitialListener, such as
            // ADGInterstitial's relay.
            if (adg.listener instanceof ADGInterstitialListener) {
                ((ADGInterstitialListener) adg.listener).onCloseInterstitial();
            }
        }

        @Override
        public void onCompleteRewardAd(Map map) {
            // The child's map is not passed on.
            adg.adListener.onCompleteRewardAd();
        }
    }
}
