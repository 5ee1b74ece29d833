package com.socdm.d.adgeneration;

import android.content.Context;

/**
 * Keeps the cookies of the library's own ad server.
 */
class SOStorage extends CookieStorage {

    public SOStorage(Context c) {
        super(c);
    }

    @Override
    void initialize() {
        prefKey = "ADGSOStorage";
        expiryDays.put("uid", 30);
    }
}
