/*
 * Builds its Logo views once in the constructor and returns one by the index held in designType.
 * get returns the same instance for the same index on every call, and null when the index is out
 * of range.
 */
package com.socdm.d.adgeneration.interstitial.templates.partsfactory;

import android.content.Context;

import com.socdm.d.adgeneration.interstitial.templates.parts.LGImageView;
import com.socdm.d.adgeneration.interstitial.templates.parts.Logo;

import java.util.ArrayList;
import java.util.List;

public class LogoFactory {

    private int designType = 999;

    private Context context;

    private List<Logo> logos;

    public int getDesignType() {
        return designType;
    }

    public void setDesignType(int designType) {
        this.designType = designType;
    }

    public LogoFactory(Context context) {

        this.context = context;

        logos = new ArrayList<>();

        logos.add(
                new LGImageView(this.context, 76, 15,
                "adg_interstitial_logo_001.png"));

    }

    public Logo get() {
        try {
            // The list holds only index 0, so the default of 999, or any negative value, yields
            // null.
            return logos.get(designType);
        } catch(IndexOutOfBoundsException e) {
            return null;
        }
    }

}
