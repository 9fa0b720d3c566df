/*
 * Shows and edits the open-window protection threshold and time. refreshData asks the BLE service
 * to read one characteristic, but only when at least one device is connected. When handleMessage
 * later gets a message with what 107 naming that same UUID, it fills both rows from the current
 * device's temperature setting. Tapping a row opens a choice dialog whose listener takes 0 for the
 * threshold and 1 for the time.
 */
package com.fenbevio.europrog2.bluetooth;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;

import base.BaseBleActivity;

import model.DeviceSchedule;

import setting.TemperatureSetting;

import listener.ProtectChoiceListener;

import java.util.ArrayList;

import registry.DeviceRegistry;

import ui.UiHelper;

public class ProtectWindowActivity extends BaseBleActivity {
    public RelativeLayout thresholdRl, timeRl;
    public TextView thresholdTv, timeTv;
    
    /**
     * Filled in findViews in low, middle, high order, so index 0 is low.
     */
    public final String[] thresholdLabels = new String[3];
    /**
     * Six time choices from 10 to 60 in steps of 10.
     */
    public final String[] timeValues = new String[] { "10", "20", "30", "40", "50", "60" };

    @Override
    public final void setupViews() {
        setTitleText(getString(R.string.open_protect));
        setBackIcon(R.mipmap.left_back);
        this.thresholdRl.setOnClickListener(this);
        this.timeRl.setOnClickListener(this);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 107:
                // obj carries the UUID of the characteristic the message is about; messages for
                // any other UUID are ignored.
                String charUUID = (String) msg.obj;
                if (charUUID.equals("47e9ee2b-47e9-11e4-8939-164230d1df67")) {
                    // Either null device state or null temperature setting leaves the rows
                    // unchanged.
                    DeviceSchedule schedule = (DeviceSchedule) deviceStore.currentDevice;
                    if (schedule == null)
                        return;
                    TemperatureSetting temperatureSetting = schedule.temperatureSetting;
                    if (temperatureSetting == null)
                        return;
                    String thresholdString = null;
                    int threshold = temperatureSetting.windowThreshold;
                    // The threshold maps to a label only from 4 to 12: 9 to 12 shows low, 5 to 8
                    // shows middle and 4 shows high, so 6 shows middle. Any other value leaves
                    // thresholdString null and the row shows no text.
                    if (threshold >= 4 && threshold <= 12) {
                    	int thresholdResourceId;
                    	if(threshold > 8) {
                    		thresholdResourceId = R.string.low;
                    	} else if(threshold > 4) {
                    		thresholdResourceId = R.string.middle;
                    	} else {
                    		thresholdResourceId = R.string.high;
                    	}
                        thresholdString = getString(thresholdResourceId);
                    }
                    this.thresholdTv.setText(thresholdString);
                    // The time is shown as a plain integer with no unit.
                    this.timeTv.setText(String.format("%d", temperatureSetting.windowTime));
                    return;
                }
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }

    @Override
    public final void findViews() {
        setLayout(R.layout.protect_window_activity);
        this.thresholdRl = (RelativeLayout) findViewById(R.id.threshold_temperature_rl);
        this.timeRl = (RelativeLayout) findViewById(R.id.time_temperature_rl);
        this.thresholdTv = (TextView) findViewById(R.id.threshold_temperature_tv);
        this.timeTv = (TextView) findViewById(R.id.time_temperature_tv);
        
        thresholdLabels[0] = getResources().getString(R.string.low);
        thresholdLabels[1] = getResources().getString(R.string.middle);
        thresholdLabels[2] = getResources().getString(R.string.high);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.threshold_temperature_rl) {
            // Only opens a new dialog when none is showing, so repeated taps don't stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                this.dialog = UiHelper.showChoiceDialog(this, thresholdLabels,
                        new ProtectChoiceListener(this, 0));
            }
        } else if (v.getId() == R.id.time_temperature_rl) {
            if (dialog == null || !dialog.isShowing()) {
                this.dialog = UiHelper.showChoiceDialog(this, timeValues,
                        new ProtectChoiceListener(this, 1));
            }
        }
    }

    @Override
    public final void refreshData() {
        super.refreshData();
        // Nothing is read unless at least one listed device is connected; an empty or null result
        // returns early.
        ArrayList<String> list = DeviceRegistry.filterConnected((ArrayList) deviceStore.deviceList);
        if (list == null || list.size() == 0) {
            return;
        }
        String uuid = "47e9ee2b-47e9-11e4-8939-164230d1df67";
        // The result comes back asynchronously through handleMessage, which matches on this same
        // UUID.
        bleService.readCharacteristic(uuid);
    }
}
