/*
 * Screen that shows and controls the Bluetooth LE devices of one room, using the shared BLE
 * service held by the application object. Once Bluetooth and location are on, it asks the service
 * for the room's stored devices, merges them into the room and scans until every stored device is
 * seen. When scanning stops, it starts connecting to the devices that were found. The service
 * reports back through the ui callbacks and handler messages. Read and write completions form a
 * chain: software and firmware version reads, a characteristic write, then time, battery and
 * temperature requests. The room object is shared by the adapter, the service and the application,
 * and is cleared on destroy. The arc control turns its progress into the room's desired
 * temperature code and writes it out.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.DeviceDetailAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;
import com.fentalia.app.germanybluetooth.bleBluetooth.GermanyUuids;
import com.fentalia.app.germanybluetooth.widget.SeekArc;
import com.idelan.app.Util.ToastUtil;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtils;
import utils.MyToastUtil;

public class RoomDevicesActivity extends BleActivity {
    private ImageView bluetoothIconIv, settingsIV, arrowIV;
    private TextView temperatureTv, temperatureUnit;
    private ListView mDevicesLV;
    private SeekArc seekArc;
    private Button setPinBtn;
    /**
     * Closes this screen on any broadcast with action "finish"; registered in initView and
     * unregistered in onDestroy.
     */
    private MyReceive receiver;
    private DeviceDetailAdapter mDeviceAdapter;
    private int odofd;

    /**
     * Starts true so the first afterBleAndLocationEnabled call starts the scan; onRestart sets it
     * back to true only when Bluetooth is found off.
     */
    private boolean needToScanAndConnectAllBle = true;
    /**
     * Activity-wide, not per device: only the first device whose firmware write succeeds gets a
     * temperature read, until onRestart sets this true again.
     */
    private boolean needToReadTemperature = true;
    /**
     * Same one-shot rule as the temperature flag, for the read of the ef59 characteristic after a
     * write of a device type 2 characteristic completes.
     */
    private boolean needToReadProgtimeFlags = true;


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.room_devices_activity);
        bluetoothIconIv = (ImageView) findViewById(R.id.bluetooth_icon_iv);
        settingsIV = (ImageView) findViewById(R.id.settings_iv);
        seekArc = (SeekArc) findViewById(R.id.seekArc);
        temperatureTv = (TextView) findViewById(R.id.temperature_tv);
        temperatureUnit = (TextView) findViewById(R.id.temperature_unit);
        arrowIV = (ImageView) findViewById(R.id.arrow_iv);
        setPinBtn = (Button) findViewById(R.id.set_pin_btn);
        mDevicesLV = (ListView) findViewById(R.id.device_detial_lv);
        receiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // 取得房间
        String roomName = getIntent().getStringExtra("EXAR_DATA");
        // The new room is also published on the application object and handed to the service, so
        // all three share the same instance until onDestroy clears them.
        mRoom = new RoomBean(this, roomName);
        MyApplication.instance.mCurrentRoom = mRoom;
        bleService = MyApplication.instance.bleService;
        // Without a service there is nothing to scan or connect with, so the screen closes itself
        // at once.
        if (bleService == null) {
            finish();
        } else {
            bleService.setCurrentRoom(mRoom);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left_back);
        setActionBarRight(R.mipmap.right);
        setActionBarTitle(mRoom.getText());
        settingsIV.setOnClickListener(this);
        arrowIV.setOnClickListener(this);
        mDeviceAdapter = new DeviceDetailAdapter(this, mRoom);
        mDevicesLV.setAdapter(mDeviceAdapter);
        mDevicesLV.setOnItemClickListener(this);
        setPinBtn.setOnClickListener(this);// 配对按钮监听
        mDeviceAdapter.setOnRightMenuListener(new DeviceDetailAdapter.onRightMenuListener() {
            @Override
            public void onRightMenuClicked(final int which, final int position) {
                mDeviceAdapter.closeMenu();
                // Ignores menu clicks while an earlier dialog is still open, so two dialogs can't
                // stack.
                if (dialog != null && dialog.isShowing()) return;
                switch (which) {
                    case 1:
                        dialog = DialogUtils.showInputBluetoothDialog(RoomDevicesActivity.this,
                                getString(R.string.modify_bluetooth_name), new DialogUtils.DialogCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(String name) {
                                        // The limit is on bytes, not characters: getBytes uses the
                                        // platform charset, UTF-8 on Android, so a 7-character
                                        // name of 3-byte characters (21 bytes) is rejected.
                                        if (name.getBytes().length > 20) {
                                            MyToastUtil.showToastShort(RoomDevicesActivity.this, getString(R.string.Device_name_too_long));
                                            return;
                                        }
                                        super.onPositiveButton(name);
                                        // Changes the shown name in memory, redraws the list, then
                                        // saves the bean under the room's name in the service's
                                        // records.
                                        DeviceDetailsBean deviceBean = mDeviceAdapter.getItem(position);
                                        deviceBean.showName = name;
                                        mDeviceAdapter.notifyDataSetChanged();
                                        bleService.updateRecord(mRoom.getText(), deviceBean);
                                    }
                                });
                        break;
                    case 2:
                        dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_bluetooth),
                                RoomDevicesActivity.this, new DialogUtils.DialogCallBack() {
                                    @Override
                                    public void onPositiveButton(Object obj) {
                                        super.onPositiveButton(obj);
                                        // Removes the device from the room, its list row and its
                                        // stored record, then closes its GATT link if one is open.
                                        DeviceDetailsBean deviceBean = mDeviceAdapter.getItem(position);
                                        mRoom.remove(deviceBean);
                                        mDeviceAdapter.notifyDataSetChanged();
                                        bleService.deleteRecord(mRoom.getText(), deviceBean.getAddress());
                                        if (deviceBean.gatt != null) {
                                            BleService.disconnectGatt(deviceBean.gatt);
                                            deviceBean.gatt = null;
                                        }
                                        upDateUI();// 删除设备后刷新连接状态和控制界面
                                    }
                                });
                        break;
                    default:

                        break;
                }
            }

        });
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Maps arc progress to a desired temperature code: 0 gives 0x09, the maximum gives
                // 0x3d, and any other value p gives p-1+0x10. For example, progress 5 gives 0x14.
                Temperature temp = mRoom.cometValues.temperature;
                int i;
                if (progress == 0) i = 0x09;
                else if (progress == seekArc.getMax()) i = 0x3d;
                else i = progress - 1 + 0x10;
                // Writes only when the code actually changes, so repeated progress events at the
                // same position send nothing.
                if (temp.desiredTemp != i) {
                    temp.desiredTemp = i;//温度设置
                    bleService.writeCharacteristicWithDelay("47e9ee2b-47e9-11e4-8939-164230d1df67");
                    // Passing false updates only the text and unit, and leaves the arc where the
                    // user put it.
                    setCometTemperature(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        mDeviceAdapter.setWidgetClickListener(new DeviceDetailAdapter.WidgetClickListener() {
            @Override
            public void onClockClicked(int pos) {
                DeviceDetailsBean bean = mDeviceAdapter.getItem(pos);
                if (bean.successSetPin == 1) {
                    gotoActivity(RoomDevicesActivity.this, ProgTimeActivity.class, null, pos);
                } else {
                    MyToastUtil.showToastShort(RoomDevicesActivity.this, getString(R.string.device_is_not_online));
                }
            }
        });
    }

    /**
     * Reverses the arc mapping for display. A true argument also moves the arc, as when a value is
     * read from a device. For example, 0x14 sets progress to 0x14-0x10+1 = 5. Codes outside 0x09,
     * 0x3d and 0x10..0x38 change nothing on screen.
     */
    private void setCometTemperature(boolean refreshSeekArcProgress) {
        Temperature t = mRoom.cometValues.temperature;
        if (t.desiredTemp == 0x09) {
            if (refreshSeekArcProgress)
                seekArc.setProgress(0);
            temperatureTv.setText(getString(R.string.off));
            temperatureUnit.setVisibility(View.GONE);
        } else if (t.desiredTemp == 0x3d) {
            if (refreshSeekArcProgress)
                seekArc.setProgress(seekArc.getMax());
            temperatureTv.setText(getString(R.string.on));
            temperatureUnit.setVisibility(View.GONE);
        } else if (t.desiredTemp >= 0x10 && t.desiredTemp <= 0x38) {
            if (refreshSeekArcProgress)
                seekArc.setProgress(t.desiredTemp - 0x10 + 1);
            temperatureTv.setText(String.valueOf(Temperature.TempNumToSheShiDu(t.desiredTemp)));
            temperatureUnit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        // Points the service's callbacks and messages back at this activity and its handler when
        // the screen comes back.
        bleService.setUiCallBackAndUiHandler(this, uiHandler);
        needToReadTemperature = true;
        needToReadProgtimeFlags = true;
        // With Bluetooth off, the room is reset and the next enabling runs a full scan again. With
        // it on, a connect pass is queued and each connected device will read its battery again.
        if (!isBluetoothFunctionOpen()) {
            needToScanAndConnectAllBle = true;
            mRoom.init();
        } else {
            // Posted: it runs once the screen is in front again, after onResume and any result.
            uiHandler.obtainMessage(CONNECT_TO_DEVICES).sendToTarget();
            for (DeviceDetailsBean bean : mRoom.getHasConnected()) {
                bean.needToReadBattery = true;
            }
        }
        super.onRestart();
        upDateUI();
    }

    private void upDateUI() {
        // 根据连接情况给标题栏显示黄色/蓝色标志
        if (mRoom.getNeedToTryConnect().size() == 0 && mRoom.getHasConnected().size() > 0) {
            bluetoothIconIv.setImageResource(R.mipmap.bluetooth);
        } else {
            bluetoothIconIv.setImageResource(R.mipmap.warning);
        }
        // 获取COMETBLUE类型设备列表，如果不为空且数量大于0，则显示复杂控制UI,否则隐藏
        ArrayList<DeviceDetailsBean> list = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        // The arc and settings stay hidden until at least one device in the COMETBLUE list counts
        // as available.
        if (list != null && list.size() > 0) {
            seekArc.setVisibility(View.VISIBLE);
            settingsIV.setVisibility(View.VISIBLE);
        } else {
            seekArc.setVisibility(View.INVISIBLE);
            settingsIV.setVisibility(View.INVISIBLE);
        }
        // Follows the same arrow state as onClick, so a refresh keeps whichever list the user
        // picked.
        if (arrowIV.isSelected()) {
            mDeviceAdapter.setList(mRoom.getCometBlueList());
        } else {
            mDeviceAdapter.setList(mRoom.getProgtimeBlueList());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void doClickRightAction() {
        super.doClickRightAction();
        // Shows a limit message instead of opening the device picker once the room is full.
        // Otherwise the picker opens with the room name, and its result comes back in
        // onActivityResult.
        if (weatherDeviceInRoomReachMax()) {
            showUpperLimitMsg();
        } else
            gotoActivityForResult(RoomDevicesActivity.this, DeviceListActivity.class, mRoom.getText(), DEVICE_LIST_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.settings_iv:// 复杂设备设置
                gotoActivity(this, SettingActivity.class);
                break;
            case R.id.arrow_iv:
                // Each tap flips the arrow state and swaps the list between COMETBLUE and Progtime
                // devices.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mDeviceAdapter.setList(mRoom.getCometBlueList());
                } else {
                    mDeviceAdapter.setList(mRoom.getProgtimeBlueList());
                }
                break;
            case R.id.set_pin_btn:// 配对
                setPinDialog(null);
                break;

        }

    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        if (needToScanAndConnectAllBle) {
            needToScanAndConnectAllBle = false;// false保证了只扫描一次蓝牙
            // The service replies with the room's stored records in a START_SCAN_BLE_LIST message
            // to uiHandler, which handleMessage picks up.
            bleService.getBleDevicesInTheRoomAndStartScan(mRoom.getText(), uiHandler, START_SCAN_BLE_LIST);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SCANNING_HAS_STOP:
                onScanningStop();
                break;
            case START_SCAN_BLE_LIST:
                // Only an ArrayList payload is used, and only while the room still exists.
                // Scanning starts only if some stored device still needs a connection.
                if (msg.obj instanceof ArrayList && mRoom != null) {

                    LogUtils.d(msg.obj);
                    ArrayList<DataBaseBean> list = (ArrayList<DataBaseBean>) msg.obj;
                    mRoom.updateDeviceListFromDB(this, list);// 用数据库中的记录更新房间设备列表
                    if (mRoom.getNeedToTryConnect().size() > 0) {
                        startScanning();
                    }
                }
                break;
            case UPDATE_UI:
                upDateUI();
                break;
            case CONNECT_TO_DEVICES:
                connectToDevices();
                break;
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String obj = (String) msg.obj;
                // Only the two characteristics below refresh this screen. Temperature also moves
                // the arc to the value read; battery redraws the device rows.
                switch (obj) {
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        upDateUI();
                        setCometTemperature(true);
                        break;
                    case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                        upDateUI();
                        mDeviceAdapter.notifyDataSetChanged();
                        break;
                }
                break;

            default:
                super.handleMessage(msg);
                break;

        }
    }

    private void handleFoundDevice(BluetoothDevice device, int rssi) {
        // Only devices already in the room that have no BluetoothDevice yet are taken, so a device
        // seen again in later scan results is ignored.
        if (mRoom != null && device != null) {
            DeviceDetailsBean bean = mRoom.getDeviceBean(device.getAddress());
            if (bean != null && bean.ble == null) {
                bean.ble = device;// 为搜索到的设备添加ble信息
                super.uiDeviceFound(device, rssi);
                // The scan keeps going until every room device has been seen; then it is stopped
                // and a toast is shown.
                if (!mRoom.hasFoundAllDevice()) return;
                MyToastUtil.showToastShort(this, getString(R.string.device_IDs_were_found));
                LogUtils.d("stopScan");
                bleService.stopScanning(true);
            }
        }
    }

    protected void onScanningStop() {
        // Connecting is tried only if the scan found at least one room device. The UI is refreshed
        // either way.
        if (mRoom.hasDeviceFound()) {
            connectToDevices();
        }
        upDateUI();
    }

    private void connectToDevices() {
        // isInFrontGround is set true in onResume and false in onPause, so no connects start while
        // the screen is not in front.
        if (!isInFrontGround) return;
        for (DeviceDetailsBean bean : mRoom.getNeedToTryConnect()) {
            if (bean.ble != null) {
                // 每个设备最多尝试连接5次，发起连接成功后等待回调
                while (bean.hasTryConnectTime < DeviceDetailsBean.MAX_TRY_CONNECT_TIME) {
                    // The attempt counter lives on the bean and is not reset here, so a bean that
                    // has used up its attempts gets no more connect calls from this method.
                    bean.hasTryConnectTime += 1;
                    showReconnectToast(bean.showName, bean.hasTryConnectTime);
                    LogUtils.d("%d try connect to %s", bean.hasTryConnectTime, bean.getAddress());
                    // Returns after the first connect call that succeeds, so each pass starts at
                    // most one connection. The UI refresh and dialog dismissal below then run only
                    // when no connection was started.
                    if (bleService.connect(bean.ble, bean.gatt)) {
                        return;
                    } else {
                        MyToastUtil.showToastShort(this, getString(R.string.connect_to_special_bluetooth_device_failed));
                    }
                }
            } else {
                ToastUtil.showShort(this, getString(R.string.special_device_disconnected));
            }
        }
        upDateUI();
        dismissLoadingDialog();
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        if (device != null) handleFoundDevice(device, rssi);
    }

    @Override
    @TargetApi(21)
    public void uiDeviceFound(List<ScanResult> results) {
        // The batch form from API 21 sends each result with its own RSSI through the same
        // single-device path.
        if (results != null) {
            for (ScanResult result : results) {
                if (result.getDevice() != null)
                    handleFoundDevice(result.getDevice(), result.getRssi());
            }
        }
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice dev, BluetoothGattService service,
                                            BluetoothGattCharacteristic ch, final byte[] rawValue, final String timestamp) {
        super.uiNewValueForCharacteristic(gatt, dev, service, ch, rawValue, timestamp);
        // Devices not in the room and callbacks without a characteristic are dropped, after the
        // base class has already handled them.
        final DeviceDetailsBean bean = mRoom.getDeviceBean(dev.getAddress());
        if (ch == null || bean == null) return;
        String uuid = ch.getUuid().toString().toLowerCase();
        switch (uuid) {
            case "00002a28-0000-1000-8000-00805f9b34fb":
                // The 2a28 value triggers a read of 2a26, and each of the two saves the bean's
                // record. The 2a26 result then decides when the ee30 write happens.
                bleService.readCharacteristic(bean, "00002a26-0000-1000-8000-00805f9b34fb");
                bleService.updateRecord(mRoom.getText(), bean);
                break;
            case "00002a26-0000-1000-8000-00805f9b34fb":
                bleService.updateRecord(mRoom.getText(), bean);
                // A positive compareToIgnoreCase means the device version sorts before the version
                // string in resources. For example, comparing "2.0" to "1.9" gives a positive
                // value, so the write waits 3000 ms.
                int region = getString(R.string.NAL_firmware_version).compareToIgnoreCase(bean.coblVersion);
                if (region > 0) {
                    // 固件版本较旧时延时写入
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleService.writeCharacteristic(bean, "47e9ee30-47e9-11e4-8939-164230d1df67");
                        }
                    }, 3000L);
                } else {
                    bleService.writeCharacteristic(bean, "47e9ee30-47e9-11e4-8939-164230d1df67");
                }
                break;
            case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                // While the bean's battery is still -1 after this read, the read is retried after
                // 2000 ms, and again after each later result that leaves it at -1.
                if (bean.battery == -1) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleService.readCharacteristic(bean, "47e9ee2c-47e9-11e4-8939-164230d1df67");
                        }
                    }, 2000L);
                }
                break;
        }
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic
            ch, int status) {
        // Checks for null before taking the address, because the room lookup needs the device of
        // the GATT link.
        if (gatt == null || gatt.getDevice() == null || ch == null) return;
        String uuid = ch.getUuid().toString().toLowerCase();
        DeviceDetailsBean deviceBean = mRoom.getDeviceBean(gatt.getDevice().getAddress());
        if (TextUtils.isEmpty(uuid) || deviceBean == null) return;
        // The base class is called only for writes from room devices with a non-empty UUID.
        super.uiWriteComplete(gatt, ch, status);
        switch (uuid) {
            case "47e9ef62-47e9-11e4-8939-164230d1df67":
                uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                break;
            case "47e9ee30-47e9-11e4-8939-164230d1df67":
                uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                // Status 0 is GATT success, and only a successful ee30 write starts the time,
                // battery and temperature requests.
                if (status == 0) afterGetFirmwareVersionReadWriteCharacter(deviceBean);
                break;
            case "47e9ee01-47e9-11e4-8939-164230d1df67":
                // A failed ee01 write is sent again at once, on each failure. Success clears
                // needToWriteTime so it is not written again.
                if (status == 0) {
                    deviceBean.needToWriteTime = false;
                } else {
                    bleService.writeCharacteristic(deviceBean, "47e9ee01-47e9-11e4-8939-164230d1df67");
                }
                break;
            // A successful ef51 write also clears the time flag and is followed by an ef61 write,
            // whose completion only refreshes the UI.
            case "47e9ef51-47e9-11e4-8939-164230d1df67":
                if (status == 0) {
                    deviceBean.needToWriteTime = false;
                    bleService.writeCharacteristic(deviceBean, "47e9ef61-47e9-11e4-8939-164230d1df67");
                }
                break;
        }
        // Runs after the UUID switch for every write completion. Type 2 writes keep writing ef51
        // until needToWriteTime is cleared, and trigger the one-time ef59 read.
        int flagOfType = GermanyUuids.getDeviceTypeFromChar(uuid);
        switch (flagOfType) {
            case 2:
                if (deviceBean.needToWriteTime) {
                    bleService.writeCharacteristic(deviceBean, "47e9ef51-47e9-11e4-8939-164230d1df67");
                }
                if (needToReadProgtimeFlags) {
                    needToReadProgtimeFlags = false;
                    bleService.readCharacteristic("47e9ef59-47e9-11e4-8939-164230d1df67");
                }
                break;
        }
    }

    /**
     * Runs after each successful ee30 write. Time is written while the bean still needs it.
     * Battery is read once per bean until onRestart sets the flag again. Temperature is read once
     * per screen start.
     */
    private void afterGetFirmwareVersionReadWriteCharacter(final DeviceDetailsBean deviceBean) {
        if (deviceBean.needToWriteTime) {
            bleService.writeCharacteristic(deviceBean, "47e9ee01-47e9-11e4-8939-164230d1df67");
        }
        if (deviceBean.needToReadBattery) {
            deviceBean.needToReadBattery = false;
            bleService.readCharacteristic(deviceBean, "47e9ee2c-47e9-11e4-8939-164230d1df67");
        }
        if (needToReadTemperature) {
            needToReadTemperature = false;
            bleService.readCharacteristic(deviceBean, "47e9ee2b-47e9-11e4-8939-164230d1df67");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are used. The device picker returns the new devices under a key
        // taken from a string resource, and they are added to the room.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case DEVICE_LIST_ACTIVITY:
                ArrayList<BluetoothDevice> list = data.getParcelableArrayListExtra(getResources().getString(R.string.new_add_ble_devices));
                if (list != null && list.size() > 0) {
                    mRoom.addNewAddedDevices(this, list);// 新添加的设备
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFrontGround = true;
    }

    /**
     * Read by connectToDevices so that queued connect messages do nothing while the screen is
     * paused.
     */
    private boolean isInFrontGround;

    @Override
    public void onPause() {
        super.onPause();
        isInFrontGround = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDeviceAdapter.closeMenu();// 离开界面时关闭列表中打开的菜单
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no "finish" broadcast arrives while the room is being torn
        // down.
        unregisterReceiver(receiver);
        if(mRoom != null){
            for (int i = 0; i < mRoom.getHasConnected().size(); i++) {
                DeviceDetailsBean bean = mRoom.getHasConnected().get(i);
                if (bean != null && bean.gatt != null) {
                    BleService.disconnectGatt(bean.gatt);
                    bean.gatt = null;
                    // Waits 300 ms after each disconnect before the next one, on the calling
                    // thread.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Clears the room shared by the application and the service, so neither keeps a room from
        // a closed screen.
        MyApplication.instance.mCurrentRoom = null;
        mRoom = null;
        if (bleService != null) {
            bleService.setCurrentRoom(null);
        }
        super.onDestroy();
    }

    @Override
    @PermissionGrant(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationSuccess(){
        super.requestCoarseLocationSuccess();
    }

    @Override
    @PermissionDenied(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationFailed(){
        super.requestCoarseLocationFailed();
    }

    /**
     * Any broadcast with the registered "finish" action closes this activity, whatever its extras.
     */
    public class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
