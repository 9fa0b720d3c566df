/*
 * Screen that edits one device's PROGtime schedule over BLE and can copy it to the room's other
 * available devices. Once Bluetooth and location are ready, it reads the flag characteristic ef59
 * and the seven switch-point characteristics ef52 to ef58. handleMessage then refreshes the
 * toggles and the list from the room's shared progtimeValues. User edits change progtimeValues and
 * queue writes, with waitWriteComplete set to the number of writes started. A successful write to
 * the current device is followed by an ef61 write. Success on another device marks a sync, which
 * writes ef61 to the others when the loading dialog is dismissed with nothing pending.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.ProgtimeSwitchPointAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.ProgtimeChars;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeFlag;
import com.fentalia.app.germanybluetooth.bleBluetooth.GermanyUuids;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class ProgTimeActivity extends BleActivity {

    private ListView progtimeLV;
    private ToggleButton childLockToggle;
    private ToggleButton heatingToggle;
    private ToggleButton individualToggle;
    private ToggleButton manualToggle;
    private ToggleButton deviceOnToggle;
    private Button synchronismBtn;

    private ProgtimeSwitchPointAdapter adapter = null;

    private DeviceDetailsBean currentDevice = null;

    /**
     * Same object as mRoom.progtimeValues, so edits here change the room's copy; the adapter is
     * built from it.
     */
    public ProgtimeChars progtimeValues;

    /**
     * Set when a write to a device other than the current one succeeds. It is consumed once in
     * DISMISS_LOADING_DIALOG to start the ef61 round.
     */
    private boolean isInSynchronism;
    /**
     * Number of switch-point values received. The UI refresh waits until it reaches seven.
     */
    private int hasReceivedSwitchPoint;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.progtime_activity);

        progtimeLV = (ListView) findViewById(R.id.progtime_lv);
        childLockToggle = (ToggleButton) findViewById(R.id.toggle_child_lock_progtime);
        heatingToggle = (ToggleButton) findViewById(R.id.toggle_heating_progtime);
        individualToggle = (ToggleButton) findViewById(R.id.toggle_individual_progtime);
        synchronismBtn = (Button) findViewById(R.id.synchronism_btn);
        manualToggle = (ToggleButton) findViewById(R.id.toggle_manual_progtime);
        deviceOnToggle = (ToggleButton) findViewById(R.id.toggle_device_on);
    }

    @Override
    protected void loadData() {
        super.loadData();
        progtimeValues = mRoom.progtimeValues;
        // The index comes from the "INTEGER_DATA" extra and defaults to 0, the first PROGtime
        // device of the room.
        currentDevice = mRoom.getProgtimeBlueList().get(getIntent().getIntExtra
                ("INTEGER_DATA", 0));
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.PROGtime));
        setActionBarLeft(R.mipmap.left_back);
        setActionBarRightText(getString(R.string.finish));   //完成
        rightTV.setTextColor(getResources().getColor(R.color.white));
        doHiddenRightAction();

        // The adapter gets changeListener, so an edit to a single switch point comes back to
        // onSwitchPointChanged, which writes that characteristic.
        adapter = new ProgtimeSwitchPointAdapter(this, progtimeValues, changeListener);
        progtimeLV.setAdapter(adapter);

        // Click listeners, unlike checked-change listeners, do not fire on setChecked, so the
        // refreshes in handleMessage start no writes.
        childLockToggle.setOnClickListener(this);
        heatingToggle.setOnClickListener(this);
        individualToggle.setOnClickListener(this);
        manualToggle.setOnClickListener(this);
        deviceOnToggle.setOnClickListener(this);
        synchronismBtn.setOnClickListener(this);
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        disconnectConnect();
    }

    /**
     *  关闭界面并发送 "finish" 广播
     */
    private void disconnectConnect() {
        // After closing, an Intent with action "finish" is broadcast to any receiver registered
        // for it.
        finish();
        Intent intent = new Intent();
        intent.setAction("finish");
        sendBroadcast(intent);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // Resetting before the reads keeps an earlier partial count from triggering the refresh
        // too soon.
        hasReceivedSwitchPoint = 0;//先读条progtime-flag条件,并初期化参数.
        // ef59 is read first, then ef52 to ef58 in order. handleMessage handles their values under
        // UI_NEW_VALUE_FOR_CHARACTERISTIC.
        bleService.readCharacteristic(currentDevice, "47e9ef59-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef52-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef53-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef54-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef55-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef56-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef57-47e9-11e4-8939-164230d1df67");
        bleService.readCharacteristic(currentDevice, "47e9ef58-47e9-11e4-8939-164230d1df67");
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        // Null arguments, or a gatt whose device is not in this room, skip everything, including
        // the base handling.
        if (mRoom != null && gatt != null && ch != null && mRoom.weatherDeviceBelongTheRoom
                (gatt.getDevice().getAddress())) {
            // ef61 writes are excluded, so an ef61 completion never queues another ef61 write or
            // marks a sync.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && !TextUtils.equals(ch.getUuid().toString().toLowerCase(),
                    "47e9ef61-47e9-11e4-8939-164230d1df67")) {
                // 当前设备写完后写入 ef61, 其它设备的写入完成则标记为同步中
                if (TextUtils.equals(gatt.getDevice().getAddress(),
                        currentDevice.getAddress())) {
                    // Example: toggling child lock writes ef59 to the current device. Its success
                    // queues ef61 here; a success on another device sets isInSynchronism instead.
                    bleService.writeCharacteristicWithDelay("47e9ef61-47e9-11e4-8939-164230d1df67");
                } else {
                    isInSynchronism = true;
                }
            }
            super.uiWriteComplete(gatt, ch, status);
        }
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice device, boolean
            isConnected) {
        DeviceDetailsBean deviceInMember = mRoom.getProgtimeBlueList().get(0);
        if (deviceInMember != null) {
            if (!isConnected) {
                // Any disconnect clears the pending count, provided the room's first PROGtime
                // device is not null; which device disconnected is not checked.
                waitWriteComplete = 0;
            }
        }
        super.uiDeviceConnectionStatusChanged(gatt, device, isConnected);
    }

    //有接受到消息的话就进到这个里面.
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_LOADING_DIALOG: {
                dismissLoadingDialog();
                // Acts only when no writes are pending and a sync write succeeded. Example: a sync
                // to two other devices sets the count to 16. Once that is back to zero and the
                // dialog is dismissed, ef61 goes to both and the count becomes 2.
                if (waitWriteComplete <= 0) {
                    if (isInSynchronism) {
                        // Cleared before writing. ef61 completions do not set it again, so the
                        // round runs once per sync.
                        isInSynchronism = false;
                        ArrayList<DeviceDetailsBean> deviceList = mRoom
                                .getAvailableDevices(mRoom.getProgtimeBlueList());
                        // The current device is removed, so only the other available devices of
                        // the room get ef61.
                        deviceList.remove(currentDevice);
                        waitWriteComplete = deviceList.size();
                        for (DeviceDetailsBean device : deviceList) {
                            bleService.writeCharacteristic(device, "47e9ef61-47e9-11e4-8939-164230d1df67");
                        }
                    }
                }
            }
            break;
            case WRITE_CHARACTERISTIC: {
                if (msg.obj instanceof String) {
                    String readChar = (String) msg.obj;
                    // Type 1 goes to the base handling, type 2 is written to the current device,
                    // and any other type is ignored. A non-String msg.obj is ignored too.
                    int deviceType = GermanyUuids.getDeviceTypeFromChar(readChar);
                    switch (deviceType) {
                        case 1: {
                            super.handleMessage(msg);
                            break;
                        }
                        case 2: {
                            bleService.writeCharacteristic(currentDevice, readChar);
                            break;
                        }
                    }
                }
            }
            break;
            case UI_NEW_VALUE_FOR_CHARACTERISTIC: {
                String characteristic = (String) msg.obj;
                switch (characteristic) {
                    case "47e9ef59-47e9-11e4-8939-164230d1df67": {
                        ProgtimeFlag flag = progtimeValues.flags;
                        // Only the low two bits count. Example: mode 0x05 & 0x03 = 0x01 shows
                        // manual; mode 2 does not. Outside manual, the device-on toggle is cleared
                        // and made unclickable.
                        int mode = flag.mode & 0x03;
                        if (mode == 0x01) {
                            manualToggle.setChecked(true);
                            deviceOnToggle.setChecked(progtimeValues.flags.setOnInManual);
                            deviceOnToggle.setClickable(true);
                        } else {
                            manualToggle.setChecked(false);
                            deviceOnToggle.setChecked(false);
                            deviceOnToggle.setClickable(false);
                        }
                        childLockToggle.setChecked(flag.childProof);
                    }
                    break;
                    case "47e9ef52-47e9-11e4-8939-164230d1df67":
                    case "47e9ef53-47e9-11e4-8939-164230d1df67":
                    case "47e9ef54-47e9-11e4-8939-164230d1df67":
                    case "47e9ef55-47e9-11e4-8939-164230d1df67":
                    case "47e9ef56-47e9-11e4-8939-164230d1df67":
                    case "47e9ef57-47e9-11e4-8939-164230d1df67":
                    case "47e9ef58-47e9-11e4-8939-164230d1df67": {
                        // 七个开关点都收到后再刷新界面
                        hasReceivedSwitchPoint++;
                        if (hasReceivedSwitchPoint >= 7) {
                            if (progtimeValues.weatherIs4PeriodsPerDay()) {
                                heatingToggle.setChecked(true);
                            } else {
                                heatingToggle.setChecked(false);
                            }
                            boolean isIndividualMode = progtimeValues.isIndividualMode();
                            individualToggle.setChecked(isIndividualMode);
                            // The adapter learns the individual mode before it redraws.
                            adapter.setHandleOnInvalidatedHeat(isIndividualMode);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
            break;
            default: {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * view.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toggle_manual_progtime: {
                if (manualToggle.isChecked()) {
                    // Manual writes mode 1 and off writes mode 2, matching the 0x01 check applied
                    // on read. The device-on toggle shows the stored setOnInManual.
                    progtimeValues.flags.mode = 1;
                    deviceOnToggle.setChecked(progtimeValues.flags.setOnInManual);
                    deviceOnToggle.setClickable(true);
                } else {
                    progtimeValues.flags.mode = 2;
                    deviceOnToggle.setChecked(false);
                    deviceOnToggle.setClickable(false);
                }
                // The manual, device-on and child-lock toggles all write the same ef59
                // characteristic.
                bleService.writeCharacteristicWithDelay("47e9ef59-47e9-11e4-8939-164230d1df67");
            }
            break;
            case R.id.toggle_device_on: {
                progtimeValues.flags.setOnInManual = deviceOnToggle.isChecked();
                bleService.writeCharacteristicWithDelay("47e9ef59-47e9-11e4-8939-164230d1df67");
            }
            break;
            case R.id.toggle_child_lock_progtime: {
                progtimeValues.flags.childProof = childLockToggle.isChecked();
                bleService.writeCharacteristicWithDelay("47e9ef59-47e9-11e4-8939-164230d1df67");
            }
            break;
            case R.id.toggle_heating_progtime: {
                // Switching the period layout changes the values behind all seven switch points,
                // so all seven are written and the count is set to match.
                progtimeValues.on4HeatingPeriodsPerDayChanged(heatingToggle.isChecked());
                adapter.notifyDataSetChanged();
                waitWriteComplete = 7;
                bleService.writeCharacteristicWithDelay("47e9ef52-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef53-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef54-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef55-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef56-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef57-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ef58-47e9-11e4-8939-164230d1df67");
            }
            break;
            case R.id.toggle_individual_progtime: {
                // Turning individual off writes five characteristics (ef53, ef54, ef55, ef56,
                // ef58; not ef57), matching the count of 5. Turning it on writes nothing and only
                // changes how the adapter shows rows.
                if (!individualToggle.isChecked()) {
                    progtimeValues.onIndividualHeatChanged(false);
                    waitWriteComplete = 5;
                    bleService.writeCharacteristicWithDelay("47e9ef53-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ef54-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ef55-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ef56-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ef58-47e9-11e4-8939-164230d1df67");
                }
                adapter.setHandleOnInvalidatedHeat(individualToggle.isChecked());
                adapter.notifyDataSetChanged();
            }
            break;
            case R.id.synchronism_btn: {
                ArrayList<DeviceDetailsBean> deviceList = mRoom
                        .getAvailableDevices(mRoom.getProgtimeBlueList());
                deviceList.remove(currentDevice);
                // Eight characteristics per other device. Example: three available devices minus
                // the current one leaves two, so 16 writes are expected.
                waitWriteComplete = 8 * deviceList.size();
                for (DeviceDetailsBean device : deviceList) {
                    bleService.writeCharacteristic(device, "47e9ef59-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef52-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef53-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef54-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef55-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef56-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef57-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristic(device, "47e9ef58-47e9-11e4-8939-164230d1df67");
                }
            }
            break;
        }
    }

    /**
     * The permission annotations route the library's grant and denial results for
     * ACCESS_COARSE_LOCATION to these methods, which defer to BleActivity.
     */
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

    /**
     * Switch-point index 0 to 6 maps in order to ef52 to ef58.
     */
    private ProgtimeSwitchPointAdapter.OnSwitchPointChangeListener changeListener =
            new ProgtimeSwitchPointAdapter
                    .OnSwitchPointChangeListener() {
                @Override
                public void onSwitchPointChanged(int switchPoint) {
                    String switchPointChar = null;

                    // One write by default; cases 0 and 5 raise the count when they add writes.
                    waitWriteComplete = 1;

                    switch (switchPoint) {
                        case 0: {
                            switchPointChar = "47e9ef52-47e9-11e4-8939-164230d1df67";
                            // When the adapter shows only two rows, changing point 0 also resets
                            // individual heating and rewrites ef53 to ef56. Those four plus the
                            // ef52 write give the count of 5.
                            if (adapter.getCount() == 2) {
                                progtimeValues.onIndividualHeatChanged(false);
                                waitWriteComplete = 5;
                                bleService.writeCharacteristicWithDelay("47e9ef53-47e9-11e4-8939-164230d1df67");
                                bleService.writeCharacteristicWithDelay("47e9ef54-47e9-11e4-8939-164230d1df67");
                                bleService.writeCharacteristicWithDelay("47e9ef55-47e9-11e4-8939-164230d1df67");
                                bleService.writeCharacteristicWithDelay("47e9ef56-47e9-11e4-8939-164230d1df67");
                            }
                        }
                        break;
                        case 1: {
                            switchPointChar = "47e9ef53-47e9-11e4-8939-164230d1df67";
                        }
                        break;
                        case 2: {
                            switchPointChar = "47e9ef54-47e9-11e4-8939-164230d1df67";
                        }
                        break;
                        case 3: {
                            switchPointChar = "47e9ef55-47e9-11e4-8939-164230d1df67";
                        }
                        break;
                        case 4: {
                            switchPointChar = "47e9ef56-47e9-11e4-8939-164230d1df67";
                        }
                        break;
                        case 5: {
                            switchPointChar = "47e9ef57-47e9-11e4-8939-164230d1df67";
                            // With two rows, changing point 5 also resets individual heating and
                            // rewrites ef58; that write plus ef57 gives 2.
                            if (adapter.getCount() == 2) {
                                progtimeValues.onIndividualHeatChanged(false);
                                waitWriteComplete = 2;
                                bleService.writeCharacteristicWithDelay("47e9ef58-47e9-11e4-8939-164230d1df67");
                            }
                        }
                        break;
                        case 6: {
                            switchPointChar = "47e9ef58-47e9-11e4-8939-164230d1df67";
                        }
                        break;
                    }

                    // An index outside 0 to 6 leaves switchPointChar null, and nothing is written.
                    if (!TextUtils.isEmpty(switchPointChar)) {
                        bleService.writeCharacteristicWithDelay(switchPointChar);
                    }
                }
            };
}
