/*
 * A LinearLayout that holds only Logo views: every addView overload passes the child to the parent
 * only when it is a Logo. Any other view is dropped with no error, and so is null, since
 * instanceof is false for null.
 */
package com.socdm.d.adgeneration.interstitial.templates.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.interstitial.templates.parts.Logo;

public class LogoLayout extends LinearLayout {

    public LogoLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        // Each overload repeats this check, so a non-Logo view cannot get in through any of the
        // five signatures.
        if (child instanceof Logo) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof Logo) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (child instanceof Logo) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child instanceof Logo) {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof Logo) {
            super.addView(child, index, params);
        }
    }

}
