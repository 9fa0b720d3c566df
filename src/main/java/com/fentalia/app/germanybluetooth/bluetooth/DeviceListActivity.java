/*
 * Scans for nearby Bluetooth devices and lets the user add each listed one to a room. Once
 * Bluetooth and location are enabled, the service loads the stored room-to-devices map. Its
 * GET_ALL_ROOM_AND_DEVICE reply clears the list and starts scanning. Scan results are filtered by
 * signal strength, name and target room, and reach the list through ADD_DEVICE_TO_LIST messages. A
 * tap adds the device either to the room passed in the intent or to one picked in a dialog, and
 * each addition updates the local map so room limits stay current. Added devices are returned to
 * the caller in finish().
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.DeviceListAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.base.SelectOrAddRoomDialogFragment;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.DialogUtils;
import utils.MyToastUtil;

public class DeviceListActivity extends BleActivity {

    /**
     * Minimum signal strength in dBm for listing. For example, -55 passes and -70 is dropped,
     * except in the Progmatic room, where strength is ignored.
     */
    private static final int RSSI = -60;
    private DeviceListAdapter mDevicesListAdapter = null;
    /**
     * Devices added in this session. finish() returns them, and handleDeviceFound uses them to
     * keep added Progmatic devices from reappearing.
     */
    private ArrayList<BluetoothDevice> newAddedBleDevices = new ArrayList<BluetoothDevice>();
    /**
     * Room name to stored devices, set from the GET_ALL_ROOM_AND_DEVICE reply and null before it.
     * Limit checks, the room picker and addDeviceToRoomMap all read it, so they rely on that reply
     * having been handled.
     */
    private HashMap<String, ArrayList<DataBaseBean>> allDevicesMap;
    /**
     * Room passed by the caller in the EXAR_DATA extra. Null or empty sends taps to the room
     * picker instead.
     */
    private String targetRoom;
    /**
     * Last tapped device. The reused dialog listener reads it at confirm time, so it always acts
     * on the latest tap.
     */
    private BluetoothDevice currentSelectedDevice;
    private SelectOrAddRoomDialogFragment dialog;
    /**
     * Becomes true with the first listed device, so the loading dialog is dismissed only once from
     * that path.
     */
    private boolean hasScanAvailableDevice = false;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_device_list);

        ListView deviceListLV = (ListView) findViewById(R.id.device_list_lv);
        mDevicesListAdapter = new DeviceListAdapter(this);
        deviceListLV.setAdapter(mDevicesListAdapter);
        deviceListLV.setOnItemClickListener(this);
        targetRoom = (String) getIntent().getSerializableExtra("EXAR_DATA");

    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.device_list));
        setActionBarLeft(R.mipmap.left_back);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // The reply is handled in handleMessage, which then starts scanning, so scanning always
        // follows loading of the stored rooms.
        bleService.getAllRoomAndDevices(uiHandler, GET_ALL_ROOM_AND_DEVICE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BluetoothDevice device = mDevicesListAdapter.getDevice(position);
        currentSelectedDevice = device;
        // With no preset room, the picker opens unless it is already added, so the same fragment
        // is not shown twice.
        if (TextUtils.isEmpty(targetRoom)) {
            if (dialog == null || !dialog.isAdded()) {
                showSelectRoomDialog();
            }
        } else {
            // 判断当前房间内的设备数量是否已经达到上限
            if (weatherDeviceInRoomReachMax(targetRoom)) {
                showUpperLimitMsg();
            } else {
                final String msg = getString(R.string.weather_add_device_to_special_room);
                DialogUtils.confirmDialog(msg, this, new DialogUtils.DialogCallBack() {
                    @Override
                    public void onPositiveButton(Object o) {
                        super.onPositiveButton(o);
                        // The Progmatic room is not written to the database, but the device is
                        // still removed from the list, recorded for the result and counted in the
                        // map.
                        if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
                            bleService.addBleToDataBase(targetRoom, device);
                        }
                        mDevicesListAdapter.deleteItem(device);
                        mDevicesListAdapter.notifyDataSetChanged();
                        newAddedBleDevices.add(device);
                        MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.add_to_special_room_success));
                        addDeviceToRoomMap(targetRoom);
                    }

                    @Override
                    public void onNegativeButton(Object o) {
                        super.onNegativeButton(o);
                    }
                });
            }

        }
    }

    /**
     * Appends a bean named after currentSelectedDevice to the room's list. A room not yet in the
     * map gets a new list. Later limit checks then see the new count.
     */
    private void addDeviceToRoomMap(String targetRoom) {
        ArrayList<DataBaseBean> list = allDevicesMap.get(targetRoom);
        if (list == null) {
            list = new ArrayList<>();
            allDevicesMap.put(targetRoom, list);
        }
        DataBaseBean data = new DataBaseBean(currentSelectedDevice.getName());
        list.add(data);
    }

    /**
     * Returns true when the room is full: 6 devices on API 21 and above, 2 below. A room missing
     * from the map counts as empty. For example, on API 23 a room with 5 devices gives false and
     * one with 6 gives true; on API 19 a room with 2 gives true.
     */
    protected boolean weatherDeviceInRoomReachMax(String targetRoom) {
        boolean reachMax = true;
        ArrayList<DataBaseBean> dataBaseBeen = allDevicesMap.get(targetRoom);
        if (Build.VERSION.SDK_INT >= 21) {
            // 对于comet设备数量不能超过6个
            if (dataBaseBeen == null || dataBaseBeen.size() < 6) {
                reachMax = false;
            }
        } else {
            // 对于comet设备数量不能超过2个
            if (dataBaseBeen == null || dataBaseBeen.size() < 2) {
                reachMax = false;
            }
        }

        return reachMax;
    }

    /**
     * Creates the picker and its listener only once. The room list is rebuilt on every call.
     */
    private void showSelectRoomDialog() {
        if (dialog == null) {
            dialog = new SelectOrAddRoomDialogFragment();
            dialog.setDialogClickListener(new SelectOrAddRoomDialogFragment.OnDialogClicked() {
                @Override
                public void onConfirmClicked(String name, boolean isNew) {
                    // A new name that already exists in the map is refused and the dialog stays
                    // open. An existing room, or a new unique name, receives the device in the
                    // database, the result list and the map.
                    if (isNew && allDevicesMap.get(name) != null) {
                        // 如果是房间表已经存在
                        MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.room_already_exist));
                    } else {
                        dialog.dismiss();
                        // 往数据库里写入设备
                        bleService.addBleToDataBase(name, currentSelectedDevice);
                        newAddedBleDevices.add(currentSelectedDevice);
                        mDevicesListAdapter.deleteItem(currentSelectedDevice);
                        mDevicesListAdapter.notifyDataSetChanged();
                        MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.add_to_special_room_success));
                        addDeviceToRoomMap(name);
                    }
                }
            });
        }
        // 只显示没有达到上线的房间
        ArrayList<String> availableRooms = new ArrayList<String>();
        // Offers only rooms already in the map that are below their limit, rechecked on each show
        // so rooms filled since the last show drop out.
        for (Map.Entry<String, ArrayList<DataBaseBean>> entry : allDevicesMap.entrySet()) {
            String key = entry.getKey();
            if (!weatherDeviceInRoomReachMax(key)) {
                availableRooms.add(key);
            }
        }
        dialog.setList(availableRooms);

        if (!dialog.isAdded()) {
            dialog.show(getFragmentManager(), getString(R.string.select_or_add_new_room));
        }
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int i) {
        if (device == null) {
            return;
        }
        // A weak signal is dropped unless the target is the Progmatic room, which accepts any
        // strength.
        if (i >= RSSI || TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
            handleDeviceFound(device, i);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void uiDeviceFound(List<ScanResult> results) {
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            if (result.getDevice() == null) {
                continue;
            }
            if (result.getRssi() >= RSSI || TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
                handleDeviceFound(result.getDevice(), result.getRssi());
            }
        }

    }

    /**
     * Skips devices already in the adapter, then branches on the name. Devices named as Progmatic
     * are listed only for the Progmatic room, and only if neither mRoom nor this session already
     * holds them. Every other device is passed to the service with ADD_DEVICE_TO_LIST as the reply
     * code, and only outside the Progmatic room.
     */
    private void handleDeviceFound(BluetoothDevice device, int rssi) {
        if (mDevicesListAdapter.contains(device)) {
            return;
        }
        super.uiDeviceFound(device, rssi); // 调用父类方法
        // 只显示Progmatic设备
        if (TextUtils.equals(device.getName(), getString(R.string.NAL_progmatic_blue))) {
            if (TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
                // 只显示app中没有的progmatic设备
                if (mRoom.getDeviceBean(device.getAddress()) == null && !newAddedBleDevices.contains(device)) {
                    LogUtils.d("add device");
                    // Sent as a message, so every list addition goes through handleMessage.
                    uiHandler.obtainMessage(ADD_DEVICE_TO_LIST, device).sendToTarget();
                }
            }
        } else { // Comet设备只显示没有添加到任何房间里面的
            if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
                bleService.ifDeviceNotInAnyRoomAddToShow(device, uiHandler, ADD_DEVICE_TO_LIST);
            }
        }
    }

    @Override
    protected void startScanning() {
        super.startScanning();
        // Outside the Progmatic room, a long toast two seconds after scanning starts asks the user
        // to hold the phone close to the device.
        if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyToastUtil.showToastLong(DeviceListActivity.this, R.string.hold_phone_close_to_Bluetooth);
                }
            }, 2000);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case ADD_DEVICE_TO_LIST:
                if (msg.obj instanceof BluetoothDevice) {
                    mDevicesListAdapter.addDevice((BluetoothDevice) (msg.obj)); //添加BluetoothDevice至列表
                    mDevicesListAdapter.notifyDataSetChanged();
                    // The first listed device ends the loading dialog; later devices skip this.
                    if (!hasScanAvailableDevice) {
                        hasScanAvailableDevice = true;
                        dismissLoadingDialog();
                    }
                }
                break;
            case SCANNING_HAS_STOP:
                dismissLoadingDialog();
                break;
            case GET_ALL_ROOM_AND_DEVICE: // 手机本地已储存的设备
                // The map is replaced only when the reply is a HashMap, but the list is cleared
                // and scanning restarted in either case.
                if (msg.obj instanceof HashMap) {
                    allDevicesMap = (HashMap<String, ArrayList<DataBaseBean>>) msg.obj;
                    LogUtils.d(allDevicesMap);
                }
                mDevicesListAdapter.clearList(); //清除列表
                startScanning();
                break;

            default:
                super.handleMessage(msg);
                break;

        }
    }

    @Override
    public void finish() {
        // Puts newAddedBleDevices into the launching intent under a string-resource key and
        // returns it with RESULT_OK, so the caller receives the added devices however the screen
        // is closed.
        Intent intent = getIntent();
        intent.putExtra(getString(R.string.new_add_ble_devices), newAddedBleDevices);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    @PermissionGrant(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationSuccess() {
        super.requestCoarseLocationSuccess();
    }

    @Override
    @PermissionDenied(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationFailed() {
        super.requestCoarseLocationFailed();
    }
}
