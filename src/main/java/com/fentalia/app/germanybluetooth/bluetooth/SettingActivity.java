/*
 * Screen for a room's heating schedule, heating toggle, individual-mode toggle and child lock.
 * Once Bluetooth and location are ready, it reads 47e9ee2a and the seven switch-point
 * characteristics 47e9ee10 through 47e9ee16 from the room's available devices. bleService then
 * reports each value through handleMessage, which sets the toggles and the WeekTimeAdapter list
 * from the shared mRoom.cometValues. User changes go the other way: a toggle or the adapter's
 * switch-point listener first edits mRoom.cometValues and then queues delayed writes. Before
 * queuing, it sets waitWriteComplete to the number of device writes it expects, which is available
 * devices times characteristics written.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.WeekTimeAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class SettingActivity extends BleActivity {

    private RelativeLayout heatingRL;
    private RelativeLayout holidayRL;
    private RelativeLayout openProtectRL;
    private ToggleButton toggleHeating; // 休眠点开关
    private ToggleButton toggleIndividual; // 单独控制每个休眠点开关
    private ToggleButton toggleChildLock; // 是否锁定设备开关
    private ListView weekLV; // 一周的点
    private WeekTimeAdapter adapter;
    /**
     * Counts value notices for 47e9ee10 to 47e9ee16 since the last read batch and is reset to 0
     * before each batch. Every response is counted, so with two devices the toggles are refreshed
     * again on each of the 7th to 14th notice.
     */
    private int hasReceivedSwitchPoint = 0; // 有多少个switchPoint消息已经返回
    /**
     * WeekTimeAdapter calls this with the index of the changed switch point. Indexes 0 to 6 map to
     * 47e9ee10 to 47e9ee16, and any other index leaves uuuid null so nothing is written.
     */
    private WeekTimeAdapter.OnSwitchPointChangeListener switchPointChangeListener = new WeekTimeAdapter.OnSwitchPointChangeListener() {

        @Override
        public void onSwitchPointChanged(int position) {
            String uuuid = null;
            // Default expectation is one write per available device, e.g. 3 devices give 3.
            waitWriteComplete = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size(); //有write操作了
            switch (position) {
                case 0:
                    uuuid = "47e9ee10-47e9-11e4-8939-164230d1df67";
                    // When the adapter holds two rows, changing index 0 also turns individual
                    // heating off in cometValues and rewrites four more characteristics. With its
                    // own write that makes five writes per device, so 3 devices give 15.
                    if (adapter.getCount() == 2) { // 休眠点关闭了，剩下2个点-->1.周一，2.周末
                        mRoom.cometValues.onIndividualHeatChanged(false); // 这里变化了，所以发送的时候向bleService中赋值
                        waitWriteComplete = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size() * 5; // almost 5
                        bleService.writeCharacteristicWithDelay("47e9ee11-47e9-11e4-8939-164230d1df67");   //write values to others
                        bleService.writeCharacteristicWithDelay("47e9ee12-47e9-11e4-8939-164230d1df67");
                        bleService.writeCharacteristicWithDelay("47e9ee13-47e9-11e4-8939-164230d1df67");
                        bleService.writeCharacteristicWithDelay("47e9ee14-47e9-11e4-8939-164230d1df67");
                    }
                    break;
                case 1:
                    uuuid = "47e9ee11-47e9-11e4-8939-164230d1df67";
                    break;
                case 2:
                    uuuid = "47e9ee12-47e9-11e4-8939-164230d1df67";
                    break;
                case 3:
                    uuuid = "47e9ee13-47e9-11e4-8939-164230d1df67";
                    break;
                case 4:
                    uuuid = "47e9ee14-47e9-11e4-8939-164230d1df67";
                    break;
                case 5:
                    uuuid = "47e9ee15-47e9-11e4-8939-164230d1df67";
                    // Same rule for index 5: one extra write of 47e9ee16 plus its own write of
                    // 47e9ee15 makes two writes per device, so 3 devices give 6.
                    if (adapter.getCount() == 2) { // 休眠点关闭了，剩下2个点-->1.周一，2.周末
                        mRoom.cometValues.onIndividualHeatChanged(false); // 这里变化了，所以发送的时候向bleService中赋值
                        waitWriteComplete = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size() * 2; // almost 2
                        bleService.writeCharacteristicWithDelay("47e9ee16-47e9-11e4-8939-164230d1df67");
                    }
                    break;
                case 6:
                    uuuid = "47e9ee16-47e9-11e4-8939-164230d1df67";
                    break;
                default:
                    break;
            }
            // Comes after any extra writes requested in the branches above, so the changed point
            // itself is requested last.
            if (!TextUtils.isEmpty(uuuid)) bleService.writeCharacteristicWithDelay(uuuid);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.setting_activity);
        heatingRL = (RelativeLayout) findViewById(R.id.heating_temperature);
        holidayRL = (RelativeLayout) findViewById(R.id.settings_holiday);
        openProtectRL = (RelativeLayout) findViewById(R.id.open_protect);
        toggleHeating = (ToggleButton) findViewById(R.id.toggle_heating);
        toggleIndividual = (ToggleButton) findViewById(R.id.toggle_individual);
        toggleChildLock = (ToggleButton) findViewById(R.id.toggle_child_lock);
        weekLV = (ListView) findViewById(R.id.week_lv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void fillView() {
        super.fillView();
        if (mRoom != null) {
            setActionBarTitle(mRoom.getText());
            setActionBarRightText(getString(R.string.finish));
            rightTV.setTextColor(getResources().getColor(R.color.white));
            doHiddenRightAction();
            setActionBarLeft(R.mipmap.left_back);
            // The adapter works on the same cometValues object that the toggles change, which is
            // why each such change is followed by notifyDataSetChanged.
            adapter = new WeekTimeAdapter(this, mRoom.cometValues, switchPointChangeListener);
            weekLV.setAdapter(adapter);
            heatingRL.setOnClickListener(this);
            holidayRL.setOnClickListener(this);
            openProtectRL.setOnClickListener(this);
            toggleHeating.setOnClickListener(this);
            toggleIndividual.setOnClickListener(this);
            toggleChildLock.setOnClickListener(this);
        }
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        disconnecBleConnect();
    }

    /**
     * Finishes this activity and then sends a broadcast with action "finish"; its own body makes
     * no Bluetooth call.
     */
    private void disconnecBleConnect() {
        finish();
        Intent intent = new Intent();
        intent.setAction("finish");
        sendBroadcast(intent);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        ArrayList<DeviceDetailsBean> arrayList = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (null != arrayList && arrayList.size() != 0) {
            hasReceivedSwitchPoint = 0;
            bleService.readCharacteristic("47e9ee2a-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee10-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee11-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee12-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee13-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee14-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee15-47e9-11e4-8939-164230d1df67");
            bleService.readCharacteristic("47e9ee16-47e9-11e4-8939-164230d1df67");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.heating_temperature:
                gotoActivity(this, SettingTemperature.class);
                break;
            case R.id.settings_holiday:
                gotoActivity(this, HolidayActivity.class);
                break;
            case R.id.open_protect:
                gotoActivity(this, ProtectWindowActivity.class);
                break;
            // Heating toggle: changes the period count, redraws the list, then rewrites all seven
            // switch points, so waitWriteComplete is devices times 7, e.g. 2 devices give 14.
            case R.id.toggle_heating:
                mRoom.cometValues.on4HeatingPeriodsPerDayChanged(toggleHeating.isChecked());  //change total periods.
                adapter.notifyDataSetChanged(); //update views and listeners.
                waitWriteComplete = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size() * 7; //7for all write operation.
                bleService.writeCharacteristicWithDelay("47e9ee10-47e9-11e4-8939-164230d1df67");  //write values to others.
                bleService.writeCharacteristicWithDelay("47e9ee11-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ee12-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ee13-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ee14-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ee15-47e9-11e4-8939-164230d1df67");
                bleService.writeCharacteristicWithDelay("47e9ee16-47e9-11e4-8939-164230d1df67");
                break;
            // Only switching this toggle off writes anything: five characteristics (11 to 14 and
            // 16) per device, matching the devices times 5 count. Switching it on only passes the
            // new state to the adapter and redraws.
            case R.id.toggle_individual:
                if (!toggleIndividual.isChecked()) { // 命令pause关闭,剩余点:1.周一,周末
                    mRoom.cometValues.onIndividualHeatChanged(false);
                    waitWriteComplete = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size() * 5;
                    bleService.writeCharacteristicWithDelay("47e9ee11-47e9-11e4-8939-164230d1df67");  //write values to others
                    bleService.writeCharacteristicWithDelay("47e9ee12-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ee13-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ee14-47e9-11e4-8939-164230d1df67");
                    bleService.writeCharacteristicWithDelay("47e9ee16-47e9-11e4-8939-164230d1df67");
                }
                adapter.setHandleOnInvalidatedHeat(toggleIndividual.isChecked());
                adapter.notifyDataSetChanged();
                break;
            // Sets the local flag and writes 47e9ee2a without changing waitWriteComplete.
            case R.id.toggle_child_lock:
                mRoom.cometValues.flags.childProtected = toggleChildLock.isChecked(); //change local values
                bleService.writeCharacteristicWithDelay("47e9ee2a-47e9-11e4-8939-164230d1df67");  //write this char to comet.
                break;
        }
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt bluetoothGatt, BluetoothDevice device, boolean isConnected) {
        DeviceDetailsBean deviceDetailsBean = mRoom.getCometBlueList().get(0);
        if (null != deviceDetailsBean) {
            if (!isConnected) waitWriteComplete = 0;
        }
        super.uiDeviceConnectionStatusChanged(bluetoothGatt, device, isConnected);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                break;
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String mStr = (String) msg.obj;
                switch (mStr) {
                    case "47e9ee10-47e9-11e4-8939-164230d1df67":
                    case "47e9ee11-47e9-11e4-8939-164230d1df67":
                    case "47e9ee12-47e9-11e4-8939-164230d1df67":
                    case "47e9ee13-47e9-11e4-8939-164230d1df67":
                    case "47e9ee14-47e9-11e4-8939-164230d1df67":
                    case "47e9ee15-47e9-11e4-8939-164230d1df67":
                    case "47e9ee16-47e9-11e4-8939-164230d1df67":
                        hasReceivedSwitchPoint++; // 7个点都返回值了
                        // From the seventh switch-point response on, the toggles and the adapter's
                        // individual-mode state are set from cometValues.
                        if (hasReceivedSwitchPoint >= 7) {
                            // 初始化页面的一些数据
                            if (mRoom.cometValues.weatherIs4PeriodsPerDay()) { // 休眠点打开
                                toggleHeating.setChecked(true);
                            } else {
                                toggleHeating.setChecked(false);
                            }
                            boolean isIndividualMode = mRoom.cometValues.isIndividualMode();
                            toggleIndividual.setChecked(isIndividualMode);
                            adapter.setHandleOnInvalidatedHeat(isIndividualMode);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                        // The child-lock toggle is left unchanged while cometValues or its flags
                        // are null.
                        if (null != mRoom.cometValues && null != mRoom.cometValues.flags)
                            toggleChildLock.setChecked(mRoom.cometValues.flags.childProtected); //初始化锁定开关
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Annotated so the permission proxy can call it; it only delegates to BleActivity.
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
