/*
 * Shows one row per DeviceDetailsBean, reading showName, coblVersion and rfblVersion from each.
 * The caller hands in the whole list through setList. Rows reuse the platform two-line layout,
 * with the name on top and the versions below.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;

import java.util.ArrayList;

/**
 * Devices waiting for a firmware update: the shown name, then the host (COBL) and RF (RFBL)
 * versions.
 */
public class VersionUpdateAdapter extends BaseAdapter {
    private ArrayList<DeviceDetailsBean> list = new ArrayList<DeviceDetailsBean>();
    private LayoutInflater layoutInflater;

    public VersionUpdateAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /** A null list empties the adapter. The caller does not notify, so this does. */
    public void setList(ArrayList<DeviceDetailsBean> list) {
        // The caller's list is kept, not copied, so later changes to it appear after a notify.
        this.list = list == null ? new ArrayList<DeviceDetailsBean>() : list;
        notifyDataSetChanged();
    }

    public void removeItem(DeviceDetailsBean device) {
        // Removes the first equal bean; unlike setList it does not notify, so the caller has to.
        list.remove(device);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceDetailsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DeviceDetailsBean device = getItem(position);
        TextView nameTv = (TextView) convertView.findViewById(android.R.id.text1);
        TextView versionTv = (TextView) convertView.findViewById(android.R.id.text2);
        nameTv.setText(device.showName);
        // An unknown version shows as "-"
        String cobl = device.coblVersion == null ? "-" : device.coblVersion;
        String rfbl = device.rfblVersion == null ? "-" : device.rfblVersion;
        // For coblVersion "1.2" and a null rfblVersion, the second line reads "1.2 / -".
        versionTv.setText(cobl + " / " + rfbl);
        return convertView;
    }
}
