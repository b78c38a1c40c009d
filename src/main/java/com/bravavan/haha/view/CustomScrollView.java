/*
 * A ScrollView that, after each scroll change, tells one registered listener whether it is at the
 * top, at the bottom or in between; with no listener it just scrolls.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告滚到顶、滚到底和滚在中间的ScrollView。
 */
public class CustomScrollView extends ScrollView {

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolled();

        void onScrolledToTop();
    }

    private ISmartScrollChangedListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // Top is tested first, so content no taller than the view reports top, not bottom.
        if (t <= 0) {
            listener.onScrolledToTop();
        } else if (t + getHeight() >= getChildAt(0).getHeight()) {
            listener.onScrolledToBottom();
        } else {
            listener.onScrolled();
        }
    }
}
