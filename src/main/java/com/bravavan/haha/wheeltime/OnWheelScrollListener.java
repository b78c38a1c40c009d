/*
 * Callbacks a WheelView sends when a touch starts scrolling it and when it settles on an item.
 */
package com.bravavan.haha.wheeltime;

/**
 * 滚轮开始滚动和停在某一项时的回调。
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
