/*
 * Shows a device's lower, heat and offset temperature settings and lets the user pick new values.
 * loadData asks the BLE service to read one temperature characteristic when the registry holds a
 * usable selected device. handleMessage then fills the three text views from the schedule's
 * TemperatureSetting when message 107 arrives carrying that same UUID. Tapping a row opens a
 * picker over temperatureValues or offsetValues. Each row passes its own integer (1, 0 or 2) to a
 * TemperatureSelectListener.
 */
package com.fenbevio.europrog2.bluetooth;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;

import e1.BaseBleActivity;

import f1.DeviceSchedule;

import g1.TemperatureSetting;

import i1.TemperatureSelectListener;

import java.util.ArrayList;

import r0.DeviceRegistry;

import w1.UiHelper;

public class SettingTemperature extends BaseBleActivity {
    public RelativeLayout temperatureLowerRl, temperatureHeatRl, temperatureOffsetRl;
    public TextView lowerTemperatureTv, heatTemperatureTv, offsetTemperatureTv;

    /**
     * Twenty-one labels for offsets of -5.0 to +5.0 °C in 0.5 steps. This is the same range
     * handleMessage accepts for the stored half-degree offset (-10 to 10).
     */
    public final String[] offsetValues = {
            "-5.0°C", "-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C",
            "-2.5°C", "-2.0°C", "-1.5°C", "-1.0°C", "-0.5°C",
            "0.0°C", "0.5°C", "1.0°C", "1.5°C", "2.0°C",
            "2.5°C", "3.0°C", "3.5°C", "4.0°C", "4.5°C", "5.0°C"
    };

    // First and last entries are replaced with the "off" and "on" labels in initViews()
    public final String[] temperatureValues = {
            "",
            "8.0°C", "8.5°C", "9.0°C", "9.5°C", "10.0°C", "10.5°C",
            "11.0°C", "11.5°C", "12.0°C", "12.5°C", "13.0°C", "13.5°C",
            "14.0°C", "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C",
            "17.0°C", "17.5°C", "18.0°C", "18.5°C", "19.0°C", "19.5°C",
            "20.0°C", "20.5°C", "21.0°C", "21.5°C", "22.0°C", "22.5°C",
            "23.0°C", "23.5°C", "24.0°C", "24.5°C", "25.0°C", "25.5°C",
            "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C",
            ""
    };

    @Override
    public final void setupActionBar() {
        setTitleText(getString(R.string.temperature));
        setLeftIcon(R.mipmap.left_back);
        // These fields are assigned in initViews, so that must have run first or these calls throw
        // a NullPointerException.
        temperatureLowerRl.setOnClickListener(this);
        temperatureHeatRl.setOnClickListener(this);
        temperatureOffsetRl.setOnClickListener(this);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 107:
                String infoUuid = (String) msg.obj;
                // Only the temperature UUID is handled; any other string in message 107 leaves the
                // views untouched.
                switch (infoUuid) {
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        TemperatureSetting ts = ((DeviceSchedule) registry.schedule).temperatureSetting;

                        lowerTemperatureTv.setText(TemperatureSetting.formatTemperature(this, ts.lowTemperature));
                        heatTemperatureTv.setText(TemperatureSetting.formatTemperature(this, ts.heatTemperature));

                        // The offset is stored in half-degree steps
                        int offset = ts.offset;
                        // Values outside -10..10 have no offset label and show the invalid text
                        // instead. For example, an offset of -3 shows "-1.5°C" and 4 shows
                        // "2.0°C".
                        if (offset >= -10 && offset <= 10) {
                            offsetTemperatureTv.setText(String.format("%s°C", offset / 2.0));
                        } else {
                            offsetTemperatureTv.setText(getString(R.string.NAL_invalid));
                        }
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public final void initViews() {
        setContentLayout(R.layout.activity_temperature);
        temperatureLowerRl = (RelativeLayout) findViewById(R.id.temperature_lower_rl);
        temperatureHeatRl = (RelativeLayout) findViewById(R.id.temperature_heat_rl);
        temperatureOffsetRl = (RelativeLayout) findViewById(R.id.temperature_offset_rl);
        lowerTemperatureTv = (TextView) findViewById(R.id.lower_temperature_tv);
        heatTemperatureTv = (TextView) findViewById(R.id.heat_temperature_tv);
        offsetTemperatureTv = (TextView) findViewById(R.id.offset_temperature_tv);

        // Filled at runtime because string resources need a Context, so the picker lists off, 8.0
        // to 28.0 °C, then on.
        this.temperatureValues[0] = getString(R.string.off);
        this.temperatureValues[this.temperatureValues.length - 1] = getString(R.string.on);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.temperature_lower_rl) {
            // A new picker opens only when no dialog exists or the previous one is closed, so
            // repeated taps don't stack dialogs.
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = UiHelper.showPickerDialog(this, this.temperatureValues, new TemperatureSelectListener(this, 1));
            }
        } else if (v.getId() == R.id.temperature_heat_rl) {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = UiHelper.showPickerDialog(this, this.temperatureValues, new TemperatureSelectListener(this, 0));
            }
        } else if (v.getId() == R.id.temperature_offset_rl) {
            if (!isDialogShowing()) {
                TemperatureSelectListener listener = new TemperatureSelectListener(this, 2);
                this.dialog = UiHelper.showPickerDialog(this, this.offsetValues, listener);
            }
        }
    }

    @Override
    public final void loadData() {
        super.loadData();
        // The read is skipped when filterDevices returns null or an empty list, leaving the text
        // views as they were.
        ArrayList devices = DeviceRegistry.filterDevices((ArrayList) registry.selectedDevices);
        if (devices != null && devices.size() != 0) {
            bleService.readFirstCharacteristic("47e9ee2b-47e9-11e4-8939-164230d1df67");
        }
    }
}
