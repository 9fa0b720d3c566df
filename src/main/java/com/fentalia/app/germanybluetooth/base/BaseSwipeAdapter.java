/*
 * Leaves row creation and binding to subclasses and adds one step between them. Each SwipeLayout
 * is tagged with the position it shows, so a recycled row is closed only when it moves to a
 * different position.
 */
package com.fentalia.app.germanybluetooth.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentalia.app.germanybluetooth.widget.swip.SwipeLayout;

/**
 * Adapter for rows that hold a SwipeLayout. New rows come from generateView; every row, new or
 * recycled, is then bound with fillValues.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /**
     * Id of the row's SwipeLayout; it is also the key of the tag holding the position the row
     * shows, so it must be an id of the app's resources.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, View convertView, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // generateView is called only when there is no recycled row, so it always receives a
            // null convertView.
            row = generateView(position, convertView, parent);
        }
        int swipeId = getSwipeLayoutResourceId(position);
        // Every row must contain a SwipeLayout under this id.
        SwipeLayout swipe = (SwipeLayout) row.findViewById(swipeId);
        // A recycled row that showed another position must not keep that row's menu open;
        // rebinding the same position (after notifyDataSetChanged) leaves it as it is.
        Object shownPosition = swipe.getTag(swipeId);
        if (shownPosition != null && (Integer) shownPosition != position) {
            swipe.close();
        }
        swipe.setTag(swipeId, position);
        // Binding comes after the tag is set, so fillValues sees the swipe state already settled
        // for this position.
        fillValues(position, row);
        return row;
    }
}
