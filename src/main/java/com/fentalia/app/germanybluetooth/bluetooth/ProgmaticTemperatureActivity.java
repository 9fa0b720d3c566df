/*
 * Edits the heating temperature, saving temperature and offset shared by one or more profiles.
 * loadData reads the profile keys from the intent and shows the first key's ProgmaticChars. Each
 * row click opens a one-wheel dialog whose confirmed string is converted back to a byte and stored
 * into every listed profile in mRoom.progmaticValueMap. onDestroy sends the listed profiles
 * through bleService.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

import utils.DialogUtils;

public class ProgmaticTemperatureActivity extends BleActivity {


    private TextView progmaticLowerTV;
    private TextView progmaticHeatTV;
    private TextView progmaticOffsetTV;
    private ArrayList<String> profileNames;
    private ProgmaticChars progmaticValue;
    private RelativeLayout temperatureHeatRL;
    private RelativeLayout temperatureLowerRL;
    private RelativeLayout temperatureOffsetRL;


    /**
     * Offset choices from -5.0 to 5.0 in 0.5 steps, 21 entries. The chosen string is parsed
     * numerically in selectTemperatureOffsetDialog.
     */
    private String arr[] = {"-5.0°C", "-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C", "-2.5°C", "-2.0°C", "-1.5°C", "-1.0°C", "-0.5°C",
            "0.0°C",
            "0.5°C", "1.0°C", "1.5°C", "2.0°C", "2.5°C", "3.0°C", "3.5°C", "4.0°C", "4.5°C", "5.0°C"};
    /**
     * Choices from 8.0 to 28.0 in 0.5 steps, with blank first and last slots, 43 entries in all.
     * Both the heat and the lower dialogs use this list.
     */
    private String arrLower[] = {"", "8.0°C", "8.5°C", "9.0°C", "9.5°C", "10.0°C", "10.5°C", "11.0°C", "11.5°C", "12.0°C",
            "12.5°C",
            "13.0°C", "13.5°C", "14.0°C", "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C", "18.0°C",
            "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", "21.0°C", "21.5°C", "22.0°C", "22.5°C", "23.0°C",
            "23.5°C", "24.0°C", "24.5°C", "25.0°C", "25.5°C", "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C", ""};


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_temeperature);
        progmaticLowerTV = (TextView) findViewById(R.id.progmatic_lower_temperature_tv);
        progmaticHeatTV = (TextView) findViewById(R.id.progmatic_heat_temperature_tv);
        progmaticOffsetTV = (TextView) findViewById(R.id.progmatic_offset_temperature_tv);
        temperatureHeatRL = (RelativeLayout) findViewById(R.id.temperature_heat_rl);
        temperatureLowerRL = (RelativeLayout) findViewById(R.id.temperature_lower_rl);
        temperatureOffsetRL = (RelativeLayout) findViewById(R.id.temperature_offset_rl);

        // Fills the blank end slots with the localized off and on labels, so the wheel never shows
        // an empty choice.
        arrLower[0] = getString(R.string.off);
        arrLower[arrLower.length - 1] = getString(R.string.on);
    }

    @Override
    protected void loadData() {
        super.loadData();
        profileNames = (ArrayList<String>) getIntent().getSerializableExtra("EXAR_DATA");
        progmaticValue = mRoom.progmaticValueMap.get(profileNames.get(0));
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left_back);
        setActionBarTitle(R.string.progmatic_settings);
        // Only the first profile's values are shown, and the others are overwritten when a dialog
        // is confirmed.
        progmaticHeatTV.setText(Temperature.TempNumToString(this, progmaticValue.heatingTmperature));
        progmaticLowerTV.setText(Temperature.TempNumToString(this, progmaticValue.savingTemperature));
        // The offset byte is turned into a Celsius number and shown with the unit string appended.
        progmaticOffsetTV.setText(String.valueOf(Temperature.TempNumToSheShiDu(progmaticValue.offset)) + getString(R.string.NAL_temperature_unit));
        temperatureHeatRL.setOnClickListener(this);
        temperatureLowerRL.setOnClickListener(this);
        temperatureOffsetRL.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Sends all listed profiles, carrying any temperatures chosen here, before the screen is
        // torn down.
        bleService.writeProfiles(profileNames);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.temperature_lower_rl :
                selectTemperatureLowerDialog();
                break;
            case R.id.temperature_heat_rl:
                selectTemperatureHeatDialog();
                break;
            case R.id.temperature_offset_rl:
                selectTemperatureOffsetDialog();
                break;
        }
    }


    /**
     * 设置HeatTemperature温度
     */
    private void selectTemperatureHeatDialog() {
        // A dialog opens only when none is showing, so repeated taps do not stack dialogs. dialog
        // is an inherited field shared by all three pickers.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String str) {
                    super.onPositiveButton(str);
                    progmaticHeatTV.setText(str);
                    // Reads the text back from the view, so the value stored is what is shown. An
                    // empty entry leaves every profile unchanged.
                    String strTxt = progmaticHeatTV.getText().toString();
                    if (!TextUtils.isEmpty(strTxt)) {
                        // The number from String2TempNum is narrowed to a byte, and that same byte
                        // is written into every listed profile.
                        byte temp = (byte) Temperature.String2TempNum(ProgmaticTemperatureActivity.this, strTxt);
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            p.heatingTmperature = temp;
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置LowerTemperature温度
     */
    private void selectTemperatureLowerDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String str) {
                    super.onPositiveButton(str);
                    progmaticLowerTV.setText(str);
                    // Blank strings are skipped so no conversion is attempted on them.
                    if (!TextUtils.isEmpty(str)) {
                        byte temp = (byte) Temperature.String2TempNum(ProgmaticTemperatureActivity.this, str);
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            p.savingTemperature = temp;
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置OffsetTemperature温度
     */
    private void selectTemperatureOffsetDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arr, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String str) {
                    super.onPositiveButton(str);
                    progmaticOffsetTV.setText(str);
                    if (!TextUtils.isEmpty(str)) {
                        // Drops the last two characters, the degree sign and C. For example
                        // "-1.5°C" becomes "-1.5", which Double.valueOf reads as -1.5 before
                        // SheShiDuTpTempNum converts it.
                        String res = str.substring(0, str.length() - 2);
                        byte tempNum = (byte) Temperature.SheShiDuTpTempNum(Double.valueOf(res));
                        for (String key : profileNames) {
                            ProgmaticChars p = mRoom.progmaticValueMap.get(key);
                            p.offset = tempNum;
                        }
                    }
                }
            });
        }
    }

    /**
     * Annotated for the permission library, which calls it through the proxy's grant on code 83.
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
