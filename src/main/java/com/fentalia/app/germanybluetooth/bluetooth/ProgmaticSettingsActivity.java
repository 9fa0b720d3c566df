/*
 * Edits the program settings of one or more profiles at once. loadData takes the profile keys from
 * the intent and picks the first key's ProgmaticChars from mRoom.progmaticValueMap, and fillView
 * sets the toggles and the switch-point list from that value, so fillView relies on loadData
 * having run first. The child-lock and four-period toggles write their new state into every listed
 * profile, and switch points edited through the adapter on the first profile are copied to the
 * others by changeListener. Changes stay in the shared map until onDestroy sends the listed
 * profiles through bleService.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.ProgmaticSwitchPointAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

/**
 * 配置页面
 * 执行了点击position的，就设置给所有file
 */

public class ProgmaticSettingsActivity extends BleActivity {

    private TextView progmaticHeatingTV;
    private TextView progmaticHolidayTV;
    private ToggleButton progmaticChildLock;
    private ToggleButton progmaticHeatingToggle;
    private ToggleButton progmaticIndividualToggle;
    private ListView pointLV;
    /**
     * Keys into mRoom.progmaticValueMap for every profile this screen edits. The first key is the
     * one displayed and edited through the adapter.
     */
    private ArrayList<String> profileNames;
    /**
     * ProgmaticChars of the first profile. It is the source that changeListener copies days from
     * into the other profiles.
     */
    private ProgmaticChars progmaticValue;

    private ProgmaticSwitchPointAdapter adapter;


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_settings);
        progmaticHeatingTV = (TextView) findViewById(R.id.progmatic_heating_temperature_tv);
        progmaticHolidayTV = (TextView) findViewById(R.id.progmatic_holiday_tv);
        progmaticChildLock = (ToggleButton) findViewById(R.id.progmatic_toggle_child_lock);
        progmaticHeatingToggle = (ToggleButton) findViewById(R.id.progmatic_toggle_heating);
        progmaticIndividualToggle = (ToggleButton) findViewById(R.id.progmatic_toggle_individual);
        pointLV = (ListView) findViewById(R.id.progmatic_point_lv);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // If the intent lacks this extra the list is null, and the next line throws. An empty list
        // also throws at get(0).
        profileNames = (ArrayList<String>) getIntent().getSerializableExtra("EXAR_DATA");
        progmaticValue = mRoom.progmaticValueMap.get(profileNames.get(0));
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left_back);
        setActionBarTitle(R.string.progmatic);
        // Only the first profile's flags drive the toggles, so other selected profiles may differ
        // until a toggle is clicked, which then overwrites them all.
        progmaticChildLock.setChecked(progmaticValue.mFlag.childProof);
        if (progmaticValue.weatherIs4PeriodsPerDay()) { //如果可以每天4个段
            progmaticHeatingToggle.setChecked(true);
        } else {
            progmaticHeatingToggle.setChecked(false);
        }
        boolean individual = progmaticValue.isIndividualMode();
        progmaticIndividualToggle.setChecked(individual);
        adapter = new ProgmaticSwitchPointAdapter(this, progmaticValue, changeListener);
        // The same flag is set again in onClick from the individual toggle, which keeps the
        // adapter in step with that toggle.
        adapter.setHandleOnInvalidatedHeat(individual);
        pointLV.setAdapter(adapter);
        progmaticHeatingTV.setOnClickListener(this);
        progmaticHolidayTV.setOnClickListener(this);
        progmaticChildLock.setOnClickListener(this);
        progmaticHeatingToggle.setOnClickListener(this);
        progmaticIndividualToggle.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Edits made here and in the child screens live only in mRoom.progmaticValueMap until this
        // call sends the listed profiles through bleService.
        bleService.writeProfiles(profileNames);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.progmatic_heating_temperature_tv:
                // The child screen gets the same key list, so its edits also apply to all selected
                // profiles.
                gotoActivity(this, ProgmaticTemperatureActivity.class, profileNames);
                break;
            case R.id.progmatic_holiday_tv:
                gotoActivity(this, ProgmaticHolidayActivity.class, profileNames);
                break;
            case R.id.progmatic_toggle_child_lock:
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked() is already the new value written into each profile.
                for (String key : profileNames) {
                    ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                    p.mFlag.childProof = progmaticChildLock.isChecked();
                }
                break;
            case R.id.progmatic_toggle_heating:
                for (String key : profileNames) {
                    ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                    // Each profile recomputes its own periods. The list is then refreshed so it
                    // reflects the first profile's new state.
                    p.on4HeatingPeriodsPerDayChanged(progmaticHeatingToggle.isChecked());
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.progmatic_toggle_individual: //如果把individual取消了，保证所有day都是non individual
                // Only switching individual off changes the profiles. Switching it on leaves them
                // as they are and only changes the adapter flag.
                if (!progmaticIndividualToggle.isChecked()) {
                    for (String key : profileNames) {
                        ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                        p.onIndividualHeatChanged(false);
                    }
                }
                adapter.setHandleOnInvalidatedHeat(progmaticIndividualToggle.isChecked());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The adapter reports a day position after editing progmaticValue. Each other listed profile
     * then receives a clone() of that day from progmaticValue.
     */
    private ProgmaticSwitchPointAdapter.OnSwitchPointChangeListener changeListener = new ProgmaticSwitchPointAdapter.OnSwitchPointChangeListener() {
        @Override
        public void onSwitchPointChanged(int pos) {
            // Positions map 0 to mondayOrWorkingDay, 1 to 4 to tuesday through friday, 5 to
            // saturdayOrWeekend and 6 to sunday. Any other position does nothing.
            switch (pos) {
                case 0:
                    // This loop runs even for a single profile, because after the copy,
                    // onIndividualHeatChanged(false) must still reach every profile, the first
                    // included, when the adapter shows two rows.
                    for (String key : profileNames) {
                        ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                        // The identity check skips the source profile, so it is never assigned a
                        // clone of itself.
                        if (p != progmaticValue)
                            p.mondayOrWorkingDay = progmaticValue.mondayOrWorkingDay.clone();
                        // individual是false才点击外部LV的MON，执行此操作
                        if (adapter.getCount() == 2)
                            p.onIndividualHeatChanged(false);
                    }
                    break;
                case 5:
                    for (String key : profileNames) {
                        ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                        if (p != progmaticValue)
                            p.saturdayOrWeekend = progmaticValue.saturdayOrWeekend.clone();
                        // individual是false才点击外部LV的SAT，执行此操作
                        if (adapter.getCount() == 2)
                            p.onIndividualHeatChanged(false);
                    }
                    break;
                case 6:
                    // With only one profile there is nothing to copy to, so the loop is skipped.
                    // Unlike cases 0 and 5, no individual reset is needed here.
                    if (profileNames.size() > 1)
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            if (p != progmaticValue)
                                p.sunday = progmaticValue.sunday.clone();
                        }
                    break;
                case 1:
                    if (profileNames.size() > 1)
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            if (p != progmaticValue)
                                p.tuesday = progmaticValue.tuesday.clone();
                        }
                    break;
                case 2:
                    if (profileNames.size() > 1)
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            if (p != progmaticValue)
                                p.wednesday = progmaticValue.wednesday.clone();
                        }
                    break;
                case 3:
                    if (profileNames.size() > 1)
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            if (p != progmaticValue)
                                p.thursday = progmaticValue.thursday.clone();
                        }
                    break;
                case 4:
                    if (profileNames.size() > 1)
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            if (p != progmaticValue)
                                p.friday = progmaticValue.friday.clone();
                        }
                    break;
            }
        }
    };

    /**
     * Annotated for the permission library, which reaches it through the proxy's grant on code 83.
     * The override only defers to BleActivity.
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

}
