/*
 * Edits one room's schedule, holiday, window-protect and child-lock settings, working on the
 * DeviceSchedule held in the shared registry. On load it requests reads of the child-lock
 * characteristic and the seven schedule characteristics 47e9ee10–47e9ee16. handleMessage counts
 * the resulting 107 messages and, from the seventh on, sets the heating and individual toggles
 * from the schedule. Toggle clicks change the schedule, call resetCountdownForUuid for each
 * affected UUID and set expectedAcks per picked device. Finishing broadcasts the "finish" action
 * that RoomDevicesActivity registers a receiver for.
 */
package com.fenbevio.europrog2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;

import adapters.ScheduleAdapter;

import base.BaseBleActivity;

import model.DeviceSchedule;
import model.ManagedDevice;

import timers.AckTimeoutTask;

import java.util.ArrayList;

import storage.DeviceRegistry;

public class SettingActivity extends BaseBleActivity {

    public static final int unusedCode = 0;
    public RelativeLayout heatingTemperatureLayout;
    public RelativeLayout holidayLayout;
    public RelativeLayout protectLayout;
    public ToggleButton heatingToggle;
    public ToggleButton individualToggle;
    public ToggleButton childLockToggle;
    public ScheduleAdapter scheduleAdapter;
    public ListView weekList;
    /**
     * Counts 107 messages for the seven schedule UUIDs since loadDeviceData zeroed it. Repeats of
     * the same UUID count as well, so with two devices replying, the toggles refresh at the 7th
     * message and again at each later one.
     */
    public int ackCount = 0;

    /**
     * Handed to ScheduleAdapter together with the shared schedule.
     */
    public final AckTimeoutTask ackTimeout = new AckTimeoutTask(28, this);

    @Override
    public final void bindViews() {
        setContentLayout(R.layout.setting_activity);
        heatingTemperatureLayout = (RelativeLayout)findViewById(R.id.heating_temperature);
        holidayLayout = (RelativeLayout)findViewById(R.id.settings_holiday);
        protectLayout = (RelativeLayout)findViewById(R.id.open_protect);
        heatingToggle = (ToggleButton)findViewById(R.id.toggle_heating);
        individualToggle = (ToggleButton)findViewById(R.id.toggle_individual);
        childLockToggle = (ToggleButton)findViewById(R.id.toggle_child_lock);
        weekList = (ListView)findViewById(R.id.week_lv);
    }

    @Override
    public final void initViews() {

        // Without a registry the views keep their layout defaults and get no listeners.
        if(registry == null) {
            return;
        }

        setRoomTitle(registry.roomName);
        String text = getString(R.string.finish);
        actionTv.setText(text);
        actionTv.setTextColor(getResources().getColor(R.color.white));

        rightIcon.setVisibility(View.GONE);
        setLeftIcon(R.mipmap.left_back);

        // The adapter receives the registry's DeviceSchedule itself, so list edits and onClick
        // changes act on the same object.
        scheduleAdapter = new ScheduleAdapter(this, (DeviceSchedule)registry.schedule, ackTimeout);
        weekList.setAdapter(scheduleAdapter);

        heatingTemperatureLayout.setOnClickListener(this);
        holidayLayout.setOnClickListener(this);
        protectLayout.setOnClickListener(this);
        heatingToggle.setOnClickListener(this);
        individualToggle.setOnClickListener(this);
        childLockToggle.setOnClickListener(this);
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean individual;
        if(msg.what != 107)
            super.handleMessage(msg);
        else {
            String uuid = (String)msg.obj;
            individual = false;
            switch(uuid) {
                case "47e9ee10-47e9-11e4-8939-164230d1df67":
                case "47e9ee11-47e9-11e4-8939-164230d1df67":
                case "47e9ee12-47e9-11e4-8939-164230d1df67":
                case "47e9ee13-47e9-11e4-8939-164230d1df67":
                case "47e9ee14-47e9-11e4-8939-164230d1df67":
                case "47e9ee15-47e9-11e4-8939-164230d1df67":
                case "47e9ee16-47e9-11e4-8939-164230d1df67":
                    ++this.ackCount;
                    if(this.ackCount >= 7) {
                        if(((DeviceSchedule)registry.schedule).isHeatingEnabled())
                            this.heatingToggle.setChecked(true);
                        else
                            this.heatingToggle.setChecked(false);

                        DeviceSchedule set = (DeviceSchedule)registry.schedule;
                        // Individual mode is off only when Monday matches Tuesday through Friday
                        // and Sunday. Saturday is not compared, so a Saturday that differs alone
                        // still leaves it off.
                        if(set.monday.sameAs(set.tuesday) && set.monday.sameAs(set.wednesday) && set.monday.sameAs(set.thursday))
                            if(set.monday.sameAs(set.friday) && set.monday.sameAs(set.sunday))
                                individual = false;
                            else
                                individual = true;
                        else
                            individual = true;

                        this.individualToggle.setChecked(individual);
                        ScheduleAdapter adapter = this.scheduleAdapter;
                        adapter.individualMode = individual;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                    // The child lock toggle follows the schedule only when both the schedule and
                    // its childLock exist.
                    if((DeviceSchedule)registry.schedule != null && ((DeviceSchedule)registry.schedule).childLock != null)
                        this.childLockToggle.setChecked(((DeviceSchedule)registry.schedule).childLock.locked);
            }

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Class<?> c = null;
        if(view.getId() == R.id.heating_temperature) {
            c = SettingTemperature.class;
        } else if(view.getId() == R.id.settings_holiday) {
            c = HolidayActivity.class;
        } else {
            if(view.getId() == R.id.open_protect) {
                c = ProtectWindowActivity.class;
            } else if(view.getId() == R.id.toggle_heating) {
                DeviceSchedule settings = (DeviceSchedule) registry.schedule;
                boolean enable = heatingToggle.isChecked();
                settings.monday.setEnabled(enable);
                settings.tuesday.setEnabled(enable);
                settings.wednesday.setEnabled(enable);
                settings.thursday.setEnabled(enable);
                settings.friday.setEnabled(enable);
                settings.saturday.setEnabled(enable);
                settings.sunday.setEnabled(enable);
                scheduleAdapter.notifyDataSetChanged();

                // Seven writes are awaited per picked device, for example 14 for two devices.
                expectedAcks = 7 * DeviceRegistry.pickDevices(registry.primaryDevices).size();
                bleService.resetCountdownForUuid("47e9ee10-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee11-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee12-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee13-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee14-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee15-47e9-11e4-8939-164230d1df67");
                bleService.resetCountdownForUuid("47e9ee16-47e9-11e4-8939-164230d1df67");
            } else if(view.getId() == R.id.toggle_individual) {
                // Turning individual mode off resets the schedules and awaits five writes per
                // device, for 47e9ee11–14 and 47e9ee16. Turning it on only changes the adapter's
                // mode.
                if (!individualToggle.isChecked()) {
                    ((DeviceSchedule) registry.schedule).resetSchedules();

                    expectedAcks = 5 * DeviceRegistry.pickDevices(registry.primaryDevices).size();
                    bleService.resetCountdownForUuid("47e9ee11-47e9-11e4-8939-164230d1df67");
                    bleService.resetCountdownForUuid("47e9ee12-47e9-11e4-8939-164230d1df67");
                    bleService.resetCountdownForUuid("47e9ee13-47e9-11e4-8939-164230d1df67");
                    bleService.resetCountdownForUuid("47e9ee14-47e9-11e4-8939-164230d1df67");
                    bleService.resetCountdownForUuid("47e9ee16-47e9-11e4-8939-164230d1df67");
                }

                ScheduleAdapter adapter = scheduleAdapter;
                adapter.individualMode = individualToggle.isChecked();
                adapter.notifyDataSetChanged();
                return;
            } else if(view.getId() == R.id.toggle_child_lock) {
                ((DeviceSchedule) registry.schedule).childLock.locked = this.childLockToggle.isChecked();
                // Only the child lock UUID is reset, and expectedAcks is left as it was.
                bleService.resetCountdownForUuid("47e9ee2a-47e9-11e4-8939-164230d1df67");
                return;
            }
            return;
        }
        openActivity(this, c);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity is reported as consumed.
        return true;
    }

    @Override
    public final void onDeviceConnected(BluetoothDevice gattDevice, BluetoothGatt gatt, boolean connected) {
        // get(0) requires primaryDevices to be non-empty. A disconnect then clears expectedAcks
        // whenever that first entry is non-null.
        ManagedDevice device = registry.primaryDevices.get(0);
        if(device != null && !connected) {
            this.expectedAcks = 0;
        }

        super.onDeviceConnected(gattDevice, gatt, connected);
    }

    @Override
    public final void finishSetting() {

        // Closes this screen and broadcasts "finish" to the receiver RoomDevicesActivity
        // registered in bindViews.
        finish();
        Intent intent = new Intent();
        intent.setAction("finish");
        sendBroadcast(intent);
    }

    @Override
    public final void loadDeviceData() {
        super.loadDeviceData();

        ArrayList<ManagedDevice> activeDevices = DeviceRegistry.pickDevices(registry.primaryDevices);

        // Reads are requested only when pickDevices returns a non-empty list. ackCount is zeroed
        // first, so the toggles refresh after seven schedule replies.
        if(activeDevices != null && activeDevices.size() != 0) {
            ackCount = 0;
            bleService.readFirstCharacteristic("47e9ee2a-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee10-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee11-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee12-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee13-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee14-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee15-47e9-11e4-8939-164230d1df67");
            bleService.readFirstCharacteristic("47e9ee16-47e9-11e4-8939-164230d1df67");
        }
    }
}
