/*
 * Lists room names for a selection dialog and checks at most one row. notifyData replaces both the
 * list and the selected index, and getView marks a row checked only when its position equals that
 * index.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomDialogAdapter extends BaseAdapter {
    private List<String> list = new ArrayList<>();
    /**
     * The default of -1 matches no position, so no row is checked until notifyData supplies an
     * index.
     */
    private int selectedPosition = -1;
    private LayoutInflater layoutInflater;

    public SelectRoomDialogAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void notifyData(List<String> list, int selectedPosition) {
        this.list = list;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        // Returns null for a null list, although getCount then reports zero rows and this is not
        // called.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_select_room_dialog, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // The checked state is recalculated on every bind, so a recycled checkbox never keeps the
        // state of its previous row.
        initializeViews(getItem(position), this.selectedPosition == position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(String roomName, boolean checked, ViewHolder holder) {
        holder.roomTv.setText(roomName);
        holder.checkedCb.setChecked(checked);
    }

    protected class ViewHolder {
        protected TextView roomTv;
        protected CheckBox checkedCb;

        public ViewHolder(View view) {
            roomTv = (TextView) view.findViewById(R.id.room_tv);
            checkedCb = (CheckBox) view.findViewById(R.id.selected_cb);
            // The row layout contains an input for a new room name, and this adapter always hides
            // it.
            view.findViewById(R.id.new_room_et).setVisibility(View.GONE);
        }
    }
}
