/*
 * Base activity for the BLE screens. It checks that Bluetooth is on, that a location provider is
 * enabled and that coarse location is granted, and only then initializes the shared BleService
 * wrapper. It registers itself and its uiHandler with that service and receives connection,
 * service-discovery, read, write and notification callbacks. It records their results on the
 * current room's matching DeviceDetailsBean and posts uiHandler messages for dialogs, toasts and
 * refresh, which handleMessage turns into UI actions or service calls. When the activity is
 * finishing, onPause stops scanning and unregisters the callbacks.
 */
package com.fentalia.app.germanybluetooth.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.ReadWriteCharPara;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.bleBluetooth.BleNamesResolver;
import com.fentalia.app.germanybluetooth.bleBluetooth.BleWrapperUiCallbacks;
import com.fentalia.app.germanybluetooth.bleBluetooth.GermanyUuids;
import com.fentalia.app.germanybluetooth.bluetooth.BleService;
import com.fentalia.app.germanybluetooth.bluetooth.DeviceListActivity;
import com.fentalia.app.germanybluetooth.bluetooth.ProgmaticDevicesActivity;
import com.fentalia.app.germanybluetooth.bluetooth.RoomDevicesActivity;
import com.fentalia.app.germanybluetooth.bluetooth.VersionListActivity;
import com.idelan.app.Util.ToastUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utils.DialogUtils;
import utils.MyToastUtil;

public abstract class BleActivity extends BaseActivity implements BleWrapperUiCallbacks {
    /**
     * Request codes for the system enable-Bluetooth and location-settings screens, matched in
     * onActivityResult. ACCESS_COARSE_LOCATION is the permission request code and must keep the
     * value 83 that the permission proxy switches on.
     */
    private static final int ENABLE_BT_REQUEST_ID = 0x51;
    private static final int ENABLE_LOCAL_REQUEST_ID = 0x52;
    protected static final int ACCESS_COARSE_LOCATION = 0x53;

    /**
     * What codes for uiHandler messages. This class's handleMessage acts on SHOW_LOADING_DIALOG,
     * DISMISS_LOADING_DIALOG, SHOW_TOAST, FINISH_ACTIVITY, WRITE_CHARACTERISTIC,
     * SHOW_SET_PIN_DIALOG and RAW_READ_WRITE_CHARACTER. Any other code falls to its default branch
     * unless handleMessage is overridden.
     */
    public static final int SHOW_LOADING_DIALOG = 71;
    public static final int DISMISS_LOADING_DIALOG = 72;
    public static final int SHOW_TOAST = 73;
    private static final int FINISH_ACTIVITY = 75;
    public static final int WRITE_CHARACTERISTIC = 76;
    public static final int SCANNING_HAS_STOP = 78;
    private static final int SHOW_SET_PIN_DIALOG = 110;
    protected static final int DELETE_ALL_DEVICES = 114;
    public static final int DEVICE_HAS_FOUND = 116;
    /**
     * 0x73 equals 115, so it stays distinct from the decimal codes 114 and 116 declared next to
     * it.
     */
    public static final int RAW_READ_WRITE_CHARACTER = 0x73;
    protected static final int SET_PIN_SUCCESS = 117;
    protected static final int RECEIVED_NOTIFICATION = 118;
    protected static final int START_UPDATE = 119;

    /**
     * Further message codes. This class itself sends UPDATE_UI, CONNECT_TO_DEVICES and
     * UI_NEW_VALUE_FOR_CHARACTERISTIC, but its own handleMessage does not act on them.
     */
    protected static final int DEVICE_LIST_ACTIVITY = 103;
    protected static final int START_SCAN_BLE_LIST = 104;
    protected static final int UPDATE_UI = 105;
    protected static final int CONNECT_TO_DEVICES = 106;
    protected static final int UI_NEW_VALUE_FOR_CHARACTERISTIC = 107;
    protected static final int ADD_DEVICE_TO_LIST = 108;
    protected static final int GET_ALL_ROOM_AND_DEVICE = 111;
    protected static final int PROFILE_LIST = 112;
    protected static final int GET_PROFILE_DETAILS = 113;

    /**
     * Taken from MyApplication in loadData and again in every onStart. A null service makes
     * loadData finish the activity.
     */
    protected BleService bleService;
    /**
     * Room whose devices this activity tracks. Callbacks look devices up in it by address and
     * ignore any device that is not found there.
     */
    protected RoomBean mRoom;
    /**
     * Pending-write counter. It is decremented on each write completion, write error and write
     * timeout, and reset to 0 when a room device disconnects.
     */
    protected int waitWriteComplete = 0;

    @Override
    protected void loadData() {
        super.loadData();
        // Every activity except the room, programmatic and version-list screens needs a current
        // room. DeviceListActivity is the only other one allowed to continue with a null room.
        if (!(this instanceof RoomDevicesActivity) && !(this instanceof ProgmaticDevicesActivity)
                && !(this instanceof VersionListActivity)) {
            mRoom = MyApplication.instance.mCurrentRoom;
            if (mRoom == null && !(this instanceof DeviceListActivity)) {
                finish();
            }
        }
        bleService = MyApplication.instance.bleService;
        if (bleService == null) finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads and re-registers on each start so callbacks reach this activity. onPause clears
        // the registration when an activity finishes.
        bleService = MyApplication.instance.bleService;
        if (bleService != null) {
            bleService.setUiCallBackAndUiHandler(this, this.uiHandler);
            // Readiness chain: Bluetooth on, then on API 23+ a location provider on, then the
            // coarse location permission. Each missing step opens a screen or request whose answer
            // resumes the chain in onActivityResult or the permission callbacks. Below API 23 the
            // location steps are skipped.
            if (!isBluetoothFunctionOpen()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!isLocationEnable(this)) {
                        Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableLocationIntent, ENABLE_LOCAL_REQUEST_ID);
                    } else {
                        requestCoarseLocation();
                    }
                } else { // < 23
                    afterBleAndLocationEnabled();
                }
            }
        }
    }

    private void requestCoarseLocation() {
        // Only a denied permission triggers the request. The answer arrives through
        // onRequestPermissionsResult and MPermissions at requestCoarseLocationSuccess or
        // requestCoarseLocationFailed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            MPermissions.requestPermissions(this, ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            afterBleAndLocationEnabled();
        }
    }

    /**
     * True only when the Bluetooth service and its adapter both exist and the adapter is enabled.
     * A device without a Bluetooth adapter gives false.
     */
    protected boolean isBluetoothFunctionOpen() {
        BluetoothManager mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * End of the readiness chain. It initializes the BLE wrapper and then registers this activity
     * again, so callbacks come here after the init.
     */
    protected void afterBleAndLocationEnabled() {
        bleService.initBleWrapper();
        bleService.setUiCallBackAndUiHandler(this, this.uiHandler);
    }

    protected void startScanning() {
        // Any running scan is stopped first, and the new scan starts 200 ms later on uiHandler
        // instead of at once.
        bleService.stopScanning(false);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleService.scan();
            }
        }, 200);
    }

    private static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // One enabled provider is enough: GPS off with network location on still returns true.
        return gpsProvider || networkProvider;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // MPermissions dispatches the result to the @PermissionGrant or @PermissionDenied method
        // that carries this request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationSuccess() {
        afterBleAndLocationEnabled();
    }

    @PermissionDenied(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationFailed() {
        MyToastUtil.showToastShort(this, R.string.deny_access_coarse_location);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED from the enable-Bluetooth screen closes the activity through btDisabled.
        // Any other result continues with the same location checks as onStart.
        if (requestCode == ENABLE_BT_REQUEST_ID) {
            if (resultCode == RESULT_CANCELED) {
                btDisabled();
            } else {
                // Bluetooth is enabled (either was already or user enabled
                // it)
                // Android M Permission check
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!isLocationEnable(this)) {
                        Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableLocationIntent, ENABLE_LOCAL_REQUEST_ID);
                    } else {
                        requestCoarseLocation();
                    }
                } else {
                    afterBleAndLocationEnabled();
                }
            }
        } else if (requestCode == ENABLE_LOCAL_REQUEST_ID) {
            // The settings screen's result code is not used; the providers are checked again
            // instead. If they are still off, the activity finishes.
            if (!isLocationEnable(this)) {
                locationDisabled();
            } else {
                // 选择允许定位
                requestCoarseLocation();
            }
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        // Finishing goes through a FINISH_ACTIVITY message handled 200 ms later. Without a
        // handler, the activity finishes at once.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 200);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the same delayed FINISH_ACTIVITY. Other keys, or a null
        // handler, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 200);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Only when finishing. A paused activity that is not finishing keeps its scan running and
        // stays registered for callbacks.
        if (isFinishing() && bleService != null) {
            bleService.stopScanning(false); // do not get any more callbacks to
            // this activity
            bleService.setUiCallBackAndUiHandler(null,null);
        }
        super.onPause();
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        if (device != null) {
            LogUtils.d("%s %s %ddb", device.getAddress(), device.getName(), rssi);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void uiDeviceFound(List<ScanResult> results) {
        if (results != null) {
            for (ScanResult result : results) {
                if (result.getDevice() != null)
                    LogUtils.d("%s %s", result.getDevice().getAddress(), result.getDevice().getName());
            }
        }
    }

    @Override
    public void uiScanFailed(int errorCode) {
        // A failed scan start posts, in order, an error toast, a dismiss of the loading dialog and
        // a finish.
        LogUtils.e("start Scan Failed errCode=%d", errorCode);
        uiHandler.obtainMessage(SHOW_TOAST,getString(R.string.scan_could_not_be_started)).sendToTarget();
        uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
        uiHandler.obtainMessage(FINISH_ACTIVITY).sendToTarget();
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice device, boolean connected) {
        // Only devices listed in mRoom are handled; status changes of any other device are
        // ignored.
        if (mRoom != null && device != null && bleService != null) {
            DeviceDetailsBean needUpdate = mRoom.getDeviceBean(device.getAddress());
            if (needUpdate != null) {
                mRoom.deviceConnectionStatusChanged(device, gatt, connected);
                // Any status change cancels the pending connect timeout posted on uiHandler, so it
                // cannot fire for a device that has already answered.
                if (bleService.connectBleTimeout != null) {
                    uiHandler.removeCallbacks(bleService.connectBleTimeout);
                    bleService.connectBleTimeout = null;
                }
                // A disconnect resets the pending-write counter to 0 and hides the loading dialog.
                if (!connected) {
                    LogUtils.e("%s %s", device.getAddress(), "disconnected");
                    waitWriteComplete = 0;
                    uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
                } else {
                    LogUtils.d("%s %s", device.getAddress(), "connected");
                }
                // Both messages are sent for connects and disconnects alike.
                uiHandler.obtainMessage(CONNECT_TO_DEVICES).sendToTarget();
                uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
            }
        }
    }

    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        if (mRoom != null && gatt != null && device != null) {
            DeviceDetailsBean needUpdate = mRoom.getDeviceBean(device.getAddress());
            if (needUpdate != null) {
                // Keeps the gatt, device and full service list on the room's bean for this
                // address.
                needUpdate.gatt = gatt;
                needUpdate.ble = device;
                needUpdate.services = (ArrayList<BluetoothGattService>) services;
                BluetoothGattService needService = null;
                BluetoothGattService needService2 = null;
                // Picks the main service by UUID substring: ee00, ef50, or df67, the last compared
                // in lower case. The loop does not stop, so the last matching service wins, and a
                // service matching 180a becomes the second service. For example,
                // 47e9ee00-47e9-11e4-8939-164230d1df67 contains both ee00 and df67 but is taken by
                // the first branch, since else-if stops at the first match.
                if (services != null) {
                    for (BluetoothGattService service : services) {
                        if (service.getUuid().toString().contains("ee00")) {
                            // custom service
                            needService = service;
                        } else if (service.getUuid().toString().contains("ef50")) {
                            // NAL PROGTIME BLUE service
                            needService = service;
                        } else if (service.getUuid().toString().toLowerCase().contains("df67")) {
                            needService = service;
                        } else if (service.getUuid().toString().contains("180a")) {
                            needService2 = service;
                        }
                    }
                    if (needService != null) {
                        needUpdate.chars = needService.getCharacteristics();
                        if (needUpdate.chars != null) {
                            // The device type comes from the first characteristic of the chosen
                            // service, lower-cased.
                            int deviceType = GermanyUuids.getDeviceTypeFromChar(needUpdate.chars.get(0).getUuid().toString().toLowerCase());
                            // For COMET_BLUE, two fixed characteristics of the 180a service are
                            // appended to chars and the second one is read. For PROGTIME_BLUE, a
                            // write to the ef62 characteristic is started; uiWriteComplete treats
                            // that characteristic as a PIN write.
                            if (deviceType == GermanyUuids.COMET_BLUE) {
                                if (needService2 != null) {
                                    BluetoothGattCharacteristic ch = needService2.getCharacteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));
                                    needUpdate.chars.add(ch);
                                    ch = needService2.getCharacteristic(UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"));
                                    needUpdate.chars.add(ch);
                                    bleService.readCharacteristic(needUpdate, "00002a28-0000-1000-8000-00805f9b34fb");
                                }
                            } else if (deviceType == GermanyUuids.PROGTIME_BLUE) {
                                bleService.writeCharacteristic(needUpdate, "47e9ef62-47e9-11e4-8939-164230d1df67");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, byte[] rawValue, String timestamp) {
        if (mRoom != null && device != null && ch != null) {
            LogUtils.d("%s %s get new value", device.getAddress(), BleNamesResolver.getName(ch));
            LogUtils.d(rawValue);
            DeviceDetailsBean needUpdate = mRoom.getDeviceBean(device.getAddress());
            if (needUpdate != null) {
                // The bean's pending read/write is released before the room gets the value. Then
                // the loading dialog is hidden and the lower-case characteristic UUID is sent with
                // UI_NEW_VALUE_FOR_CHARACTERISTIC.
                needUpdate.releaseReadWrite();
                mRoom.newValueForCharacteristic(needUpdate.ble, ch);
                if (uiHandler != null) {
                    uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
                    uiHandler.obtainMessage(UI_NEW_VALUE_FOR_CHARACTERISTIC, ch.getUuid().toString().toLowerCase()).sendToTarget();
                }
            }
        }
    }

    @Override
    public void uiWaitReadWriteCharacteristicTimeOut(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        if (deviceBean != null && ch != null) {
            // Only a write timeout lowers the pending-write counter and hides the loading dialog;
            // a read timeout is just logged.
            if (isWrite) {
                waitWriteComplete--;
                uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
            }
            LogUtils.e("%s %s Wait %s Characteristic Time Out", deviceBean.getAddress(), BleNamesResolver.getName(ch), isWrite ? "write" : "read");
        }
    }

    /**
     * called when write or read error
     *
     * @param deviceBean
     * @param ch
     * @param isWrite
     */
    @Override
    public void uiReadWriteCharacteristicError(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        // Same handling as a timeout, except that it also requires mRoom to be set.
        if (deviceBean != null && ch != null && mRoom != null) {
            if (isWrite) {
                waitWriteComplete--;
                uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
            }
            LogUtils.e("%s %s %s Characteristic Error", deviceBean.getAddress(), BleNamesResolver.getName(ch), isWrite ? "write" : "read");
        }
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        if (mRoom != null && gatt != null && gatt.getDevice() != null && ch != null) {
            DeviceDetailsBean needUpdate = mRoom.getDeviceBean(gatt.getDevice().getAddress());
            if (needUpdate != null) {
                // Each completed write, successful or not, releases the bean, lowers the
                // pending-write counter and hides the loading dialog.
                needUpdate.releaseReadWrite();
                waitWriteComplete--;
                uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtils.d("%s %s %s ", gatt.getDevice().getAddress(), BleNamesResolver.getName(ch), "success");
                } else {
                    LogUtils.e("%s %s %s errorCode=0x%02x", gatt.getDevice().getAddress(), BleNamesResolver.getName(ch), "failed", status);
                }
                String uuid = ch.getUuid().toString().toLowerCase();
                // For the two PIN characteristics, the room gets the value and successSetPin
                // becomes 1 for GATT_SUCCESS or 2 otherwise. The retry counter is reset to 0.
                if ("47e9ee30-47e9-11e4-8939-164230d1df67".equals(uuid) || "47e9ef62-47e9-11e4-8939-164230d1df67".equals(uuid)) {
                    // comet pin
                    mRoom.newValueForCharacteristic(needUpdate.ble, ch);
                    needUpdate.successSetPin = status == BluetoothGatt.GATT_SUCCESS ? 1 : 2;
                    needUpdate.trySetPinCount = 0;
                    // On success, the record is updated, by VersionListActivity itself or by the
                    // service using the room's text. On failure, the PIN dialog is posted again
                    // for this bean.
                    if (needUpdate.successSetPin == 1) {
                        if (this instanceof VersionListActivity) {
                            ((VersionListActivity) this).updateRecord();
                        } else {
                            bleService.updateRecord(mRoom.getText(), needUpdate);
                        }
                    } else {
                        uiHandler.obtainMessage(SHOW_SET_PIN_DIALOG, needUpdate).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic) {
        // Notifications are only logged in this class.
        LogUtils.d("uiGotNotification");
    }

    private void btDisabled() {
        // Both this and locationDisabled end the activity after a long toast.
        MyToastUtil.showToastLong(this, R.string.bt_disabled);
        finish();
    }

    private void locationDisabled() {
        MyToastUtil.showToastLong(this, R.string.location_disabled);
        finish();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Each case checks the type of msg.obj first, so a message carrying the wrong payload type
        // does nothing.
        switch (msg.what) {
            case SHOW_LOADING_DIALOG:
                showLoadingDialog();
                break;
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                break;
            case SHOW_TOAST:
                if (msg.obj instanceof String) {
                    MyToastUtil.showToastShort(this, (String) msg.obj);
                }
                break;
            case FINISH_ACTIVITY:
                finish();
                break;
            case WRITE_CHARACTERISTIC:
                if (msg.obj instanceof String) {
                    String event = (String) msg.obj;
                    // The payload is a characteristic UUID. Only a UUID whose device type resolves
                    // to COMET_BLUE leads to a write through the service.
                    int deviceType = GermanyUuids.getDeviceTypeFromChar(event);
                    if (deviceType == GermanyUuids.COMET_BLUE) {
                        bleService.writeCharacteristic(event);
                    }
                }
                break;
            case SHOW_SET_PIN_DIALOG:
                if (msg.obj instanceof DeviceDetailsBean) {
                    DeviceDetailsBean needUpdate = (DeviceDetailsBean) msg.obj;
                    setPinDialog(needUpdate);
                }
                break;
            case RAW_READ_WRITE_CHARACTER:
                // The ReadWriteCharPara decides between a raw write and a raw read request for its
                // bean and characteristic.
                if (msg.obj instanceof ReadWriteCharPara) {
                    ReadWriteCharPara para = (ReadWriteCharPara) msg.obj;
                    if (para.isWrite) {
                        bleService.rawWriteDataToCharacteristic(para.deviceBean, para.ch);
                    } else {
                        bleService.rawRequestRead(para.deviceBean, para.ch);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置Pin Code
     *
     * @param needUpdate null if all device
     */
    protected void setPinDialog(final DeviceDetailsBean needUpdate) {
        // No dialog opens while another is showing. For a single bean, a trySetPinCount of 3 or
        // more returns without a dialog.
        if (!hasDialogShowing()) {
            final String title;
            if (needUpdate != null) {
                if (needUpdate.trySetPinCount >= 3) return;
                title = getString(R.string.special_device_change_pin);
            } else {
                title = getString(R.string.set_pin);
            }
            dialog = DialogUtils.showChangePinDialog(this, title, getString(R.string.set_pin_edit), new DialogUtils.DialogCallBack<String>() {
                @Override
                public void onPositiveButton(String contain) {
                    super.onPositiveButton(contain);
                    // Accepts 1 to 6 digits, then 0..999999; other text such as "-12345" or "12,5"
                    // gets the PIN length hint. "0012" is stored as 12.
                    if (!contain.contains(".") && contain.length() <= 6
                            && !contain.isEmpty() && TextUtils.isDigitsOnly(contain)) {
                        Integer value = Integer.valueOf(contain);
                        if (value >= 0 && value <= 999999) {
                            // For one device, the PIN goes to desiredPin and is written to the
                            // characteristic that matches the device's original name. A name
                            // matching neither resource writes nothing, though the try counter
                            // still rises.
                            if (needUpdate != null) {
                                needUpdate.desiredPin = value;
                                needUpdate.trySetPinCount++;
                                if (TextUtils.equals(needUpdate.originalName, getString(R.string.NAL_comet_blue))) {
                                    bleService.writeCharacteristic(needUpdate, "47e9ee30-47e9-11e4-8939-164230d1df67");
                                } else if (TextUtils.equals(needUpdate.originalName, getString(R.string.NAL_progtime_blue))) {
                                    bleService.writeCharacteristic(needUpdate, "47e9ef62-47e9-11e4-8939-164230d1df67");
                                }
                            } else {
                                // Without a bean, the PIN is set on every connected and every
                                // pending device of the room, and both PIN characteristics are
                                // written. The success toast is shown here, not from
                                // uiWriteComplete.
                                ArrayList<DeviceDetailsBean> allConnected = mRoom.getHasConnected();
                                for (DeviceDetailsBean device : allConnected) {
                                    device.desiredPin = value;
                                }
                                for (DeviceDetailsBean device : mRoom.getNeedToTryConnect()) {
                                    device.desiredPin = value;
                                }
                                bleService.writeCharacteristic("47e9ee30-47e9-11e4-8939-164230d1df67");
                                bleService.writeCharacteristic("47e9ef62-47e9-11e4-8939-164230d1df67");
                                ToastUtil.showShort(BleActivity.this, getString(R.string.set_pin_success));
                            }
                        }
                        
                    } else {
                        ToastUtil.showShort(BleActivity.this, getString(R.string.settings_pin_length));
                    }
                }
            });
        }
    }

    /**
     * 判断当前房间目前支持的最大数量
     *
     * @return true if reached upper limit
     */
    protected boolean weatherDeviceInRoomReachMax() {
        // Counts connected plus pending devices. Above API 21 the limit is 6, otherwise 2. For
        // example, 4 connected and 2 pending on API 23 gives 6 and returns true, while on API 21
        // one device returns false and two return true.
        boolean reachUpperLimit = true;
        int deviceCount = mRoom.getHasConnected().size() + mRoom.getNeedToTryConnect().size();
        if (Build.VERSION.SDK_INT > 21) {
            if (deviceCount < 6) {
                reachUpperLimit = false;
            }
        } else {
            if (deviceCount < 2) {
                reachUpperLimit = false;
            }
        }
        return reachUpperLimit;
    }

    protected void showUpperLimitMsg() {
        MyToastUtil.showToastShort(this, R.string.devices_reached_upper_limit);
    }

    protected void showReconnectToast(String showName, int hasTryConnectTime) {
    }
}
