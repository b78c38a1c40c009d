/*
 * The contract a wheel reads: item count and each item's text.
 */
package com.bravavan.haha.wheeltime.adapter;

/**
 * 滚轮的数据：项数和每一项的文字。
 */
public interface WheelViewAdapter {

    int getItemsCount();

    String getItemText(int index);
}
