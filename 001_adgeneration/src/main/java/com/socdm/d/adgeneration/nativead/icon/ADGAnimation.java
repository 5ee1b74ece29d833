/*
 * Grows or shrinks a view's width over the animation's duration by rewriting its layout width on
 * every frame and asking for a new layout; the height is left alone.
 */
package com.socdm.d.adgeneration.nativead.icon;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ADGAnimation extends Animation {

    private View view;
    private int widthChange, startWidth;

    public ADGAnimation(View view, int widthChange, int startWidth, int duration) {
        this.view = view;
        this.widthChange = widthChange;
        this.startWidth = startWidth;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The width is linear in the interpolated time: start 100 and change 50 give 125 at time
        // 0.5, and a negative change shrinks the view.
        int newWidth = (int) (this.startWidth + widthChange * interpolatedTime);

        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
