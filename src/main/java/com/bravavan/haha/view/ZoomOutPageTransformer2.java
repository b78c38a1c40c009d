/*
 * A page transformer that shrinks and fades pages as they move off centre, down to 85% size and
 * half opacity, and hides pages more than one page away.
 */
package com.bravavan.haha.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时离开的页缩小变淡。
 */
public class ZoomOutPageTransformer2 implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(0);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float margin = view.getWidth() * (1 - scale) / 2;
        // Shifts the shrunk page back toward the centre by half the width it lost.
        view.setTranslationX(position < 0 ? margin : -margin);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1, e.g. position 0.1 gives scale 0.9 and
        // alpha about 0.67.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
