/*
 * Edits the holiday settings of a stored profile. loadDevice takes the first key from the
 * "EXAR_DATA" extra and looks it up in the registry's profile map, and the adapter edits that
 * object in place. onDestroy writes the profiles for all passed keys back through the service.
 */
package com.fenbevio.europrog2.bluetooth;

import android.widget.ListView;

import com.fentalia.app.germanybluetooth.R;

import adapters.HolidayAdapter;

import base.BaseBleActivity;

import dialogs.PickerDialog;

import model.ProgmaticProfile;

import tasks.AckTimeoutTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgmaticHolidayActivity extends BaseBleActivity {
    public HolidayAdapter adapter;
    public ProgmaticProfile holidayProfile;
    public ArrayList holidayKeys;
    public ListView holidayList;
    public final AckTimeoutTask callback = new AckTimeoutTask(26, this);

    @Override
    public final void findViews() {
        setContentLayout(R.layout.activity_progmatic_holiday);
        holidayList = (ListView) findViewById(R.id.progmatic_holiday_lv);
    }

    @Override
    public final void setupViews() {
        setLeftIcon(R.mipmap.left_back);
        setHeaderTitleRes(R.string.progmatic_holiday);
        adapter = new HolidayAdapter(this, holidayProfile, callback);
        holidayList.setAdapter(adapter);
    }

    @Override
    public final void loadDevice() {
        super.loadDevice();
        holidayKeys = (ArrayList) getIntent().getSerializableExtra("EXAR_DATA");
      // Needs the profile map that the room screen stored on the registry; an empty key list or a
      // key missing from the map leaves nothing to edit.
      holidayProfile = (ProgmaticProfile) ((HashMap) deviceRegistry.profileMap).get(holidayKeys.get(0));
    }

    @Override
    public final void onDestroy() {
        // Edits are written back only when the screen is destroyed; an open picker is dismissed
        // afterwards so it does not outlive the activity.
        service.writeProfiles(holidayKeys);
        HolidayAdapter holidayAdapter = adapter;
        if (holidayAdapter != null) {
            PickerDialog dialog = holidayAdapter.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
