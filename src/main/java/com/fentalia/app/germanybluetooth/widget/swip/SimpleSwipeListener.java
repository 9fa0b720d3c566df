/*
 * SwipeLayout calls onOpen or onClose only when its open state flips, once per registered listener
 * in the order they were added.
 */
package com.fentalia.app.germanybluetooth.widget.swip;

/**
 * Open and close callbacks of a SwipeLayout. Both do nothing, so a subclass overrides only the
 * ones it needs.
 */
public class SimpleSwipeListener {

    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
