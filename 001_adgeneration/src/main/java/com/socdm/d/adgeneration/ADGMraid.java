/*
 * Interprets command names sent from the ad's web content and carries them out against the owning
 * ADG view. processCommand picks a branch by name and reads its arguments from the map last passed
 * to setMraidParameters, usually built by parseParameters from an ampersand-separated query
 * string. Most branches post their view work to adgView.handler and report back to the page by
 * loading javascript that fires events on mraidview. The expanded flag is the only state shared
 * between calls: the expand branch sets it, and resize's posted task reads it and clears it.
 * storePicture downloads and saves the picture on a new thread, then posts a result dialog back
 * through the same handler.
 */
package com.socdm.d.adgeneration;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ADGMraid
{
    /**
     * Owning ad view, which supplies the handler for deferred work, the context used to start
     * activities and read display metrics, the ad web view that receives event scripts, and the
     * optional listener.
     */
    private ADG adgView;
    /**
     * Arguments of the current command, keyed by name with String values; commands read "url" and
     * "h" from it, so it must be set before those commands arrive.
     */
    private HashMap mraidParameters;
    /**
     * True only between an expand without a url and the resize task that fires the 'expanded'
     * event and clears it.
     */
    private boolean expanded = false;

    public ADGMraid(ADG adg) {
        this.adgView = adg;
    }

    public void setMraidParameters(HashMap params){
        this.mraidParameters = params;
    }

    /**
     * Splits on "&" and then on "=", taking the value up to any second "=". For example
     * "url=abc&h=100&flag" yields url→abc, h→100 and flag→"". A repeated key keeps its last value.
     */
    protected static HashMap parseParameters(String paramString) {
        HashMap paramMap = new HashMap();
        String pairs[] = paramString.split("&");

        for (int i = 0; i < pairs.length; i++) {
            String param[] = pairs[i].split("=");
            paramMap.put(param[0], param.length > 1 ? param[1] : "");
        }
        return paramMap;
    }

    /**
     * Returns true when the command name is recognised and false otherwise. For a posted branch,
     * true means the work was scheduled on adgView.handler, not that it is finished.
     */
    protected final Boolean processCommand(final String command, WebView webview){

        Boolean res = false;

        if (command.equals("mraidenabled")) {
            Log.i("ADGMraid","Processing enable Command...");
            res = true;
        }
        else if (command.equals("ready")) {
            Log.i("ADGMraid","Processing mraidready Command...");
            // Deferred to adgView.handler, like the view changes in the later branches, so the
            // script call runs on the handler's thread rather than the caller's.
            adgView.handler.post(new Runnable() {
                    public void run() {
                        adgView.getAdView().loadUrl("javascript:mraidview.fireReadyEvent()");
                    }
            });
            res = true;
        }
        else if (command.equals("service")) {
            Log.i("ADGMraid","Processing Service Command...");
            res = true;
        }
        else if (command.equals("show")) {
            Log.i("ADGMraid","Processing Show Command...");
            adgView.handler.post(new Runnable() {
                    public void run() {
                        // Reports the 'default' state, makes the ad view visible and starts it
                        // again; hide below does the reverse with 'hidden', gone and stop.
                        adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'default' } )");
                        adgView.adgViewVisible();
                        adgView.start();
                    }
            });
            res = true;
        }
        else if (command.equals("hide")) {
            Log.i("ADGMraid","Processing Hide Command...");
            adgView.handler.post(new Runnable() {
                    public void run() {
                        adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'hidden' } )");
                        adgView.adgViewGone();
                        adgView.stop();
                    }
            });
            res = true;
        }
        else if (command.equals("close")) {
            Log.i("ADGMraid","Processing Close Command...");
            adgView.handler.post(new Runnable() {
                    public void run() {

                        // Restores the ad view to its frame size. The width is converted by
                        // toPixels, and the height is scaled like resize by the shorter screen
                        // side over 320. For example, a 50-high frame on a 1080×1920 screen
                        // becomes 50 × 1080/320 = 168 px after truncation.
                        Resources res =adgView.context.getResources();
                        int screenWidth = res.getDisplayMetrics().widthPixels;
                        int screenHeight = res.getDisplayMetrics().heightPixels;
                        int baseWidth = (screenWidth > screenHeight) ? screenHeight : screenWidth;

                        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
                                adgView.toPixels(adgView.adFrameSize.getWidth()), (int)(adgView.adFrameSize.getHeight() * (baseWidth / 320f)));
                        adgView.getAdView().setLayoutParams(param);
                        adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'default' } )");
                        adgView.close();
                    }
            });
            res = true;
        }
        else if (command.equals("expand")) {

            // With a url argument, expand opens the decoded page in the ADGClickWebView activity
            // instead of enlarging the ad view. Without one, it goes to resize with the expanded
            // flag set, so the 'expanded' event fires instead of 'resized'.
            if (mraidParameters.containsKey("url")) {
                adgView.handler.post(new Runnable() {

                    public void run() {
                        try {
                            Log.i("ADGMraid","Processing Expand Command...");
                                String encodedURL = (String) mraidParameters.get("url");
                                String url = URLDecoder.decode(encodedURL, "utf-8");
                                Intent i = new Intent(adgView.context, ADGClickWebView.class);
                                i.putExtra("url", url);

                                if (adgView.listener != null) {
                                    adgView.listener.onInternalBrowserOpen();
                                }

                            // The state event is fired before the browser activity starts; any
                            // decoding failure skips both and only prints a stack trace.
                            adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'expanded' } )");
                            adgView.context.startActivity(i);
                        } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                        }
                    }
                });
                res = true;
            }
            else {
                // Set before calling resize, because the flag is read later inside resize's posted
                // task.
                this.expanded = true;
                res = resize();
            }
        }
        else if (command.equals("resize")) {
            res = resize();
        }
        else if (command.equals("calendar")) {
            Log.i("ADGMraid","Processing Calendar Command...");
            // Calendar only logs and still reports success.
            Log.i("ADGMraid","Adzen Android SDK not support saveEvent...");

            res = true;
        }
        else if (command.equals("open")) {
            Log.i("ADGMraid","Processing Open Command...");
            adgView.handler.post(new Runnable() {

                public void run() {
                    // Any failure, such as a missing url or no activity able to view it, is only
                    // logged by the catches below.
                    String encodeUrl = (String)mraidParameters.get("url");
                    String url = null;
                    try {
                            url = URLDecoder.decode(encodeUrl, "utf-8");

                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri );
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component leaves the choice of handler to the system's
                        // resolution of ACTION_VIEW with the browsable category.
                        intent.setComponent(null);
                        adgView.context.startActivity(intent);

                    } catch (UnsupportedEncodingException e) {
                        Log.i("ADGMraid","UnsupportedEncodingException:processMadOpenCommand");
                    } catch (Exception e){
                        Log.i("ADGMraid","UnExpectedException:processMadOpenCommand");
                    }
                }
            });

            res = true;
        }
        else if (command.equals("playVideo")) {
            res = playVideo();
        }
        else if (command.equals("request")) {
            Log.i("ADGMraid","Processing Request Command...");
            res = true;
        }
        else if (command.equals("storePicture")) {
            Log.i("ADGMraid","Processing Picture Command...");

            // The url is read here, before the thread starts, so later changes to mraidParameters
            // do not affect this save.
            final String encodeUrl = (String)mraidParameters.get("url");
            // Downloading and writing the file run on a new thread; only the dialog is posted back
            // through the handler.
            new Thread(new Runnable() {
                public void run() {
                    Bitmap bitmap = downloadBitmap(encodeUrl);
                    // A failed download returns null, and compressing a null bitmap throws inside
                    // saveBitmap's catch, so the user then sees the failure message.
                    final boolean result = saveBitmap(bitmap);
                    adgView.handler.post(new Runnable() {
                        public void run() {
                            String message = null;
                            // Chooses the success or failure text by the save result; the dialog
                            // has a single OK button and cannot be cancelled with back.
                            if(result){
                                message = "画像を保存しました";
                            }else{
                                message = "画像の保存に失敗しました";
                            }

                            //アラート表示
                            AlertDialog.Builder alertDlg = new AlertDialog.Builder(adgView.context);
                            alertDlg.setTitle("");
                            alertDlg.setMessage(message);
                            alertDlg.setCancelable(false);
                            alertDlg.setPositiveButton(
                                    "OK",
                                    null);
                            alertDlg.create();
                            alertDlg.show();
                        }
                    });
                }
            }).start();
            res = true;
        }

        // Runs for every command, recognised or not, on the calling thread and before any posted
        // work has run.
        webview.loadUrl("javascript:mraidview.nativeCallComplete();");
        return res;
    }

    /**
     * Always returns true, because the resize itself happens later on the handler. Only the "h"
     * argument sets a size; the width always fills the parent.
     */
    private Boolean resize(){

        Log.i("ADGMraid","Processing Resize Command...");
        adgView.handler.post(new Runnable() {
            public void run() {
                float height=0;
                for(Map.Entry entry : (Set<Map.Entry>) mraidParameters.entrySet()) {
                    String key = (String)entry.getKey();
                    if("w".equals(key)) {
                    }
                    else if("h".equals(key)) {
                        // A missing "h" leaves height at 0, so the view is laid out with zero
                        // height.
                        height = Float.valueOf((String)mraidParameters.get(key));
                    }
                }

                // scale the requested height from a 320-wide base to the shorter screen side
                Resources res =adgView.context.getResources();
                int screenWidth = res.getDisplayMetrics().widthPixels;
                int screenHeight = res.getDisplayMetrics().heightPixels;
                int baseWidth = (screenWidth > screenHeight) ? screenHeight : screenWidth;

                // For example, h=250 on a 1080×1920 screen gives baseWidth 1080 and a height of
                // 250 × 3.375 = 843 px after truncation.
                ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.FILL_PARENT, (int)(height * (baseWidth / 320f)));
                adgView.getAdView().setLayoutParams(param);
                // The flag chooses which event the page hears, and it is cleared so a later plain
                // resize reports 'resized'.
                if (expanded) {
                    adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'expanded' } )");
                    expanded = false;
                }
                else {
                    adgView.getAdView().loadUrl("javascript:mraidview.fireChangeEvent( { state: 'resized' } )");
                }
                // Stops ad rotation once the view has been resized or expanded.
                adgView.adRotateStop();
            }
        });
        return true;
    }

    /**
     * Returns true even when decoding or starting the activity fails; failures are only logged.
     * The decoded address reaches ADGVideoView in the "movieUrl" extra.
     */
    private Boolean playVideo(){

        Log.i("ADGMraid","Processing PlayVideo Command...");
        try{

            String encodedURL =(String)mraidParameters.get("url");
            String movieUrl = URLDecoder.decode(encodedURL, "utf-8");

            Intent i = new Intent(adgView.context, ADGVideoView.class);

            i.putExtra("movieUrl", movieUrl);
            if (adgView.listener != null) {
                adgView.listener.onVideoPlayerStart();
            } //This method is executed before the video starts.
            adgView.context.startActivity(i);
        }
        catch (Exception e){
            Log.e("Error","processPlayVideoCommand:" + e.toString());
        }

        return true;
    }

    /**
     * Returns the decoded image of the resource at the decoded url, or null on an I/O error.
     * BitmapFactory also yields null when the data is not an image. The connection is disconnected
     * on every path through finally.
     */
    private static Bitmap downloadBitmap(String encodeUrl) {
        HttpURLConnection conn = null;
        try {
            String url = URLDecoder.decode(encodeUrl, "utf-8");
            URL myFileUrl = new URL(url);

            conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();

            return bmp;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns true only if the JPEG was written and its MediaStore row inserted without any
     * exception.
     */
    private boolean saveBitmap(Bitmap bitmap){

        boolean res = true;
        FileOutputStream fileOutputStream = null;
        try{
            File path = Environment.getExternalStorageDirectory();
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
            String dateStr = dateFormat.format(date);
            // The file goes in the external storage root and is named by the current time to the
            // second, in yyyyMMdd_HHmmss form.
            File file = new File(path,dateStr + ".jpg");
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 keeps the most JPEG detail. The stream is closed here so the file is
            // complete before it is registered.
            bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            //ギャラリーに登録
            ContentResolver contentResolver = adgView.context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(ImageColumns.DATA, file.getAbsolutePath());
            values.put(ImageColumns.TITLE, file.getName());
            values.put(ImageColumns.DISPLAY_NAME, file.getName());
            // Registering the absolute path makes the picture appear in the MediaStore images
            // table that gallery apps read.
            contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (Exception e){
            Log.e("Error","saveBitmap:" + e.toString());
            res = false;
        }
        finally {
            // Closes the stream again on every path, which matters when compress or the first
            // close threw. A second close of an already closed stream only reaches the empty
            // catch.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return res;

    }
}
