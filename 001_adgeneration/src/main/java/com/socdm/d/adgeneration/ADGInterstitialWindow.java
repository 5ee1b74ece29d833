/*
 * Shows an interstitial ad in a PopupWindow holding a WebView, and reports results through a
 * listener kept in a static field. The constructor builds the views and calls start, which checks
 * the network and calls loadAds. loadAds syncs stored cookies, waits for the ad-ID work, then
 * loadAdUrl builds the request URL and loads it. A 5-second timer and the WebView callbacks route
 * failures into retryOrFail, which reloads until the retries run out. The page reports success by
 * calling AndroidBridge.adLoaded from JavaScript, which sets loadStatus, cancels the timer and
 * saves the cookie values.
 */
package com.socdm.d.adgeneration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ADGInterstitialWindow extends PopupWindow {

    /**
     * インタースティシャル広告のモード
     */
    protected static ADGConsts.ADGInterstitialMode mode = null;

    /**
     * 広告配信サーバ用ストレージ
     */
    protected static ADGSOStorage soStorage = null;

    /**
     * 提携広告サーバ用ストレージ
     */
    protected static ADGMedibaStorage partnerStorage = null;

    /**
     * このオブジェクト(ADGInterstitialWindow)
     */
    protected static PopupWindow instance = null;

    /**
     * ハンドラ
     */
    protected Handler handler = new Handler();

    /**
     * ADGInterstitialListenerオブジェクト
     */
    protected static ADGInterstitialListener listener = null;

	/**
	 * ADGインタースティシャル広告の読み込み状態
	 * 0:読み込み前
	 * 1:読み込み完了
	 */
    volatile int loadStatus;       // 0:I'm getting ADData., 1:ADData is Loaded.

	/**
	 * 広告読み込みのタイムアウト判定用タイマー
	 */
    private volatile Timer timeoutTimer = null;

    /**
     * ADG URL
     */
    private static String adUrl = null;

    /**
     * リトライ回数
     */
    private int retryCount;

    /**
     * AdTruthのペイロード管理
     */
    private ADGAdTruthManager truthManager = null;

    /**
     * コンテキスト
     */
    private Context context = null;

    /**
     * WEBVIEWオブジェクト
     */
    private WebView webView;

    /**
     * ScrollViewオブジェクト
     */
    private ScrollView scrollView;

    /**
     * 広告枠ID
     */
    private String slotId = null;

    /**
     * When this is not none, the ad URL is loaded even if getGooglePSSet is false.
     */
    private ADGConsts.ADGMiddleware middleware = ADGConsts.ADGMiddleware.none;

	public ADGInterstitialWindow(Context context, String slotId, ADGInterstitialListener listener, ADGConsts.ADGInterstitialMode mode,  ADGConsts.ADGMiddleware middleware) {
        super(context);

        this.context = context;
        // The static listener, mode, instance and storages are shared by all windows, so the most
        // recently built window replaces them.
        ADGInterstitialWindow.instance = this;
        this.slotId = slotId;
        ADGInterstitialWindow.listener = listener;
        ADGInterstitialWindow.mode = mode;
        this.middleware = middleware;
        this.truthManager = new ADGAdTruthManager();

        // Starts the ad-ID work early. loadAds later either proceeds at once when it is finished
        // or waits for its callback.
        ADGUtils.AdID.initAdIdThread(this.context);

        this.setupViews();
        this.start();
    }

    /**
     * Start download ADContents.
     */
    public void start() {
        // Resets the state, so each call to start gets the full retry budget.
        loadStatus = 0;
        retryCount = 0;

        if (webView == null) {
            setupViews();
        }

        /* Networkの接続判定 */
        if (ADGUtils.Networks.isNetworkConnected(context)) {
            this.loadAds();
        } else {
            // No network counts as a failed attempt. The retry path calls loadAds without checking
            // the network again.
            retryOrFail("checkFailed");
        }
    }

    /**
     * 広告取得URLのロード処理とタイムアウト判定をセット
     */
    private void loadAds() {
        // With no WebView nothing loads and no timeout is scheduled.
        if (webView != null) {

            /* 広告サーバとの通信間隔の確認 */
            soStorage.sync("http://ads.example/adsv/v1");
            partnerStorage.sync("http://adc.example");

            truthManager.loadAdTruthJS();

            if (ADGUtils.AdID.isFinished()) {
                loadAdUrl();
            } else {
                ADGUtils.AdID.checkProcess(context, new ADGUtils.AdID.ProcessListener() {
                    @Override
                    public void finishProcess() {
                    	loadAdUrl();
                    }
                });
            }

            /* 保険のtimerは設定しておく */
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Posts the check to the Handler's thread, so retryOrFail and the WebView
                    // calls do not run on the Timer thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ADG", "adCheckTask");
                            // loadStatus is volatile because adLoaded writes it from the
                            // JavaScript bridge thread.
                            if (loadStatus != 1) {
                                Log.i("ADG", "adStatus!=1");
                                retryOrFail("checkFailed");
                            }
                        }
                    });
                }
            }, 5000L); // set the timer as 5000ms.
        }
    }

    /**
     * 広告取得URLを作成して、Webviewにロード
     */
    private void loadAdUrl() {
        // Waits for the payload to be built, because buildRequestUrl reads it through getPayLoad.
        this.truthManager.makePayLoad(this.context, new ADGAdTruthManager.ProcessListener() {
            @Override
            public void finishProcess() {
                try {
                    // When neither condition holds, only a warning is logged. loadStatus then
                    // stays 0, so the pending timer still drives retries and the final failure.
                    if (ADGUtils.AdID.getGooglePSSet() || ADGInterstitialWindow.this.middleware != ADGConsts.ADGMiddleware.none) {
                        ADGInterstitialWindow.adUrl = "https://ads.example/adsv/v1"+buildRequestUrl(context);

                        // Loading a blank page first replaces any page left from an earlier
                        // attempt before the ad URL loads.
                        webView.loadUrl("about:blank");
                        webView.loadUrl(ADGInterstitialWindow.adUrl);
                    } else {
                        ADGLogger.w("ADG", "Please get the Google Play Services SDK to show ads");
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Viewの初期化.
     */
    @SuppressLint("JavascriptInterface")
	private void setupViews() {
        RelativeLayout layout = new RelativeLayout(context);
        setContentView(layout);
        // Sizes the layout and scroll view to the client area reported by ADGUtils.Displays.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ADGUtils.Displays.getClientSize(context).x, ADGUtils.Displays.getClientSize(context).y);
        layout.setLayoutParams(params);

        this.scrollView = new ScrollView(context);
        this.scrollView.setLayoutParams(params);

        // Webview
        webView = new WebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ADGUtils.Displays.getClientSize(context).x, ADGUtils.Displays.getClientSize(context).y));
        webView.setHorizontalScrollBarEnabled(false);	// 水平バーを無効に
        webView.setVerticalScrollBarEnabled(false);		// 垂直バーを無効に
        webView.clearCache(true);						// キャッシュのクリア
        webView.getSettings().setSupportMultipleWindows(true);   // マルチウィンドウを許可
        webView.getSettings().setJavaScriptEnabled(true);		// JavaScriptを有効に
        webView.setWebViewClient(new ADGWebViewClient());		// URLの変更を監視
        webView.setWebChromeClient(new ADGWebChromeClient());	// DialogなどのUIイベントを監視
        // Exposes AndroidBridge under the JavaScript name the ad page calls, so its adLoaded,
        // adClose, appClose and adgInterstitalCancel can be invoked from the page.
        webView.addJavascriptInterface(new AndroidBridge(), "medibaappsdk");  // @JavascriptInterfaceで注釈されたRuntimeをJS内で参照させる
        webView.setVisibility(View.VISIBLE);
        // Uses a fully transparent background from API 16 on, and a partly transparent black below
        // that.
        int alpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 0 : 0x7e;
        webView.setBackgroundColor(Color.argb(alpha,0,0,0)); /** APIレベルに応じて背景の透過度を切り替える */
        this.scrollView.addView(webView);
        layout.addView(this.scrollView);
        this.scrollView.setFillViewport(true);
        // Cookie handling is set up before the storages are created. Each setupViews call replaces
        // the static storages that loadAds and adLoaded use.
        ADGUtils.Cookies.init(context);
        soStorage = new ADGSOStorage(context);
        partnerStorage = new ADGMedibaStorage(context);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 広告取得動作のリトライ・もしくは失敗の判定を行う
     */
    final void retryOrFail(String reason) {
        if (webView != null) {
            webView.stopLoading();
        }
        if (this.retryCount >= 2) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (listener != null) {
                listener.onFailedToReceiveInterstitialAd(reason,ADGConsts.ADGInterstitialADNWID.adg);
            }
            return;
        } else {
            this.retryCount++;
            // Skips the reload when the page has already reported it is loaded.
            if (loadStatus != 1) {
                this.loadAds();
            }
        }
    }

    /**
     * Builds the query part of the request as "?key=value&...". It returns null when any step
     * throws.
     */
    private String buildRequestUrl(Context context) {
        String adgRequestUrl = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo( context.getPackageName(), 0);
            String appName = URLEncoder.encode(packageManager.getApplicationLabel(context.getApplicationInfo()).toString(), "utf-8" );
            String appBundle = URLEncoder.encode(context.getPackageName(), "utf-8");
            String appVer = packageInfo.versionName;

            StringBuilder adUrl = new StringBuilder();
            appendParam(adUrl, "posall", "SSPLOC");
            appendParam(adUrl, "id", this.slotId);
            appendParam(adUrl, "sdktype", "1");
            appendParam(adUrl, "sdkver", "1.5.2");
            appendParam(adUrl, "appname", appName);
            appendParam(adUrl, "appbundle", appBundle);
            appendParam(adUrl, "appver", appVer);

            String advertisingId;
            // Sends the advertising ID only when the user has not opted out and the ID is
            // non-empty.
            if(!ADGUtils.AdID.getAdOptOut() && ((advertisingId = ADGUtils.AdID.getAdID()).length() > 0)) {
                appendParam(adUrl, "advertising_id", advertisingId);
            }

            String lang = Locale.getDefault().getLanguage();
            String locale = Locale.getDefault().toString();
            String defaultTimeZone = TimeZone.getDefault().getID();
            appendParam(adUrl, "lang", lang);
            appendParam(adUrl, "locale", locale);
            appendParam(adUrl, "tz", defaultTimeZone);

            /* 広告配信リクエストに端末以外の要素を加えたい場合に利用 */
            String payload = this.truthManager.getPayLoad();
            // Adds the payload only when non-empty. Like the other values, it is appended as
            // given.
            if (payload.length() > 0) {
                appendParam(adUrl, "payload", payload);
            }
            adgRequestUrl = adUrl.toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            adgRequestUrl = null;
        } catch (Exception e) {
            e.printStackTrace();
            adgRequestUrl = null;
        }

        return adgRequestUrl;
    }

    /**
     * Skips null or empty values. The first parameter is prefixed with "?" and the rest with "&".
     * Values are not encoded here, which is why appName and appBundle are encoded beforehand.
     */
    private static void appendParam(StringBuilder sb, String key, String str) {
        if(str!=null && str.length()>0){
            try {
                sb.append(sb.length() == 0 ? "?" : "&").append(key).append("=").append(str);
            } catch (Exception e) {
                Log.e("ADG", "exception caught in ADG extend_request_param." + e.getMessage());
            }
        }
    }

	@Override
	public void dismiss() {
        super.dismiss();
        if(listener!=null){
        	listener.onInterstitialClose(false);
        }
    }

    /**
     * WebView クリックイベント処理.JsとJavaの通信関連のブリッジ部分
     */
    private class AndroidBridge {

        private ADGInterstitialWindow window;

        private AndroidBridge() {
            this.window = ADGInterstitialWindow.this;
        }

        /**
         * 広告読み込み完了した場合
         */
        @JavascriptInterface
        public void adLoaded() {
            // Marks the load as done, so any pending timeout check and retryOrFail no longer
            // reload.
            this.window.loadStatus = 1;
            // インタースティシャル広告のモードがinterstitialの場合は通知
            if (mode == ADGConsts.ADGInterstitialMode.interstitial) {
                if(listener!=null){
                    listener.onReceiveInterstitialAd(ADGConsts.ADGInterstitialADNWID.adg, "");
                }
            }

            // タイムアウト処理をキャンセル
            if (this.window.timeoutTimer != null) {
                this.window.timeoutTimer.cancel();
                this.window.timeoutTimer = null;
            }

            /* 広告読み込みが成功した場合は広告サーバとの通信間隔を保存 */
            soStorage.save("http://ads.example/adsv/v1");
            partnerStorage.save("http://adc.example");

        }

        @JavascriptInterface
        public void adClose() {
            final Runnable task = new Runnable() {
                public void run() {
                	// Calls PopupWindow's dismiss rather than the override, so the listener is
                	// notified only once, by the line below.
                	ADGInterstitialWindow.super.dismiss();
                }
            };
            // The close runs on the Handler's thread, while the listener is called right away on
            // the bridge thread, so it can run before the window is gone.
            this.window.handler.post(task);
            if(listener!=null){
            	listener.onInterstitialClose(false);
            }
        }

        @JavascriptInterface
        public void appClose() {
            final Runnable task = new Runnable() {
                public void run() {
                	ADGInterstitialWindow.super.dismiss();
                }
            };
            this.window.handler.post(task);
            if(listener!=null){
            	// Passes true, unlike the other two close paths, to signal that the app should
            	// close as well.
            	listener.onInterstitialClose(true);
            }
        }

        @JavascriptInterface
        public void adgInterstitalCancel() {
            final Runnable task = new Runnable() {
                public void run() {
                	ADGInterstitialWindow.super.dismiss();
                }
            };
            this.window.handler.post(task);
            if(listener!=null){
            	listener.onInterstitialClose(false);
            }
        }
    }

    /**
     * WebView 拡張 ChromeClient
     */
    private class ADGWebChromeClient extends WebChromeClient {

        private ADGInterstitialWindow window;

        private ADGWebChromeClient() {
            super();
            this.window = ADGInterstitialWindow.this;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Gives pop-up windows their own WebView with the same client, so their first
            // navigation is handed out by shouldOverrideUrlLoading and the child is then
            // destroyed.
            WebView childView = new WebView(view.getContext());	// 親Viewのコンテキストで子WebViewを作成
            childView.setWebViewClient(this.window.new ADGWebViewClient());	// 親Viewと同じClientをセットする
            WebView.WebViewTransport results = (WebView.WebViewTransport)resultMsg.obj;
            results.setWebView(childView);
            resultMsg.sendToTarget();
            boolean isEnabled = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            // On API 19 the result is forced to true.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {	// kitkat(API 19)の場合は常にtrue
                isEnabled = true;
            }
            return isEnabled;
        }

        @SuppressLint("NewApi")
		@Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("ADG", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            return true;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whenever the page asks for more database quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    }

    /**
     * WebView 拡張 Webviewclient
     */
    private class ADGWebViewClient extends WebViewClient {

        private ADGInterstitialWindow window;

        private ADGWebViewClient() {
            super();
            this.window = ADGInterstitialWindow.this;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = null;
            if (URLUtil.isValidUrl(url)) {
                if (url.equals("http://adc.example/sp/privacy/index.html") || url.equals("http://optout.example/optout/")) {
                    i = new Intent(this.window.context, ADGClickWebView.class);
                    i.putExtra("url", url);
                    this.window.context.startActivity(i);
                    view.stopLoading();
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.window.context.startActivity(i);
                    view.stopLoading();
                }

                // Child views made in onCreateWindow are destroyed after handing off their URL,
                // while the main ad view is kept.
                if (!view.equals(this.window.webView)) {
                    view.destroy();
                }
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            boolean notFound = false;
            if(title != null) {
                // A "404" anywhere in the title counts as not found. Only the main ad view
                // triggers a retry, so pages in child views are ignored.
                int index = title.indexOf("404");
                if(index != -1) {
                    notFound = true;
                }
            }
            if(notFound) {
                if (view.equals(this.window.webView)) {
                    retryOrFail("not found");
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Clears the loaded flag for any view, but only errors in the main ad view lead to a
            // retry.
            this.window.loadStatus = 0;
            if (view.equals(this.window.webView)) {
                retryOrFail("Code:" + errorCode + "  description:"+description);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Cancels the load whenever a certificate error occurs, so such a page never shows.
            handler.cancel();
            return;
        }
    }

}
