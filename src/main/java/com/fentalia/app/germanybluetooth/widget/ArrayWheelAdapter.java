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
        return items == null ? 0 : items.length;
    }

    /**
     * Null for an index outside the array, "" for a null item.
     */
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
