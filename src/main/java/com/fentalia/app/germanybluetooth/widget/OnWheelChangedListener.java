/*
 * Receives item indexes, old then new; WheelView calls it only when the index really changes, so
 * the two always differ.
 */
package com.fentalia.app.germanybluetooth.widget;

/**
 * Called by a WheelView each time its current item changes, while turning as well as from
 * setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
