/*
 * Shows the room's holiday settings in a list and keeps them in step with the device over
 * Bluetooth. When Bluetooth and location are enabled and the room has available Comet devices, it
 * reads the characteristic for holiday 0. Each holiday the adapter reports as changed writes its
 * own characteristic. Any new value for one of the eight holiday characteristics refreshes the
 * list. The adapter's popup is dismissed on destroy.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.HolidayTimeAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class HolidayActivity extends BleActivity {


    private ListView progLV;
    private HolidayTimeAdapter adapter;


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.prog_time_activity);

        progLV = (ListView) findViewById(R.id.prog_lv);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.holiday_setting));
        setActionBarLeft(R.mipmap.left_back);

        // The adapter gets mRoom.cometValues and the change listener. handleMessage only calls
        // notifyDataSetChanged, so the list shows whatever those values hold at that moment.
        adapter = new HolidayTimeAdapter(this, mRoom.cometValues, listener);
        progLV.setAdapter(adapter);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        ArrayList<DeviceDetailsBean> devices = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        // Without an available Comet device there is nothing to read, so the read is skipped.
        if (devices == null || devices.size() == 0) {
            return;
        }
        // Reads the same characteristic that holiday index 0 writes.
        bleService.readCharacteristic("47e9ee20-47e9-11e4-8939-164230d1df67");
    }

    @Override
    protected void onDestroy() {
        // Dismisses the adapter's popup, if one was created, before the activity is destroyed.
        if (adapter != null && adapter.popupWindowUtil != null) {
            adapter.popupWindowUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    /**
     * Maps holiday index 0 to 7 onto characteristics ending ee20 to ee27; for example, index 3
     * writes the one ending ee23. Any other index leaves uuid null, and nothing is written.
     */
    private HolidayTimeAdapter.OnHolidaySettingChanged listener = new HolidayTimeAdapter.OnHolidaySettingChanged() {
        @Override
        public void onHolidaySettingChanged(int holidayIndex) {
            // 每个假期设置项对应一个特征uuid
            String uuid = null;
            switch (holidayIndex) {
                case 0:
                    uuid = "47e9ee20-47e9-11e4-8939-164230d1df67";
                    break;
                case 1:
                    uuid = "47e9ee21-47e9-11e4-8939-164230d1df67";
                    break;
                case 2:
                    uuid = "47e9ee22-47e9-11e4-8939-164230d1df67";
                    break;
                case 3:
                    uuid = "47e9ee23-47e9-11e4-8939-164230d1df67";
                    break;
                case 4:
                    uuid = "47e9ee24-47e9-11e4-8939-164230d1df67";
                    break;
                case 5:
                    uuid = "47e9ee25-47e9-11e4-8939-164230d1df67";
                    break;
                case 6:
                    uuid = "47e9ee26-47e9-11e4-8939-164230d1df67";
                    break;
                case 7:
                    uuid = "47e9ee27-47e9-11e4-8939-164230d1df67";
                    break;
                default:
                    break;

            }
            if (!TextUtils.isEmpty(uuid)) {
                // 延迟写入该uuid对应的特征
                bleService.writeCharacteristicWithDelay(uuid);
            }
        }
    };


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                // msg.obj carries the UUID of the characteristic that changed. Only the eight
                // holiday UUIDs refresh the list; other UUIDs are ignored here rather than passed
                // to the base class.
                String uuid = (String) msg.obj;
                switch (uuid) {

                    case "47e9ee20-47e9-11e4-8939-164230d1df67":
                    case "47e9ee21-47e9-11e4-8939-164230d1df67":
                    case "47e9ee22-47e9-11e4-8939-164230d1df67":
                    case "47e9ee23-47e9-11e4-8939-164230d1df67":
                    case "47e9ee24-47e9-11e4-8939-164230d1df67":
                    case "47e9ee25-47e9-11e4-8939-164230d1df67":
                    case "47e9ee26-47e9-11e4-8939-164230d1df67":
                    case "47e9ee27-47e9-11e4-8939-164230d1df67":
                        adapter.notifyDataSetChanged();
                        break;

                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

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
