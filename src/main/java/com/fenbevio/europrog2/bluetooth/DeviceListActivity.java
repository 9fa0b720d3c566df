/*
 * Lists nearby Bluetooth LE devices so the user can place one in a room. loadDeviceData asks for
 * the room data, and its 111 reply in handleMessage stores the room-to-devices map, clears the
 * list and starts an LE scan. Each device the scanner reports through onUiDeviceFound is filtered
 * and, if accepted, comes back as a 108 message that handleMessage appends to the adapter. A tap
 * either adds the device to the room passed in the intent or opens a room picker limited to rooms
 * holding fewer than 6 devices. Devices added here are collected and handed back as the activity
 * result in finish.
 */
package com.fenbevio.europrog2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentalia.app.germanybluetooth.R;

import adapter.ActionRunnable;
import adapter.DeviceAdapter;

import base.BaseBleActivity;
import base.RoomSelectDialog;

import entity.DeviceEntry;

import callback.AckTimeoutTask;

import h.ShowIfNotInRoomTask;

import scan.BleScanner;

import support.AddDeviceToRoomTask;
import support.DataLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import registry.ServiceRegistry;

import androidx.core.content.ContextCompat;

import util.UiHelper;

import listener.ScanResultListener;

public class DeviceListActivity extends BaseBleActivity implements ScanResultListener {

    /**
     * Room name from the "EXAR_DATA" extra; when it is empty, taps open the room picker instead of
     * adding directly.
     */
    public String roomName;
    public RoomSelectDialog roomSelectDialog;
    public BleScanner bleScanner;
    /**
     * Maps a room name to the list of that room's devices and is set by the 111 reply; onItemClick
     * reads it, so it is null until that reply has arrived.
     */
    public HashMap roomDevices;
    public DeviceAdapter deviceAdapter = null;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set by onItemClick before addSelectedDeviceToRoom reads its name.
     */
    public BluetoothDevice selectedDevice;
    /**
     * Devices added during this screen; keeps them out of later scan results and is returned by
     * finish.
     */
    public final ArrayList addedDevices = new ArrayList();
    public boolean hasFoundDevice = false;

    @Override
    public final void setupViews() {
        setTitleRes(R.string.device_list);
        setLeftIconRes(R.mipmap.left_back);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 108:
                // A 108 message carries a found device; contains() skips one already listed, and
                // the list is created on first use.
                if ((msg.obj instanceof BluetoothDevice)) {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    if (deviceAdapter.devices == null) {
                        deviceAdapter.devices = new ArrayList();
                    }
                    if (device == null || !deviceAdapter.devices.contains(device)) {
                        deviceAdapter.devices.add(device);
                    }
                    deviceAdapter.notifyDataSetChanged();
                    if (!hasFoundDevice) {
                        hasFoundDevice = true;
                    }
                }
                break;

            // A 111 message carries the room map; the list is emptied first so the fresh scan
            // rebuilds it.
            case 111:
                if (msg.obj instanceof HashMap) {
                    roomDevices = (HashMap) msg.obj;
                }
                if (deviceAdapter.devices != null) {
                    deviceAdapter.devices.clear();
                }
                startScanning2();
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Acts as a toggle: a running scan is stopped, otherwise a new scan starts with this activity
     * as the scanner's listener, so results reach onUiDeviceFound.
     */
    public final void startScanning2() {
        Log.i("DeviceListActivity", "kk startScanning()");
        if (!bleScanner.scanning) {
            runOnUiThread(new ActionRunnable(27, this));
            Log.i("BleScanner", "kk startScanning()");
            if (bleScanner.scanning) {
                Log.i("BleScanner", "kk startScanning() scanningstatus: " + bleScanner.scanning);
            } else {
                bleScanner.progressDialog.show();
                // stop the scan again after 8 seconds
                bleScanner.handler.postDelayed(new ActionRunnable(25, bleScanner), 8000L);
                bleScanner.listener = this;
                // The flag is set before startLeScan, so a second call while the scan runs takes
                // the stop branch.
                bleScanner.scanning = true;
                bleScanner.bluetoothAdapter.startLeScan(bleScanner.scanCallback);
            }
        } else {
            bleScanner.stopScan();
        }
    }

    @Override
    public final void findViews() {
        setContentLayout(R.layout.activity_device_list);
        ListView deviceListView = findViewById(R.id.device_list_lv);
        deviceAdapter = new DeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        // Can be null when the extra is absent, and TextUtils.isEmpty in onItemClick treats that
        // like an empty name.
        roomName = (String) getIntent().getSerializableExtra("EXAR_DATA");
        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

        bleScanner = new BleScanner(this);
        ServiceRegistry.register(this);
    }

    @Override
    public final void loadDeviceData() {
        super.loadDeviceData();
        // Database work runs on the service's executor, and the result comes back on dbCallback
        // with code 111.
        dataBaseService.executor.execute(new DataLoadTask(dataBaseService, dbCallback, 111, 2));
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice selectedDev = (BluetoothDevice) deviceAdapter.devices.get(position);
        selectedDevice = selectedDev;
        if (TextUtils.isEmpty(roomName)) {
            // A picker that is already showing absorbs the tap, so repeated taps don't stack
            // dialogs.
            if (roomSelectDialog != null && roomSelectDialog.isAdded()) {
                return;
            }
            // The dialog is created once and reused, keeping the same callback across taps.
            if (roomSelectDialog == null) {
                roomSelectDialog = new RoomSelectDialog();
                roomSelectDialog.callback = new AckTimeoutTask(21, this);
            }
            // only rooms with fewer than 6 devices can take another one
            ArrayList roomList = new ArrayList();
            for (Object entry : roomDevices.entrySet()) {
                String name = (String) ((Map.Entry) entry).getKey();
                ArrayList devList = (ArrayList) roomDevices.get(name);
                if ((devList == null || devList.size() < 6)) {
                    roomList.add(name);
                }
            }
            roomSelectDialog.roomNames = roomList;
            // No eligible room gives -1, so nothing is preselected. For example, room A with 6
            // devices and room B with 2 give the list [B] and index 0.
            roomSelectDialog.selectedIndex = roomList.size() == 0 ? -1 : 0;

            if (!roomSelectDialog.isAdded()) {
                roomSelectDialog.show(getFragmentManager(), getString(R.string.select_or_add_new_room));
            }
        } else {
            ArrayList devList = (ArrayList) roomDevices.get(roomName);
            // The same limit of 6 as in the picker: a room with 6 or more devices refuses the
            // device, and a room with no list yet accepts it.
            if (devList != null && devList.size() >= 6) {
                UiHelper.showToastResId(this, R.string.devices_reached_upper_limit);
            } else {
                // The write runs on the executor while the adapter, the added set and the room map
                // are updated at once, so the screen does not wait for it.
                dataBaseService.executor.execute(new AddDeviceToRoomTask(dataBaseService, roomName, selectedDev, 2));
                deviceAdapter.devices.remove(selectedDev);
                deviceAdapter.notifyDataSetChanged();
                addedDevices.add(selectedDev);
                UiHelper.showToastText(this, getString(R.string.add_to_special_room_success));
                addSelectedDeviceToRoom(roomName);
            }
        }
    }

    /**
     * Mirrors the database write in the local roomDevices map, so later limit checks count the new
     * device without a reload.
     */
    public final void addSelectedDeviceToRoom(String roomName) {
        ArrayList devices = (ArrayList) roomDevices.get(roomName);
        if (devices == null) {
            devices = new ArrayList();
            // The empty list is stored before the permission check, so a room can end up in the
            // map with no entry when that check fails.
            roomDevices.put(roomName, devices);
        }
        DeviceEntry entry;
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31, reading the device name needs BLUETOOTH_CONNECT; any result other than
            // PERMISSION_GRANTED (0) returns without adding an entry.
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0)
                return;
            else {
                String name = selectedDevice.getName();
                entry = new DeviceEntry(name);
            }
        } else {
            String name = selectedDevice.getName();
            entry = new DeviceEntry(name);
        }
        devices.add(entry);
    }

    @Override
    public final void finish() {
        Intent intent = getIntent();
        // The result is always RESULT_OK and carries the list even when nothing was added; the
        // extra key comes from a string resource.
        intent.putExtra(getString(R.string.new_add_ble_devices), addedDevices);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Devices already listed are dropped first. A progmatic-named device is shown only in the
     * progmatic room, only if the registry has no device at its address. Other devices are passed
     * to ShowIfNotInRoomTask with code 108, and only outside that room.
     */
    @Override
    public final void onUiDeviceFound(BluetoothDevice device) {
        Log.i("DeviceListActivity", "kk uiDeviceFound()  " + device.getAddress());
        if (deviceAdapter.devices != null && deviceAdapter.devices.contains(device)) {
            return;
        }
        // Both branches apply the same filter; on API 31 and up a device is dropped when
        // BLUETOOTH_CONNECT is not granted, because getName needs it.
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0)
                return;
            else {
                String devName = device.getName();
                if (TextUtils.equals(devName, getString(R.string.NAL_progmatic_blue))) {
                    if (TextUtils.equals(roomName, getString(R.string.progmatic_room)) && registry.findByAddress(device.getAddress()) == null) {
                        // Skipping devices already added here stops a device from showing up again
                        // after it was placed in the room.
                        if (!addedDevices.contains(device))
                            dbCallback.obtainMessage(108, device).sendToTarget();
                    }
                } else if (!TextUtils.equals(roomName, getString(R.string.progmatic_room))) {
                    dataBaseService.executor.execute(new ShowIfNotInRoomTask(dataBaseService, device, dbCallback, 108, 2));
                }
            }
        } else {
            String devName = device.getName();
            if (TextUtils.equals(devName, getString(R.string.NAL_progmatic_blue))) {
                if (TextUtils.equals(roomName, getString(R.string.progmatic_room)) && registry.findByAddress(device.getAddress()) == null) {
                    if (!addedDevices.contains(device))
                        dbCallback.obtainMessage(108, device).sendToTarget();
                }
            } else if (!TextUtils.equals(roomName, getString(R.string.progmatic_room))) {
                dataBaseService.executor.execute(new ShowIfNotInRoomTask(dataBaseService, device, dbCallback, 108, 2));
            }
        }
    }
}
