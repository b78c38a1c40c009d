/*
 * An ImageView that clips its drawing to the largest circle centred in its bounds, rebuilding the
 * clip path whenever its size changes.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成控件内最大的圆。
 */
public class CircularImage extends ImageView {

    private final Path circle = new Path();

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so the old circle is not kept beside the new one; a 100x60 view gets a
        // circle centred at (50, 30) with radius 30.
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
