/*
 * Supplies a wheel with the whole numbers from min to max inclusive, each rendered through a
 * String.format pattern and followed by an optional label; the three-argument constructor uses the
 * plain "%d" pattern.
 */
package com.bravavan.haha.wheeltime.adapter;

import android.content.Context;

/**
 * 从 min 到 max 的数字，可带格式（如 "%02d"）和单位（如 "年"）。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private int min;
    private int max;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, "%d");
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: min 1 and max 12 give 12 items.
        return max - min + 1;
    }

    @Override
    public String getItemText(int index) {
        // The index is an offset from min: with min 2000, format "%d" and label "年", index 5 gives
        // "2005年".
        return String.format(format, min + index) + label;
    }
}
