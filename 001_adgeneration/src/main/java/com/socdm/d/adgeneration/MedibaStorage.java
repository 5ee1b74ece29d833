package com.socdm.d.adgeneration;

import android.content.Context;

/**
 * Keeps the cookies of the partner ad server's domain (see CookieUtils.setCookie).
 */
class MedibaStorage extends CookieStorage {

    public MedibaStorage(Context c) {
        super(c);
    }

    @Override
    void initialize() {
        prefKey = "ADGMedibaStorage";
        expiryDays.put("uid", 30);
    }
}
