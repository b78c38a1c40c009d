/*
 * A View that draws adapter items as a vertical wheel, with the current item centred on a
 * highlight band, and lets the user drag or fling it. Dragging and the post-release animation both
 * move it through scrollBy, which turns a pixel offset into changes of currentItem and keeps the
 * remainder within half a row. After release, run is posted each frame: it plays the fling from a
 * Scroller, then animates the leftover offset to zero, then clears scrolling and notifies
 * listeners. Listeners hear one start per gesture and one finish when the wheel settles.
 */
package com.bravavan.haha.wheeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.bravavan.haha.R;
import com.bravavan.haha.wheeltime.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动或甩动，松手后停在离中间最近的一项，中间一项就是当前项。
 */
public class WheelView extends View implements Runnable {

    private WheelViewAdapter adapter;
    /**
     * When true, indices wrap around the item count in both drawing and scrolling.
     */
    private boolean cyclic;
    /**
     * Rows the measured height asks for; drawing centres them on the current item.
     */
    private int visibleItems = 5;
    private int currentItem;
    /** 各项相对自己位置向下移了多少像素，在 -itemHeight/2 到 itemHeight/2 之间 */
    private int offset;
    /**
     * Row height in pixels, 36dp at the screen density.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * Scroller Y already applied, so each frame passes only the new distance to scrollBy.
     */
    private int lastScrollerY;
    /**
     * True from the first touch until run reports the wheel settled, so a touch during the
     * animation does not report a second start.
     */
    private boolean scrolling;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // Re-applies the current index so it is clamped to the new adapter's range; setCurrentItem
        // reads the adapter, so one must be set before it is called.
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Clamps to 0..count-1, e.g. 12 with 10 items becomes 9; with no items the upper bound is
        // -1 and the result is 0.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers; height asks for visibleItems rows, e.g. 5 rows of
        // 36dp.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int centerY = getHeight() / 2;
        paint.setColor(getResources().getColor(R.color.background));
        // One row high band centred vertically behind the current item.
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // Baseline that centres text on centerY, shifted by offset while the wheel is between
        // items.
        float baseline = centerY + offset - (paint.descent() + paint.ascent()) / 2;
        // Draws one extra row past each edge so items sliding in are already visible; with 5
        // visible items i runs from -3 to 3, and nothing is drawn with no items.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1 && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo maps negatives into range, e.g. -1 with 10 items gives 9.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(getResources().getColor(i == 0 ? R.color.three : R.color.nine));
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false with no items, so the touch is not taken.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling or snap so the finger takes over from the current
                // position.
                removeCallbacks(this);
                scroller.forceFinished(true);
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                // lastY advances by the whole-pixel part only, so fractions are not lost over many
                // small moves.
                lastY += dy;
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; the fling runs on a virtual Y starting at 0 with
                // wide bounds, and run feeds its progress to scrollBy.
                velocityTracker.computeCurrentVelocity(1000);
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // Released each gesture; the next touch obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                postOnAnimation(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 把各项下移 dy 像素，移过半项就换当前项。
     */
    private void scrollBy(int dy) {
        int count = adapter.getItemsCount();
        offset += dy;
        // Rounds to the nearest whole row, e.g. offset 40 with itemHeight 72 gives shift 1, so
        // currentItem drops by one and offset becomes -32, within half a row.
        int shift = Math.round((float) offset / itemHeight);
        currentItem -= shift;
        offset -= shift * itemHeight;
        if (cyclic) {
            currentItem = (currentItem % count + count) % count;
        } else if (currentItem < 0 || currentItem >= count) {
            currentItem = currentItem < 0 ? 0 : count - 1;
            offset = 0;
        }
        invalidate();
    }

    /**
     * 松手后的动画：先按甩动的速度滚，停下后再对齐到最近的一项，对齐了就通知滚动结束。
     */
    @Override
    public void run() {
        // While the fling runs, apply only the Y change since the last frame.
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrY() - lastScrollerY);
            lastScrollerY = scroller.getCurrY();
            postOnAnimation(this);
        } else if (offset != 0) {
            lastScrollerY = 0;
            // After the fling, animate -offset over 200 ms so the centred item lines up exactly;
            // this repeats until offset is 0.
            scroller.startScroll(0, 0, 0, -offset, 200);
            postOnAnimation(this);
        } else {
            // Settled: clearing the flag lets the next touch report a new start.
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
