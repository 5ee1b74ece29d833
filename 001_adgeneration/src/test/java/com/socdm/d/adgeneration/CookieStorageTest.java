/*
 * Tests SOStorage, which copies the "uid" cookie of the ad server URL into default
 * SharedPreferences under "ADGSOStorage". It stores a JSON object whose values have the form
 * value<,>expiry. save stores uid but not other cookies, keeps a value that has not expired, and
 * replaces one that has. sync writes the stored uid back into the WebView as a cookie.
 */
package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.socdm.d.adgeneration.utils.CookieUtils;
import com.socdm.d.adgeneration.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CookieStorageTest {

    private static final String URL = ADG.AD_SERVER_URL;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CookieUtils.init(context);
    }

    /**
     * Defaults to "{}" so that an empty store parses to an empty object.
     */
    private JSONObject stored() throws Exception {
        return new JSONObject(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ADGSOStorage", "{}"));
    }

    @Test
    public void aSavedValueIsKeptUntilItsExpiryThenReplaced() throws Exception {
        CookieManager.getInstance().setCookie(URL, "uid=first");
        CookieManager.getInstance().setCookie(URL, "other=x");
        new SOStorage(context).save(URL);
        // Splitting on "<,>" gives the value and an expiry in the DateUtils cookie format, which
        // must lie in the future.
        String[] saved = stored().getString("uid").split("<,>");
        assertEquals("first", saved[0]);
        assertFalse(DateUtils.isPast(saved[1]));
        assertFalse(stored().has("other"));

        CookieManager.getInstance().setCookie(URL, "uid=second");
        new SOStorage(context).save(URL);
        // A new cookie value does not replace "first" while its expiry is still ahead.
        assertTrue(stored().getString("uid").startsWith("first<,>"));

        // Rewriting the store with an expiry at epoch 0 makes isPast true, so the next save takes
        // "second" and a fresh expiry.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ADGSOStorage",
                "{\"uid\":\"first<,>" + DateUtils.formatDate(new Date(0)) + "\"}").commit();
        new SOStorage(context).save(URL);
        saved = stored().getString("uid").split("<,>");
        assertEquals("second", saved[0]);
        assertFalse(DateUtils.isPast(saved[1]));
    }

    @Test
    public void aCookieWithoutAValueDoesNotStopTheSave() throws Exception {
        // A cookie with no "=" comes before uid and must not stop uid from being saved.
        CookieManager.getInstance().setCookie(URL, "flag");
        CookieManager.getInstance().setCookie(URL, "uid=first");
        new SOStorage(context).save(URL);
        assertTrue(stored().getString("uid").startsWith("first<,>"));
    }

    @Test
    public void syncSetsTheStoredValueAsACookie() {
        // The stored uid has an empty expiry part, yet sync must still set uid=kept. other is in
        // the store but must not be written back.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ADGSOStorage", "{\"uid\":\"kept<,>\",\"other\":\"y\"}").commit();
        new SOStorage(context).sync(URL);
        String cookie = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookie, cookie.contains("uid=kept"));
        assertFalse(cookie, cookie.contains("other"));
    }
}
