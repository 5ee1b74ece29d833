package com.socdm.d.adgeneration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class ADGClickWebView extends Activity {
  private WebView webView;
  private String url;

  @SuppressLint("InlinedApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    url = intent.getStringExtra("url");

    LinearLayout layout = new LinearLayout(this);
    webView = new WebView(this);
    webView.setWebViewClient(new ADGWebViewClient());
    WebSettings settings = webView.getSettings();
    settings.setUseWideViewPort(false);
    settings.setJavaScriptEnabled(true); // allow javascript
    settings.setBuiltInZoomControls(true); // add zoom control

    settings.setSupportZoom(true);
    // Writes false into the settings object's private mBuiltInZoomControls field by reflection;
    // the inline note says this hides the zoom control. If the field is missing or not writable,
    // the catch falls back to the public setter and turns built-in zoom off.
    try {
      Field mBuiltInZoomControls = settings.getClass().getDeclaredField(
          "mBuiltInZoomControls");
      mBuiltInZoomControls.setAccessible(true);
      mBuiltInZoomControls.set(settings, false); // hide zoom control
    } catch (Exception e) {
      e.printStackTrace();
      settings.setBuiltInZoomControls(false);
    }

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    layout.addView(webView, params);
    setContentView(layout);

    webView.loadUrl(url);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    // The URL is saved before finish, and because finish runs on every pause, the activity never
    // comes back from a pause, so onResume only runs at the first start.
    SOStorage so = new SOStorage(getBaseContext());
    MedibaStorage mb = new MedibaStorage(getBaseContext());
    so.save(url);
    mb.save(url);
    finish();
    super.onPause();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only a back key-down with history left is consumed. Key-up events, other keys and back with
    // empty history take the default path, which closes the activity.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (webView.canGoBack()) {
          webView.goBack();
          return true;
        } else {
          return super.dispatchKeyEvent(event);
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  private class ADGWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      super.shouldOverrideUrlLoading(view, url);
      // Returning true keeps the WebView from loading the market link itself, while false lets
      // every other URL, including a null one, load in place. NEW_TASK is set because the start
      // goes through the view's context.
      if (url != null && url.startsWith("market://")) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }
}
