/*
 * Backs a WheelView with a fixed array. The wheel asks for the count and for the text at an index,
 * and the index is applied to the array as it is.
 */
package com.fentalia.app.germanybluetooth.widget;

import android.content.Context;

/**
 * Rows of a WheelView taken from an array; each row shows its item's toString().
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    /**
     * Plain text rows need nothing from the context.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index].toString();
    }
}
