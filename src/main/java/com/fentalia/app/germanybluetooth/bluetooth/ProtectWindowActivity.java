/*
 * Lets the user set window-open detection for a room: one row picks a low, middle or high
 * threshold and the other picks a timer in minutes, each from a one-wheel dialog. Once Bluetooth
 * and location are enabled and the room has an available device, it reads one characteristic. The
 * reply comes back through handleMessage, which fills both labels from the shared
 * mRoom.cometValues.temperature object. Picking a value updates the label, stores it in that same
 * object and writes the same characteristic. fillView relies on the views that initView finds.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

import utils.DialogUtils;

public class ProtectWindowActivity extends BleActivity {

    private RelativeLayout thresholdTemperRL;
    private RelativeLayout timeTemperRL;

    private TextView thresholdTemperTV;
    private TextView timeTemperTV;

    // Localized low / middle / high labels, filled in initView()
    private String[] windowsDetectionThreshold = new String[3];
    /**
     * Minute choices for the timer wheel; each entry must parse with Integer.valueOf when picked.
     */
    private String[] windowsDetectTimer = {"10", "20", "30", "40", "50", "60"};

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.protect_window_activity);
        thresholdTemperRL = (RelativeLayout) findViewById(R.id.threshold_temperature_rl);
        timeTemperRL = (RelativeLayout) findViewById(R.id.time_temperature_rl);
        thresholdTemperTV = (TextView) findViewById(R.id.threshold_temperature_tv);
        timeTemperTV = (TextView) findViewById(R.id.time_temperature_tv);

        windowsDetectionThreshold[0] = getResources().getString(R.string.low);
        windowsDetectionThreshold[1] = getResources().getString(R.string.middle);
        windowsDetectionThreshold[2] = getResources().getString(R.string.high);
    }

    @Override
    protected void fillView() {
        super.fillView();

        setActionBarTitle(getString(R.string.open_protect));
        setActionBarLeft(R.mipmap.left_back);

        thresholdTemperRL.setOnClickListener(this);
        timeTemperRL.setOnClickListener(this);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // The read only happens when at least one available device is found in the room's
        // CometBlue list. A null or empty list skips it and leaves both labels unset.
        ArrayList<DeviceDetailsBean> selectedDeviceList = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (null != selectedDeviceList && 0 != selectedDeviceList.size()) {
            String uiid = "47e9ee2b-47e9-11e4-8939-164230d1df67";
            // The value arrives later as a UI_NEW_VALUE_FOR_CHARACTERISTIC message, handled in
            // handleMessage.
            bleService.readCharacteristic(uiid);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.threshold_temperature_rl:
                selectWindowsDetectionThreshold();
                break;
            case R.id.time_temperature_rl:
                selectWindowOpenMinutes();
                break;
            default:
                break;
        }
    }

    private void selectWindowsDetectionThreshold() {
        // While a dialog is already showing, a tap does nothing, so repeated taps cannot stack
        // dialogs. The dialog field is shared with the timer selector.
        if (dialog != null && dialog.isShowing()) {

        } else {
            dialog = DialogUtils.showOneWheelDialog(this, windowsDetectionThreshold,
                    new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String text) {
                            super.onPositiveButton(text);

                            // The label changes even when no temperature values have been read
                            // yet; in that case nothing is stored or written.
                            thresholdTemperTV.setText(text);

                            if (null != mRoom.cometValues && (null != mRoom.cometValues.temperature)) {
                                String temperText = thresholdTemperTV.getText().toString();
                                if (TextUtils.isEmpty(temperText)) return;
                                LogUtils.d(temperText);
                                // Maps the localized label back to its numeric threshold and keeps
                                // it in the shared Temperature object that handleMessage also
                                // reads.
                                mRoom.cometValues.temperature.windowsDetectionThreshold = Temperature.DetectionThresholdStr2Num(ProtectWindowActivity.this,
                                        temperText);
                                LogUtils.d(mRoom.cometValues.temperature.windowsDetectionThreshold);

                                String uiid = "47e9ee2b-47e9-11e4-8939-164230d1df67";
                                // Sends the change using the same characteristic id that
                                // afterBleAndLocationEnabled reads.
                                bleService.writeCharacteristicWithDelay(uiid);
                            }
                        }
                    });
        }
    }

    private void selectWindowOpenMinutes() {
        if (dialog != null && dialog.isShowing()) {

        } else {
            dialog = DialogUtils.showOneWheelDialog(this, windowsDetectTimer,
                    new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String text) {
                            super.onPositiveButton(text);
                            timeTemperTV.setText(text);

                            // The same guard as the threshold path applies, so a pick before any
                            // read only changes the label.
                            if (null != mRoom.cometValues && (null != mRoom.cometValues.temperature)) {
                                String temperText = timeTemperTV.getText().toString();
                                if (TextUtils.isEmpty(temperText)) return;
                                // Parses the picked minute text, for example "30" becomes 30.
                                // Every wheel entry is a plain integer, so parsing succeeds.
                                mRoom.cometValues.temperature.windowsDetectionTimer = Integer.valueOf(temperText);

                                String uiid = "47e9ee2b-47e9-11e4-8939-164230d1df67";
                                bleService.writeCharacteristicWithDelay(uiid);
                            }
                        }
                    });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uiid = (String) msg.obj;
                // Only the characteristic this screen reads is handled; other ids fall through
                // with no effect.
                switch (uiid) {
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        if (null != mRoom.cometValues && (null != mRoom.cometValues.temperature)) {
                            Temperature temperature = mRoom.cometValues.temperature;
                            // This reverses the selection path: the numeric threshold becomes its
                            // localized label, and the timer is shown in decimal, for example 30
                            // shows as "30".
                            thresholdTemperTV.setText(Temperature.DetectionThresholdNum2Str(this,
                                    temperature.windowsDetectionThreshold));
                            timeTemperTV.setText(String.format("%d", temperature.windowsDetectionTimer));
                        }
                        break;
                }
                break;
            default:
                // Every other message type is left to BleActivity.
                super.handleMessage(msg);
        }
    }

    /**
     * The annotation lets the permission library's proxy route results here; both handlers simply
     * defer to BleActivity.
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
