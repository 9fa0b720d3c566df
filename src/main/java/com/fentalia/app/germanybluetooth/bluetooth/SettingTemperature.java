/*
 * Screen for three values in mRoom.cometValues.temperature: energy-saving, heating and offset
 * temperature. Once Bluetooth and location are ready it reads characteristic 47e9ee2b, and
 * handleMessage fills the three text views when that value arrives. Each row opens a one-wheel
 * dialog. A confirmed choice is shown, converted into the matching local Temperature field and
 * written back through the same characteristic with writeCharacteristicWithDelay. The inherited
 * dialog field is shared, so a new wheel opens only when no dialog is showing.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

import utils.DialogUtils;

public class SettingTemperature extends BleActivity {

    // Temperature
    private String[] arr =
            {"-5.0°C", "-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C", "-2.5°C", "-2.0°C", "-1.5°C", "-1.0°C",
                    "-0.5°C", "0.0°C", "0.5°C", "1.0°C", "1.5°C", "2.0°C", "2.5°C", "3.0°C", "3.5°C",
                    "4.0°C", "4.5°C", "5.0°C",};
    /**
     * Holds 43 entries. Index 0 and the last index start empty and are replaced in initView with
     * localized off and on labels; between them run 8.0°C to 28.0°C in 0.5 steps. Both the heating
     * and the energy-saving wheels use this list, while the offset wheel uses the 21 values from
     * -5.0°C to 5.0°C above.
     */
    private String[] arrLower =
            {"", "8.0°C", "8.5°C", "9.0°C", "9.5°C", "10.0°C", "10.5°C", "11.0°C", "11.5°C", "12.0°C", "12.5°C", "13.0°C", "13.5°C", "14.0°C", "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C", "18.0°C", "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", "21.0°C", "21.5°C", "22.0°C", "22.5°C", "23.0°C", "23.5°C", "24.0°C", "24.5°C", "25.0°C", "25.5°C", "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C", ""};

    private RelativeLayout lowerRL; // 省电温度
    private RelativeLayout heatRL; // 加热温度
    private RelativeLayout offsetRL; // 偏移温度
    private TextView lowerTemperatureTV;
    private TextView heatTemperatureTV;
    private TextView offsetTemperatureTV;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_temperature);
        lowerRL = (RelativeLayout) findViewById(R.id.temperature_lower_rl);
        heatRL = (RelativeLayout) findViewById(R.id.temperature_heat_rl);
        offsetRL = (RelativeLayout) findViewById(R.id.temperature_offset_rl);
        lowerTemperatureTV = (TextView) findViewById(R.id.lower_temperature_tv);
        heatTemperatureTV = (TextView) findViewById(R.id.heat_temperature_tv);
        offsetTemperatureTV = (TextView) findViewById(R.id.offset_temperature_tv);

        // First and last entries are the localized "off" and "on" labels
        arrLower[0] = getString(R.string.off);
        arrLower[arrLower.length - 1] = getString(R.string.on);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.temperature));
        setActionBarLeft(R.mipmap.left_back);
        lowerRL.setOnClickListener(this);
        heatRL.setOnClickListener(this);
        offsetRL.setOnClickListener(this);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        ArrayList<DeviceDetailsBean> arrayList = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (null == arrayList || arrayList.size() == 0) {
        } else {
            // 读取温度
            bleService.readCharacteristic("47e9ee2b-47e9-11e4-8939-164230d1df67");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.temperature_lower_rl: // 省电温度
                selectTemperatureLower();
                break;
            case R.id.temperature_heat_rl:  // 加热温度
                selectTemperatureHeat();
                break;
            case R.id.temperature_offset_rl: // 偏移温度
                selectTemperatureOffset();
                break;
        }
    }

    // 选择最大温度
    private void selectTemperatureHeat() {
        // A new wheel is created only when there is no dialog yet or the previous one is closed,
        // so repeated taps do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String s) {
                    super.onPositiveButton(s);
                    heatTemperatureTV.setText(s);
                    // The chosen label, which may be the off or on entry, is converted by
                    // String2TempNum with this activity as context. The write follows at once with
                    // no empty check.
                    mRoom.cometValues.temperature.heatingTemp = Temperature.String2TempNum(SettingTemperature.this, s); //change local values.
                    bleService.writeCharacteristicWithDelay("47e9ee2b-47e9-11e4-8939-164230d1df67");  //write temperature to comet.
                }
            });
        }
    }

    // 选择最低温度
    private void selectTemperatureLower() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String s) {
                    super.onPositiveButton(s);
                    lowerTemperatureTV.setText(s);
                    // The value is read back from the text view, and both the conversion and the
                    // write are skipped when that text is empty.
                    String lowerTemperature = lowerTemperatureTV.getText().toString();
                    if (!TextUtils.isEmpty(lowerTemperature)) {
                        mRoom.cometValues.temperature.energySavingTemp = Temperature.String2TempNum(SettingTemperature.this, lowerTemperature); //change local values.
                        bleService.writeCharacteristicWithDelay("47e9ee2b-47e9-11e4-8939-164230d1df67");  //write temperature to comet.
                    }
                }
            });
        }
    }

    // 选择偏移温度
    private void selectTemperatureOffset() {
        // Uses the inherited hasDialogShowing instead of the null and isShowing test of the other
        // two pickers.
        if (!hasDialogShowing()) {
            dialog = DialogUtils.showOneWheelDialog(this, arr, new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String s) {
                    super.onPositiveButton(s);
                    offsetTemperatureTV.setText(s);
                    if (mRoom.cometValues != null && mRoom.cometValues.temperature != null) {  //double check.
                        String tempOffset = offsetTemperatureTV.getText().toString();
                        if (!TextUtils.isEmpty(tempOffset)) {
                            // Drops the last two characters, the degree sign and C; e.g. "-1.5°C"
                            // becomes "-1.5", which Double.valueOf parses as -1.5 before
                            // SheShiDuTpTempNum converts it.
                            tempOffset = tempOffset.substring(0, tempOffset.length() - 2); // remove °C
                            mRoom.cometValues.temperature.offsetsTemp = Temperature.SheShiDuTpTempNum(Double.valueOf(tempOffset)); //change local values.
                            bleService.writeCharacteristicWithDelay("47e9ee2b-47e9-11e4-8939-164230d1df67");  //write temperature to comet.
                        }
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String mStr = (String) msg.obj;
                switch (mStr) {
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        // 初始化页面所有数据,设置温度显示
                        Temperature temperature = mRoom.cometValues.temperature;
                        lowerTemperatureTV.setText(Temperature.TempNumToString(this, temperature.energySavingTemp));
                        heatTemperatureTV.setText(Temperature.TempNumToString(this, temperature.heatingTemp));
                        // A stored offset outside -10 to 10 is shown as the invalid label instead
                        // of being converted.
                        if (temperature.offsetsTemp >= -10
                                && temperature.offsetsTemp <= 10) {
                            double celsius = Temperature.TempNumToSheShiDu(temperature.offsetsTemp);// 获取到摄氏度
                            // %s prints the double the way Double.toString does, e.g. 1.5 gives
                            // "1.5°C" and -5.0 gives "-5.0°C", matching the wheel labels.
                            offsetTemperatureTV.setText(String.format("%s°C", celsius));
                        } else {
                            offsetTemperatureTV.setText(getString(R.string.NAL_invalid));
                        }
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Annotated so the permission proxy can call it on a grant; it only delegates to BleActivity.
     */
    @Override
    @PermissionGrant(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationSuccess() {
        super.requestCoarseLocationSuccess();
    }

    /**
     * Annotated so the permission proxy can call it on denial; it only delegates to BleActivity.
     */
    @Override
    @PermissionDenied(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationFailed() {
        super.requestCoarseLocationFailed();
    }
}
