/*
 * A Scroller that swaps the duration passed to the five-argument startScroll for a shared static
 * value, installed into a given ViewPager by reflection on its private mScroller field.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 让ViewPager翻页用固定的时长：setmDuration 设时长，setViewPagerSpeed 换掉ViewPager自己的Scroller。
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Static, so a setmDuration call changes the page animation of every pager already using this
     * scroller.
     */
    private static int mDuration = 250;

    private FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public static void setmDuration(int duration) {
        mDuration = duration;
    }

    public static void setViewPagerSpeed(ViewPager viewPager) {
        // Any reflection failure, such as the field not existing, is printed and the pager keeps
        // its own scroller.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new FixedSpeedScroller(viewPager.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
