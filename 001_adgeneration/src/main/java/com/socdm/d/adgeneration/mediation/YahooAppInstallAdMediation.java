/*
 * Loads an app-install ad as HTML into a WebView. loadProcess sets up the WebView and builds a
 * query from the ad unit id, advertising id, opt-out flag, optional IP address and URL-encoded
 * user agent. It then starts an asynchronous HTTP request. A non-empty response is rendered, the
 * WebView is added to the inherited layout and the listener is told an ad arrived; an empty body
 * or an error reports failure. Taps on links and requests for new windows are handed to an outside
 * viewer through ACTION_VIEW intents, and finishProcess tears the WebView down.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.HttpUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.utils.NetworkUtils;
import com.socdm.d.adgeneration.utils.StringUtils;

public class YahooAppInstallAdMediation extends ADGNativeInterfaceChild {

    private String adId;
    private Boolean adOptOut;

    private HttpURLConnectionTask requestTask = null;
    private WebView webView = null;
    /**
     * Holds the short-lived WebView made for a new-window request, until its first page starts
     * loading.
     */
    WebView popupWebView;

    @Override
    public boolean loadProcess() {
        webView = new WebView(context);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Passing true also clears cached disk files, so each load fetches fresh content.
        webView.clearCache(true);
        // Turning on multiple-window support is what makes onCreateWindow below fire for
        // window.open or target=_blank links.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Only API level 16 exactly switches to software rendering; other levels keep the default
        // layer type.
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the ad is reported as an opened URL and sent outside;
                // returning true stops this WebView from loading it itself.
                listener.onOpenUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work even when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 新規ウィンドウで開かれたURLは外部ブラウザで開き、ポップアップ用WebViewは破棄する
                popupWebView = new WebView(context);
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The popup is only a relay: the first URL it starts loading goes to an
                        // outside viewer, then the popup is stopped, detached and destroyed, so it
                        // never shows.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        popupWebView.stopLoading();
                        popupWebView.setWebViewClient(null);
                        popupWebView.setWebChromeClient(null);
                        popupWebView.destroy();
                        popupWebView = null;
                    }
                });

                // The transport binds the new window to popupWebView, and sendToTarget hands it
                // back so loading begins; returning true confirms that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        adOptOut = AdIDUtils.getAdOptOut();
        adId = AdIDUtils.getAdID();
        String baseUrl = "https://mobileappads.yahoo.co.jp/applipromotion/v1/AdService";

        StringBuilder param = new StringBuilder();
        StringUtils.extendRequestParam(param, "spotId", adUnitId);
        StringUtils.extendRequestParam(param, "ifa", adId);
        // adOptOut is a boxed Boolean and is unboxed here to choose ON or OFF.
        StringUtils.extendRequestParam(param, "ifaOptOut", adOptOut ? "ON" : "OFF");
        String ipAddress = NetworkUtils.getIPAddress(context);
        // The ip parameter is left out entirely when no address is found.
        if(ipAddress != null){
            StringUtils.extendRequestParam(param, "ip", ipAddress);
        }
        String userAgent = HttpUtils.getUserAgent(context);
        // Of all the parameters, only the user agent is passed through urlEncode here.
        StringUtils.extendRequestParam(param, "userAgent", StringUtils.urlEncode(userAgent));

        requestTask = new HttpURLConnectionTask(baseUrl + param.toString(), new AsyncTaskListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A null or empty body counts as no ad being available.
                    if(result == null || "".equals(result)) {
                        listener.onFailedToReceiveAd();
                    }
                    else {
                        // An empty base URL is used, and the HTML is decoded as UTF-8.
                        webView.loadDataWithBaseURL("", (String)result, "text/html", "utf-8", null);
                        layout.addView(webView, new FrameLayout.LayoutParams(width, height));
                        listener.onReceiveAd();
                    }
                } catch (NullPointerException e) {
                    LogUtils.w("adView has already been released.");
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onFailedToReceiveAd();
            }
        });
        // The request runs asynchronously, so returning true means only that the request was
        // started, not that an ad was received.
        AsyncTaskUtils.execute(requestTask);

        return true;
    }

    @Override
    public void startProcess() {

    }

    @Override
    public void stopProcess() {

    }

    @Override
    public void finishProcess() {
        try {
            webView.stopLoading();
            layout.removeView(webView);
            webView.destroy();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // webView is cleared even if teardown threw, which sends a late onSuccess down the
        // NullPointerException path above.
        webView = null;
    }

}
