/*
 * Shows the device's holiday settings in a list backed by the registry's schedule. loadDeviceData
 * asks for a characteristic read only when the registry holds at least one active holiday. A 107
 * message naming any of the eight listed characteristic UUIDs refreshes the list. setupViews uses
 * holidayList, so findViews must have run before it.
 */
package com.fenbevio.europrog2.bluetooth;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.fentalia.app.germanybluetooth.R;

import adapter.HolidayAdapter;

import base.BaseBleActivity;

import entity.DeviceSchedule;

import callback.AckTimeoutTask;

import registry.DeviceRegistry;

import java.util.ArrayList;

public class HolidayActivity extends BaseBleActivity {

    public static final int defaultMode = 0;
    public ListView holidayList;
    public HolidayAdapter holidayAdapter;
    /**
     * Passed to the adapter when setupViews builds it.
     */
    public final AckTimeoutTask holidayCallback = new AckTimeoutTask(22, this);

    @Override
    public final void setupViews() {
        setTitleText(getString(R.string.holiday_setting));
        setLeftIconRes(R.mipmap.left_back);

        holidayAdapter = new HolidayAdapter(HolidayActivity.this, (DeviceSchedule) registry.schedule, holidayCallback);
        holidayList.setAdapter(holidayAdapter);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {

            case 107:
                // Any other UUID in a 107 message is ignored and the list stays as it is.
                switch ((String) msg.obj) {

                    case "47e9ee24-47e9-11e4-8939-164230d1df67":
                    case "47e9ee25-47e9-11e4-8939-164230d1df67":
                    case "47e9ee26-47e9-11e4-8939-164230d1df67":
                    case "47e9ee20-47e9-11e4-8939-164230d1df67":
                    case "47e9ee27-47e9-11e4-8939-164230d1df67":
                    case "47e9ee21-47e9-11e4-8939-164230d1df67":
                    case "47e9ee22-47e9-11e4-8939-164230d1df67":
                    case "47e9ee23-47e9-11e4-8939-164230d1df67":
                        holidayAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;

                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    public final void findViews() {
        Log.i("HolidayActivity", "kk initView()");
        setContentLayout(R.layout.prog_time_activity);
        holidayList = findViewById(R.id.prog_lv);
    }

    @Override
    public final void loadDeviceData() {
        super.loadDeviceData();
        ArrayList holidays = (ArrayList) registry.holidays;
        // A null or empty filtered list means no read is issued, so the list shows only what the
        // registry already holds.
        ArrayList filteredHolidays = DeviceRegistry.filterActive(holidays);
        if (filteredHolidays != null && filteredHolidays.size() != 0)
            dataBaseService.readFirstCharacteristic("47e9ee20-47e9-11e4-8939-164230d1df67");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public final void onDestroy() {
        // The adapter's dialog is dismissed before super.onDestroy, so no window stays attached to
        // the finished activity.
        if (holidayAdapter != null) {
            if (holidayAdapter.dialog != null)
                holidayAdapter.dialog.dismiss();
        }
        super.onDestroy();
    }
}
