/*
 * A ViewPager that decides during each drag whether its parent may take the gesture, so horizontal
 * swipes page it and vertical drags reach the enclosing container.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 列表头里的轮播图：横向滑动时不让外面的列表抢走手势，竖向滑动仍交给列表。
 */
public class DecoratorViewPager extends ViewPager {

    private float downX;
    private float downY;

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Compares total horizontal and vertical travel since the finger went down, e.g. dx 30
            // against dy 10 keeps the parent from intercepting, and a later mostly vertical
            // position lets it intercept again.
            getParent().requestDisallowInterceptTouchEvent(Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY));
        }
        return super.dispatchTouchEvent(ev);
    }
}
