/*
 * Shows the heat, lower and offset temperatures of the first selected heater and lets each be
 * picked from a choice dialog. loadHolidayProfile reads the heater id list from the intent and
 * takes the first heater's profile. findViews fills in the off and on labels of the heat list, and
 * setupViews renders the current values. On destroy, the profiles of all listed heaters are sent
 * through bleService.syncProfiles.
 */
package com.fenbevio.europrog2.bluetooth;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;

import base.BaseBleActivity;

import model.DeviceProfile;

import setting.TemperatureSetting;

import listener.TemperatureChoiceListener;

import java.util.ArrayList;
import java.util.HashMap;

import ui.UiHelper;

public class ProgmaticTemperatureActivity extends BaseBleActivity {
    public TextView heatTemperatureTv, lowerTemperatureTv, offsetTemperatureTv;
    public RelativeLayout heatRl, lowerRl, offsetRl;
    public DeviceProfile settings;
    public ArrayList heaterIds;

    /**
     * 21 offset labels from -5.0 to 5.0 in 0.5 steps; index 10 is 0.0°C.
     */
    public final String[] offsetValues = new String[] { "-5.0°C", 
    		"-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C", "-2.5°C", "-2.0°C", 
    		"-1.5°C", "-1.0°C", "-0.5°C", "0.0°C", "0.5°C", 
    		"1.0°C", "1.5°C", "2.0°C", "2.5°C","3.0°C", 
    		"3.5°C", "4.0°C", "4.5°C", "5.0°C" };
        
    /**
     * 43 entries: index 0 and the last index are blank here and get the off and on labels in
     * findViews, and index i from 1 to 41 reads 7.5 + 0.5*i degrees, so index 1 is 8.0°C and index
     * 41 is 28.0°C.
     */
    public final String[] heatValues = new String[] { "", "8.0°C", "8.5°C",
        "9.0°C", "9.5°C", "10.0°C", "10.5°C", "11.0°C", 
        "11.5°C", "12.0°C", "12.5°C", "13.0°C",
        "13.5°C", "14.0°C", "14.5°C", "15.0°C", "15.5°C", 
        "16.0°C", "16.5°C", "17.0°C", "17.5°C", "18.0°C", 
        "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", 
        "21.0°C", "21.5°C", "22.0°C", "22.5°C", "23.0°C",
        "23.5°C", "24.0°C", "24.5°C", "25.0°C", "25.5°C",
        "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C",
        ""};

    @Override
    public final void setupViews() {
        setBackIcon(R.mipmap.left_back);
        setTitleRes(R.string.progmatic_settings);
        this.heatTemperatureTv.setText(TemperatureSetting.formatTemperature(this, settings.heatTemperature));
        this.lowerTemperatureTv.setText(TemperatureSetting.formatTemperature(this, settings.lowerTemperature));
		// The offset is stored in half-degree units, so a stored 3 shows as "1.5" plus the unit
		// string, and -10 shows as "-5.0".
		this.offsetTemperatureTv.setText(String.valueOf(settings.offsetTemperature/2.0) + getString(R.string.NAL_temperature_unit));
		
        heatRl.setOnClickListener(this);
        lowerRl.setOnClickListener(this);
        offsetRl.setOnClickListener(this);
    }

    @Override
    public final void findViews() {
        setLayout(R.layout.activity_progmatic_temeperature);
        this.lowerTemperatureTv = (TextView) findViewById(R.id.progmatic_lower_temperature_tv);
        this.heatTemperatureTv = (TextView) findViewById(R.id.progmatic_heat_temperature_tv);
        this.offsetTemperatureTv = (TextView) findViewById(R.id.progmatic_offset_temperature_tv);
        this.heatRl = (RelativeLayout) findViewById(R.id.temperature_heat_rl);
        this.lowerRl = (RelativeLayout) findViewById(R.id.temperature_lower_rl);
        this.offsetRl = (RelativeLayout) findViewById(R.id.temperature_offset_rl);
        
        // Must run before any dialog opens, or the first and last choices show as empty text.
        heatValues[0] = getString(R.string.off);
        String on = getString(R.string.on);
        heatValues[heatValues.length - 1] = on;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.temperature_heat_rl) {
            // Opens a dialog only when none is showing, so repeated taps don't stack dialogs; the
            // listener's second argument (0, 1 or 2) differs per row.
            if (dialog == null || !dialog.isShowing())
                dialog = UiHelper.showChoiceDialog(this, heatValues, new TemperatureChoiceListener(this, 0));
        } else if (v.getId() == R.id.temperature_lower_rl) {
            if (dialog == null || !dialog.isShowing())
                dialog = UiHelper.showChoiceDialog(this, heatValues, new TemperatureChoiceListener(this, 1));
        } else if (v.getId() == R.id.temperature_offset_rl) {
            if (dialog == null || !dialog.isShowing())
                dialog = UiHelper.showChoiceDialog(this, offsetValues, new TemperatureChoiceListener(this, 2));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void loadHolidayProfile() {
        super.loadHolidayProfile();
        Intent intent = getIntent();
        this.heaterIds = (ArrayList<String>) intent.getSerializableExtra("EXAR_DATA");
        this.settings = (DeviceProfile) ((HashMap) deviceStore.profiles).get(this.heaterIds.get(0));
    }

    @Override
    public final void onDestroy() {
        // Syncs every listed heater, not only the one shown.
        bleService.syncProfiles(this.heaterIds);
        super.onDestroy();
    }
}
