/*
 * Edits the holiday settings of the first of several selected profiles and copies each changed
 * holiday to the other selected profiles. The profile names come from the intent extra "EXAR_DATA"
 * and the values from mRoom.progmaticValueMap, so the list must hold at least one name and each
 * name must have an entry in the map. The adapter edits the first profile's ProgmaticChars
 * directly and reports which holiday changed through listener. When the screen is destroyed, every
 * selected profile is written through bleService.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.widget.ListView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.ProgmaticHolidayAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class ProgmaticHolidayActivity extends BleActivity {


    /**
     * Selected profile names; the first one is shown and edited, and the rest only receive copies.
     */
    private ArrayList<String> profileNames;

    private ProgmaticChars progmaticValue;
    private ListView progmaticHolidayLV;
    private ProgmaticHolidayAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_holiday);
        progmaticHolidayLV = (ListView) findViewById(R.id.progmatic_holiday_lv);
    }

    @Override
    protected void loadData() {
        super.loadData();
        profileNames = (ArrayList<String>) getIntent().getSerializableExtra("EXAR_DATA");
        // An empty list or a name missing from the map makes this fail or leaves progmaticValue
        // null.
        progmaticValue = mRoom.progmaticValueMap.get(profileNames.get(0));
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left_back);
        setActionBarTitle(R.string.progmatic_holiday);
        adapter = new ProgmaticHolidayAdapter(this,progmaticValue,listener);
        progmaticHolidayLV.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // All selected profiles are written when the screen closes, not after each change.
        bleService.writeProfiles(profileNames);
        if(adapter!=null&&adapter.popupWindowUtil!=null){
            adapter.popupWindowUtil.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Position 0 to 5 selects holiday1 to holiday6, and any other position changes nothing. The
     * chosen holiday is copied from the first profile to each profile from index 1 on, using
     * clone() rather than sharing one reference; with a single profile selected the loops do not
     * run.
     */
    private ProgmaticHolidayAdapter.OnHolidaySettingChanged listener = new ProgmaticHolidayAdapter.OnHolidaySettingChanged() {
        @Override
        public void onHolidaySettingChanged(int pos) {
            switch ( pos){
                case 0:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday1 = progmaticValue.holiday1.clone();
                    }
                    break;
                case 1:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday2 = progmaticValue.holiday2.clone();
                    }
                    break;
                case 2:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday3 = progmaticValue.holiday3.clone();
                    }
                    break;
                case 3:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday4 = progmaticValue.holiday4.clone();
                    }
                    break;
                case 4:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday5 = progmaticValue.holiday5.clone();
                    }
                    break;
                case 5:
                    for (int i = 1; i < profileNames.size(); i++) {
                        String profileName = profileNames.get(i);
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.holiday6 = progmaticValue.holiday6.clone();
                    }
                    break;
            }
        }
    };

    /**
     * Overridden only to carry the permission annotations; the proxy class calls this and the
     * method below for request code 83.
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
