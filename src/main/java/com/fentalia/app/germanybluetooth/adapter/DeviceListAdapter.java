/*
 * Keeps the scanned BluetoothDevice objects in arrival order and binds each one to a two-line
 * platform row. addDevice and deleteItem change only the list, and the list view redraws only when
 * notifyDataSetChanged is called. clearList makes that call itself; after the other changes the
 * caller has to make it.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Scanned Bluetooth devices, one row each: the name on the first line, the address on the second.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * The list is in insertion order, so rows stay where they first appeared, and a position
     * indexes this list directly.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private LayoutInflater layoutInflater;

    public DeviceListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void deleteItem(BluetoothDevice device) {
        // Removes the first equal entry, if there is one; nothing is redrawn until the caller
        // notifies.
        devices.remove(device);
    }

    public boolean contains(BluetoothDevice device) {
        return devices.contains(device);
    }

    /** A device already in the list is not added again. */
    public void addDevice(BluetoothDevice device) {
        // Matching uses BluetoothDevice.equals, which compares addresses, so a device that is
        // scanned twice keeps a single row.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /** Callers do not notify after clearing, so the list view is told here. */
    public void clearList() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_2 supplies the text1 and text2 views found below; a recycled row
            // keeps those views and only has its texts replaced.
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = getItem(position);
        TextView nameTv = (TextView) convertView.findViewById(android.R.id.text1);
        TextView addressTv = (TextView) convertView.findViewById(android.R.id.text2);
        nameTv.setText(device.getName());
        addressTv.setText(device.getAddress());
        return convertView;
    }
}
