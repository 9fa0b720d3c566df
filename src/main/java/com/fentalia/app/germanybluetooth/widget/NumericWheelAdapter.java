/*
 * Builds every label once, up front, and hands the strings to ArrayWheelAdapter, so the wheel only
 * ever indexes an array.
 */
package com.fentalia.app.germanybluetooth.widget;

import android.content.Context;

/**
 * Rows minValue..maxValue, each formatted with format, e.g. "%02d" shows 7 as "07". Item i is the
 * value minValue + i.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, formatValues(minValue, maxValue, format));
    }

    private static String[] formatValues(int minValue, int maxValue, String format) {
        // Both ends are included: 0..23 gives 24 items, and max equal to min gives one.
        String[] values = new String[maxValue - minValue + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(format, minValue + i);
        }
        return values;
    }
}
