/*
 * Shows and edits one device's weekly heating programme: a settings characteristic (ef59) plus
 * seven day-schedule characteristics (ef52 to ef58), held in the shared ProgTimeData from the
 * device registry. loadDevice must run before setupViews, because the adapter is built around
 * progData and device. requestDeviceData reads all eight characteristics, and handleMessage
 * refreshes the toggles and list as replies arrive. Toggle clicks change progData locally and
 * restart the service's write countdown for the affected characteristics. Changes can then be
 * copied to every other registered device, either all at once with the sync button or through ef61
 * once pendingCount has drained.
 */
package com.fenbevio.europrog2.bluetooth;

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

import adapters.ProgTimeAdapter;

import base.BaseBleActivity;

import model.ManagedDevice;
import model.ProgTimeData;

import settings.DeviceSettings;

import tasks.AckTimeoutTask;

import uuid.UuidClassifier;

import java.util.ArrayList;

import registry.DeviceRegistry;

public class ProgTimeActivity extends BaseBleActivity {
    public static final int DEFAULT_INDEX = 0;
    public ProgTimeAdapter adapter = null;
    public ToggleButton childLockToggle;
    public ManagedDevice device = null;
    public ToggleButton deviceOnToggle;
    public ToggleButton heatingToggle;
    public ToggleButton individualToggle;
    public ListView listView;
    public ToggleButton manualToggle;
    public boolean needsSync;
    public int pendingReplies;
    public ProgTimeData progData;
    public Button syncButton;
    /**
     * Handed to the adapter as its callback; the id passed here is the adapter's affair and is not
     * used in this class.
     */
    public final AckTimeoutTask adapterCallback = new AckTimeoutTask(24, this);

    @Override
    public final void findViews() {
        setContentLayout(R.layout.progtime_activity);
        this.listView = (ListView) findViewById(R.id.progtime_lv);
        this.childLockToggle = (ToggleButton) findViewById(R.id.toggle_child_lock_progtime);
        this.heatingToggle = (ToggleButton) findViewById(R.id.toggle_heating_progtime);
        this.individualToggle = (ToggleButton) findViewById(R.id.toggle_individual_progtime);
        this.syncButton = (Button) findViewById(R.id.synchronism_btn);
        this.manualToggle = (ToggleButton) findViewById(R.id.toggle_manual_progtime);
        this.deviceOnToggle = (ToggleButton) findViewById(R.id.toggle_device_on);
    }

    @Override
    public final void handleMessage(Message message) {
        // Message ids 72, 76 and 107 are handled here; any other id goes straight to the base
        // class.
        int what = message.what;
        boolean individual = false;
        if (what != 72) {
            if (what != 76) {
                if (what != 107) {
                    super.handleMessage(message);
                } else {
                    // For id 107 the object is taken to be the UUID string of the characteristic
                    // just handled; the cast happens before any type check.
                    switch ((String) message.obj) {
                        case "47e9ef59-47e9-11e4-8939-164230d1df67": {
                            DeviceSettings settings = this.progData.settings;
                            // Only the two low bits of mode are tested, so a mode of 1 or 5 counts
                            // as manual, while 2 does not (2 & 3 = 2). In manual mode the
                            // device-on toggle mirrors the stored flag and can be clicked;
                            // otherwise it is forced off and locked.
                            if ((settings.mode & 3) == 1) {
                                this.manualToggle.setChecked(true);
                                this.deviceOnToggle.setChecked(this.progData.settings.deviceOn);
                                this.deviceOnToggle.setClickable(true);
                            } else {
                                this.manualToggle.setChecked(false);
                                this.deviceOnToggle.setChecked(false);
                                this.deviceOnToggle.setClickable(false);
                            }
                            this.childLockToggle.setChecked(settings.childLock);
                            break;
                        }
                        case "47e9ef53-47e9-11e4-8939-164230d1df67":
                        case "47e9ef54-47e9-11e4-8939-164230d1df67":
                        case "47e9ef55-47e9-11e4-8939-164230d1df67":
                        case "47e9ef56-47e9-11e4-8939-164230d1df67":
                        case "47e9ef57-47e9-11e4-8939-164230d1df67":
                        case "47e9ef58-47e9-11e4-8939-164230d1df67":
                        case "47e9ef52-47e9-11e4-8939-164230d1df67":
                            // Refresh the toggles once all seven day schedules have been read
                            if (++this.pendingReplies >= 7) {
                                if (this.progData.isHeatingOn()) {
                                    this.heatingToggle.setChecked(true);
                                } else {
                                    this.heatingToggle.setChecked(false);
                                }
                                ProgTimeData data = this.progData;
                                // The week counts as uniform only when Monday matches each of
                                // Tuesday to Friday and Saturday matches Sunday; Saturday is never
                                // compared with the weekdays. Any mismatch switches on individual
                                // mode.
                                if (!data.monday.sameAs(data.tuesday) || !data.monday.sameAs(data.wednesday)
                                        || !data.monday.sameAs(data.thursday) || !data.monday.sameAs(data.friday)
                                        || !data.saturday.sameAs(data.sunday)) {
                                    individual = true;
                                }
                                this.individualToggle.setChecked(individual);
                                ProgTimeAdapter progTimeAdapter = this.adapter;
                                // Both branches assign the same flag, so the adapter follows the
                                // computed value whatever its viewType.
                                switch (progTimeAdapter.viewType) {
                                    case 0:
                                        progTimeAdapter.individualMode = individual;
                                        break;
                                    default:
                                        progTimeAdapter.individualMode = individual;
                                        break;
                                }
                                progTimeAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Id 76 carries a UUID string; anything else is dropped without reaching the base
                // class.
                if (!(message.obj instanceof String)) {
                    return;
                }
                String uuid = (String) message.obj;
                // Classification decides the route: kind 1 goes to the base handler, kind 2 writes
                // that characteristic to this activity's device, and any other kind is ignored.
                int kind = UuidClassifier.classify(uuid);
                if (kind != 1) {
                    if (kind == 2) {
                        this.service.writeCharacteristicValue(this.device, uuid);
                    }
                } else {
                    super.handleMessage(message);
                }
            }
        } else if (this.pendingCount <= 0 && this.needsSync) {
            // Pass the change on to every other device of the room
            this.needsSync = false;
            // Works on a copy, so removing this device does not change the registry's own list.
            // pendingCount is set to one per remaining device, and later notifications from them
            // cannot start another round until it is back at zero and needsSync is set again.
            ArrayList others = DeviceRegistry.copyList((ArrayList) this.deviceRegistry.devices);
            others.remove(this.device);
            this.pendingCount = others.size();
            for (ManagedDevice other : (ArrayList<ManagedDevice>) others) {
                this.service.writeCharacteristicValue(other, "47e9ef61-47e9-11e4-8939-164230d1df67");
            }
        }
    }

    @Override
    public final void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Notifications from devices the registry does not know, or that arrive after the registry
        // is gone, are ignored entirely, even by the base class.
        if (this.deviceRegistry == null || gatt == null || characteristic == null || !this.deviceRegistry.hasDevice(gatt.getDevice().getAddress())) {
            return;
        }
        // Only successful notifications (status 0) that are not for ef61 count as a change. A
        // change from this activity's device restarts the ef61 countdown, while a change from any
        // other device only marks needsSync for the id 72 path. The base class is called in every
        // case past the first guard.
        if (status == 0 && !TextUtils.equals(characteristic.getUuid().toString().toLowerCase(), "47e9ef61-47e9-11e4-8939-164230d1df67")) {
            if (TextUtils.equals(gatt.getDevice().getAddress(), this.device.getAddress())) {
                this.service.resetCountdownForUuid("47e9ef61-47e9-11e4-8939-164230d1df67");
            } else {
                this.needsSync = true;
            }
        }
        super.onCharacteristicNotified(gatt, characteristic, status);
    }

    @Override
    public final void setupViews() {
        setHeaderTitle(getString(R.string.PROGtime));
        setLeftIcon(R.mipmap.left_back);
        this.rightTextView.setText(getString(R.string.finish));
        this.rightTextView.setTextColor(getResources().getColor(R.color.white));
        // Hides the right-hand image and frees its space.
        this.rightImageView.setVisibility(View.GONE);
        // progData must already be loaded by loadDevice, because the adapter is built around that
        // same object and edits it in place.
        this.adapter = new ProgTimeAdapter(this, this.progData, this.adapterCallback);
        this.listView.setAdapter(this.adapter);
        this.childLockToggle.setOnClickListener(this);
        this.heatingToggle.setOnClickListener(this);
        this.individualToggle.setOnClickListener(this);
        this.manualToggle.setOnClickListener(this);
        this.deviceOnToggle.setOnClickListener(this);
        this.syncButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first, so shared header buttons keep working before the
        // views of this screen are checked.
        super.onClick(view);
        if (view.getId() == R.id.synchronism_btn) {
            ArrayList others = DeviceRegistry.copyList((ArrayList) this.deviceRegistry.devices);
            others.remove(this.device);
            // Eight writes are sent to each other device (ef59 plus the seven day schedules), so
            // the expected count is eight per device. For example, a registry of three devices
            // gives two others and 16.
            this.pendingCount = others.size() * 8;
            for (ManagedDevice other : (ArrayList<ManagedDevice>) others) {
                this.service.writeCharacteristicValue(other, "47e9ef59-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef52-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef53-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef54-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef55-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef56-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef57-47e9-11e4-8939-164230d1df67");
                this.service.writeCharacteristicValue(other, "47e9ef58-47e9-11e4-8939-164230d1df67");
            }
        } else {
            if (view.getId() == R.id.toggle_child_lock_progtime) {
                this.progData.settings.childLock = this.childLockToggle.isChecked();
            } else {
                // Heating is applied to all seven days, and then the countdown restarts for all
                // seven day characteristics. The early return skips the ef59 countdown at the end,
                // since only day schedules changed.
                if (view.getId() == R.id.toggle_heating_progtime) {
                    ProgTimeData data = this.progData;
                    boolean checked = this.heatingToggle.isChecked();
                    data.monday.setHeating(checked);
                    data.tuesday.setHeating(checked);
                    data.wednesday.setHeating(checked);
                    data.thursday.setHeating(checked);
                    data.friday.setHeating(checked);
                    data.saturday.setHeating(checked);
                    data.sunday.setHeating(checked);
                    this.adapter.notifyDataSetChanged();
                    this.pendingCount = 7;
                    this.service.resetCountdownForUuid("47e9ef52-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef53-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef54-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef55-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef56-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef57-47e9-11e4-8939-164230d1df67");
                    this.service.resetCountdownForUuid("47e9ef58-47e9-11e4-8939-164230d1df67");
                    return;
                }
                if (view.getId() == R.id.toggle_individual_progtime) {
                    // Leaving individual mode merges the schedules in progData, and then the
                    // countdown restarts for five of the day characteristics (ef53 to ef56 and
                    // ef58), matching pendingCount of 5. Switching individual mode on only changes
                    // how the adapter shows the days.
                    if (!this.individualToggle.isChecked()) {
                        this.progData.unifySchedules();
                        this.pendingCount = 5;
                        this.service.resetCountdownForUuid("47e9ef53-47e9-11e4-8939-164230d1df67");
                        this.service.resetCountdownForUuid("47e9ef54-47e9-11e4-8939-164230d1df67");
                        this.service.resetCountdownForUuid("47e9ef55-47e9-11e4-8939-164230d1df67");
                        this.service.resetCountdownForUuid("47e9ef56-47e9-11e4-8939-164230d1df67");
                        this.service.resetCountdownForUuid("47e9ef58-47e9-11e4-8939-164230d1df67");
                    }
                    ProgTimeAdapter progTimeAdapter = this.adapter;
                    boolean checked = this.individualToggle.isChecked();
                    switch (progTimeAdapter.viewType) {
                        case 0:
                            progTimeAdapter.individualMode = checked;
                            break;
                        default:
                            progTimeAdapter.individualMode = checked;
                            break;
                    }
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                if (view.getId() == R.id.toggle_manual_progtime) {
                    boolean clickable;
                    // In manual mode (1) the device-on toggle shows and controls the stored flag.
                    // Otherwise mode becomes 2 and the toggle is forced off and made unclickable,
                    // mirroring the refresh in handleMessage.
                    if (this.manualToggle.isChecked()) {
                        DeviceSettings settings = this.progData.settings;
                        clickable = true;
                        settings.mode = 1;
                        this.deviceOnToggle.setChecked(settings.deviceOn);
                    } else {
                        this.progData.settings.mode = 2;
                        clickable = false;
                        this.deviceOnToggle.setChecked(false);
                    }
                    this.deviceOnToggle.setClickable(clickable);
                } else {
                    // Clicks on any other view end here, so only the child-lock, manual and
                    // device-on paths fall through to the ef59 countdown restart below.
                    if (view.getId() != R.id.toggle_device_on) {
                        return;
                    }
                    this.progData.settings.deviceOn = this.deviceOnToggle.isChecked();
                }
            }
            this.service.resetCountdownForUuid("47e9ef59-47e9-11e4-8939-164230d1df67");
        }
    }

    @Override
    public final void onConnectionStateChanged(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt, boolean connected) {
        // A disconnect clears pendingCount, so the id 72 sync path can no longer wait on replies
        // that will not come. This only checks that the registry's first entry is non-null.
        if (((ManagedDevice) ((ArrayList) this.deviceRegistry.devices).get(0)) != null && !connected) {
            this.pendingCount = 0;
        }
        super.onConnectionStateChanged(bluetoothDevice, bluetoothGatt, connected);
    }

    @Override
    public final void loadDevice() {
        super.loadDevice();
        // Both fields come from the registry that the base loadDevice is expected to have
        // prepared. The intent extra picks the device by its index in the registry list, with 0 by
        // default.
        this.progData = (ProgTimeData) this.deviceRegistry.data;
        this.device = (ManagedDevice) ((ArrayList) this.deviceRegistry.devices).get(getIntent().getIntExtra("INTEGER_DATA", 0));
    }

    @Override
    public final void requestDeviceData() {
        super.requestDeviceData();
        // Zeroing the counter before issuing the reads lets the seven day-schedule cases under id
        // 107 count this batch afresh.
        this.pendingReplies = 0;
        this.service.readCharacteristicByUuid(this.device, "47e9ef59-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef52-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef53-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef54-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef55-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef56-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef57-47e9-11e4-8939-164230d1df67");
        this.service.readCharacteristicByUuid(this.device, "47e9ef58-47e9-11e4-8939-164230d1df67");
    }

    @Override
    public final void finishWithBroadcast() {
        // The "finish" broadcast is sent after this activity has been told to finish, so any
        // receiver registered for that action can close too.
        finish();
        Intent intent = new Intent();
        intent.setAction("finish");
        sendBroadcast(intent);
    }
}
