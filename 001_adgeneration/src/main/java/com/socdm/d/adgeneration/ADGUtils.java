/*
 * Groups static helpers used by the ad code: network state, window geometry, the advertising ID,
 * JSON conversion, cookie-style dates and WebView cookies. Only AdID keeps state. Its
 * initAdIdThread fills adId and adOptOut on a background thread and then sets finished, and
 * checkProcess polls that flag for a short, bounded time before calling the listener. The JSON and
 * cookie helpers work together: cookie2json reads a cookie header through Cookies, splits it with
 * cookieToMap and wraps the map in a JSONObject. Cookies.init must run first, since setCookie and
 * stopSync use the CookieSyncManager instance it creates.
 */
package com.socdm.d.adgeneration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共通ユーティリティ
 */

public class ADGUtils{
    static class Networks{
        /**
         * True only when there is an active network that reports itself connected; having no
         * active network counts as disconnected.
         */
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager cnmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cnmgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
            return false;
        }
    }

    static class Displays {
        /** 描画エリアサイズ取得 */
        public static Point getClientSize(Context context)
        {
            // Casts the context to Activity, so callers must pass an Activity. The width comes
            // from the window's visible frame and the height from the whole display. For example,
            // a visible frame from x 0 to 1080 on a 1920-high display gives (1080, 1920).
            Point point = new Point();
            Rect rect = new Rect();

            Window window = ((Activity) context).getWindow();
            View view = window.getDecorView();

            view.getWindowVisibleDisplayFrame(rect);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Before API 13 only Display.getHeight is used; later versions call getSize, which
            // fills both fields, but x is replaced below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

                point.y = display.getHeight();
            }
            else {
                display.getSize(point);
            }
            point.set(rect.right - rect.left, point.y);

            return point;
        }

        /** 描画エリア左上取得 */
        public static Point getClientOrigin(Context context){

            // Returns the top-left corner of the visible frame, for example (0, 75) when a
            // 75-pixel status bar covers the top.
            Point point = new Point();
            Rect rect = new Rect();

            Window window = ((Activity) context).getWindow();
            View view = window.getDecorView();

            view.getWindowVisibleDisplayFrame(rect);
            point.set(rect.left, rect.top);

            return point;
        }
    }

    static class AdID{
        /**
         * Defaults mean no ID and tracking limited; reset restores them when the library or Play
         * services are unavailable.
         */
        private static String adId = "";
        private static boolean adOptOut = true;
        /**
         * Set when initialisation ends on any path, including each failure; checkProcess and
         * isFinished read it.
         */
        private static boolean finished = false;
        /**
         * False only when the AdvertisingIdClient class is absent from the app.
         */
        private static boolean googlePsSet = true;
        private static void reset() {
            adId = "";
            adOptOut = true;
        }
        /**
         * Checks that the advertising ID library is present and that Play services are available,
         * then fetches the ID on a new thread, because getAdvertisingIdInfo must not be called on
         * the main thread.
         */
        public static void initAdIdThread(final Context context){
            try{
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            }
            catch(ClassNotFoundException cnfe){
                finished = true;
                googlePsSet = false;
                reset();
                return;
            }

            int gps = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

            // When Play services are missing or unusable, initialisation finishes at once with the
            // defaults and leaves googlePsSet true.
            if(gps != ConnectionResult.SUCCESS){
                finished = true;
                reset();
                return;
            }

            Thread thread = new Thread(new Runnable() {
                public final void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // An empty ID keeps the previous value, while the opt-out flag always
                        // takes the reported limit-ad-tracking setting.
                        if (adInfo.getId().length() > 0)
                            adId = adInfo.getId();
                        adOptOut = adInfo.isLimitAdTrackingEnabled();
                    }
                    catch (NoClassDefFoundError error){
                        traceFromException(error);
                    }
                    catch(IOException ioe){
                        traceFromException(ioe);
                    }
                    catch(GooglePlayServicesRepairableException gpsre){
                        traceFromException(gpsre);
                    }
                    catch (GooglePlayServicesNotAvailableException gpsnae){
                        traceFromException(gpsnae);
                    }
                    finally{
                        // Set in finally so the wait in checkProcess ends even after one of the
                        // caught failures.
                        finished = true;
                    }
                }
            });

            thread.start();
        }

        public static boolean getGooglePSSet(){
            return googlePsSet;
        }

        /**
         * Calls finishProcess at once when the context is not an Activity. Otherwise it waits on
         * the UI thread, checking finished up to 10 times 10 ms apart (about 100 ms, blocking that
         * thread). It then calls finishProcess whether or not the ID arrived. A null listener does
         * nothing.
         */
        public static void checkProcess(Context context, final ProcessListener listener){
            if(listener != null){
                if(!(context instanceof Activity)){
                    listener.finishProcess();
                    return;
                }

                ((Activity)context).runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        try{
                            final int limit = 10;
                            int count = 0;
                            while(count ++ < limit){
                                if(finished)
                                    break;
                                Thread.sleep(10);
                            }
                        }
                        catch(InterruptedException ie){
                            traceFromException(ie);
                        }
                        finally{
                            // Kept in finally so the listener is also called after an interrupt.
                            listener.finishProcess();
                        }
                    }

                });
            }
        }

        public static void traceFromException(Throwable throwable){
            Log.d("ADGAdIDUtils", Log.getStackTraceString(throwable));
        }

        public static boolean isFinished(){
            return finished;
        }

        public static String getAdID(){
            return adId;
        }

        public static boolean getAdOptOut(){
            return adOptOut;
        }

        public static interface ProcessListener extends EventListener{
            public void finishProcess();
        }

    }

    static class Jsons{
        /**
         * Skips null or empty keys. putOpt also ignores a null value, leaving the object unchanged
         * in that case. Returns parent for chaining.
         */
        public static JSONObject put(JSONObject parent, String key, String value){
            try {
                if(key != null && key.length() > 0){
                    parent.putOpt(key, value);
                }
            }catch(JSONException e){
                ADGLogger.i("ADGJsonUtils","put:JsonPutError");
            }
            return parent;
        }

        /**
         * Null and unparsable text both return null after a log line, so callers must check the
         * result.
         */
        public static JSONObject str2json(String param) {
            try{
                if(param == null) throw new JSONException("String is null");
                return new JSONObject(param);
            }catch(JSONException e){
                ADGLogger.i("ADGJsonUtils","str2Json:JsonParseError");
                return null;
            }
        }

        public static String json2str(JSONObject json) {
            // A null object becomes the empty object text "{}".
            return (json != null) ? json.toString() : "{}";
        }

        /**
         * Each cookie visible to adgUrl becomes a string member; having no cookies gives an empty
         * object.
         */
        public static JSONObject cookie2json(String adgUrl) {
            String cookie = Cookies.getCookie(adgUrl);
            Map<String, String> map = Cookies.cookieToMap(cookie);
            try{
                return new JSONObject(map);
            }catch(NullPointerException e){
                ADGLogger.i("ADGJsonUtils","cookie2Json:JsonParseError");
                return null;
            }
        }

        public static String json2cookie(JSONObject json) {
            return json2str(json);
        }
    }

    static class Dates{
        /** 日付加算 */
        public static Date addDates(Integer addDays) {

            // Zero days returns null, which formatDate turns into "" and setCookie then writes
            // without expires. Other values, negative ones included, shift the current time by
            // that many days.
            if (addDays == 0)
                return null;

            Calendar cl = Calendar.getInstance();
            cl.add(Calendar.DATE, addDays);

            return cl.getTime();
        }
        /** 文字列から日付変換 */
        public static Date parseDate(String param) {
            // Uses the cookie expires format in the US locale and GMT, so day and month names and
            // the zone match the cookie text. Null, empty or unparsable input returns null.
            final String dateFormat = "EEE, dd-MMM-yyyy HH:mm:ss Z";
            final String TIME_ZONE_GMT = "GMT";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_GMT));

            try{
                return (param != null && param.length() > 0) ?
                        simpleDateFormat.parse(param): null;
            }catch(ParseException e){
                ADGLogger.i("ADGDateUtils","parseDate:ParseException");
                return null;
            }
        }
        /** 日時から文字列変換 */
        public static String formatDate(Date date) {

            final String dateFormat = "EEE, dd-MMM-yyyy HH:mm:ss Z";
            final String TIME_ZONE_GMT = "GMT";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_GMT));

            return (date != null) ?
                    simpleDateFormat.format(date): "";
        }

        /**
         * Null counts as past, so isPast(String) treats empty or unparsable text as already
         * expired.
         */
        public static boolean isPast(Date date){
            if(date != null){
                if(date.getTime() < new Date().getTime())
                    return true;
                else
                    return false;
            }
            else{
                return true;
            }
        }
        public static boolean isPast(String value){
            return isPast(parseDate(value));
        }
    }

    static class Cookies{
        /**
         * Must run before setCookie or stopSync, which use the CookieSyncManager created here; it
         * also drops expired cookies.
         */
        public static void init(Context context){
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeExpiredCookie();
        }
        public static String getCookie(String adgUrl){
            CookieManager manager = CookieManager.getInstance();
            return manager.getCookie(adgUrl);
        }

        public static void setCookie(String adgUrl, String key, String value, String date){
            // A null or empty key writes nothing.
            if(key == null || key.length() <= 0) return;

            CookieManager manager = CookieManager.getInstance();

            // Default domain, replaced when adgUrl contains either of the two hosts checked below;
            // the first match wins.
            String domain = "api-test.ad-platform.example";

            if (adgUrl.contains("d.ads.example")){
                domain = "d.ads.example";
            }
            else if(adgUrl.contains(".ad-network.example")){
                domain = ".ad-network.example";
            }

            // Builds a "key=value; domain=…; path=/;" line with "expires=…;" appended only when a
            // date is given; without a date the cookie carries no expiry.
            String cookie = key + "=" + value + ";" +
                            " domain=" + domain + ";" +
                            " path=/;" +
                            ((date != null && date.length() > 0) ? "expires=" + date + ";" : "");
            manager.setCookie(adgUrl, cookie);
            // Asks CookieSyncManager to sync now instead of waiting for its periodic sync.
            CookieSyncManager.getInstance().sync();
        }

        /**
         * Splits a Cookie header into a name→value map. Limit -1 keeps empty pieces, limit 2 keeps
         * "=" inside values, and empty names are dropped. For example "a=1; b=x=y; c" gives a→1,
         * b→x=y and c→"". Null or empty input gives an empty map.
         */
        public static Map cookieToMap(String cookie){
            Map<String, String> map = new HashMap<String, String>();
            if(cookie != null && cookie.length() > 0){
                for (String pair : cookie.split(";", -1)) {
                    String[] nameAndValue = pair.trim().split("=", 2);
                    if (nameAndValue[0].length() > 0)
                        map.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
                }
            }

            return map;
        }

        public static void stopSync(){
            CookieSyncManager.getInstance().stopSync();
        }
    }
}
