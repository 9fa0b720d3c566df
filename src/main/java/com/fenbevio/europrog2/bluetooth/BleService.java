/*
 * Runs the Bluetooth LE work as a bound service that shares DataBaseService's three-thread
 * executor. Clients reach it through LocalBinder and must call setCallbacks before connectDevice,
 * because the connect timeout is posted on that handler. Reads and writes go through
 * queueGattOperation, which filters characteristics by device type. It uses each ManagedDevice's
 * busy flag, under the device lock, to start one operation and pass later ones to GattOperation on
 * the executor. writeCharacteristicValue builds payloads from the registry's DeviceSchedule or
 * ParameterSet, picked by UuidClassifier type 1 or 2.
 */
package com.fenbevio.europrog2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.fenbevio.europrog2.MyApplication;

import compat.PermissionUtil;

import runnables.StartScanTask;

import ui.BaseBleActivity;
import ui.DbCallback;

import model.DeviceSchedule;
import model.ManagedDevice;
import model.ParameterSet;

import settings.ByteFlagSetting;
import settings.ClockSetting;
import settings.EfSetting;
import settings.FlagsSetting;
import settings.TemperatureSetting;

import ble.BleScanner;
import ble.ConnectionCallback;
import ble.UuidClassifier;

import support.ConnectTimeoutTask;
import support.GattOperation;
import support.LocalBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import registry.DeviceRegistry;

public class BleService extends DataBaseService {
    public BleScanner scanner;
    public DeviceRegistry profiles;
    public Handler handler;
    public ConnectionCallback connectionCallback;
    public ConnectTimeoutTask connectTimeout;
    public HashMap stateMap;
    /**
     * stopScanning acts only while this is true, and it clears the flag before stopping the
     * scanner.
     */
    public boolean scanning = false;
    /**
     * Set true in onCreate and false in onDestroy, before the inherited onDestroy shuts the
     * executor down.
     */
    public boolean alive = true;
    /**
     * Each countdown starts at -1. resetCountdownForUuid sets most of them to 10 and ef61 to 2,
     * and the static helpers below read, set and pre-decrement them.
     */
    public int ee10Countdown = -1;
    public int ee11Countdown = -1;
    public int ee12Countdown = -1;
    public int ee13Countdown = -1;
    public int ee14Countdown = -1;
    public int ee15Countdown = -1;
    public int ee16Countdown = -1;
    public int ee20Countdown = -1;
    public int ee2aCountdown = -1;
    public int ee2bCountdown = -1;
    public int ef52Countdown = -1;
    public int ef53Countdown = -1;
    public int ef54Countdown = -1;
    public int ef55Countdown = -1;
    public int ef56Countdown = -1;
    public int ef57Countdown = -1;
    public int ef58Countdown = -1;
    public int ef59Countdown = -1;
    public int ef61Countdown = -1;

    /**
     * Disconnects and then closes the GATT, and ignores null. On API 31 and later it first checks
     * BLUETOOTH_CONNECT against MyApplication.instance. Any result other than 0 returns with the
     * connection untouched, so the application must already have run onCreate.
     */
    public static void disconnectGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 31) {
            MyApplication application = MyApplication.instance;
            if (PermissionUtil.checkPermission(application, "android.permission.BLUETOOTH_CONNECT") != 0) {
                return;
            }
        }
        // disconnect is called before close because once close releases the client, this
        // BluetoothGatt object can no longer be used.
        gatt.disconnect();
        gatt.close();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.alive = true;
        executor.execute(new StartScanTask(26, this));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this service, replacing DataBaseService's null
        // binder.
        return new LocalBinder(this);
    }

    @Override
    public final void onDestroy() {
        this.alive = false;
        super.onDestroy();
    }

    /**
     * The connection callback is stored only when a scanner exists, and then it is set on both
     * this service and the scanner. The handler is stored either way; connectDevice posts on it
     * and stopScanning sends to it, so a null handler makes connectDevice throw.
     */
    public final void setCallbacks(ConnectionCallback callback, DbCallback handler) {
        if (this.scanner != null) {
            this.connectionCallback = callback;
            this.scanner.connectionCallback = callback;
        }
        this.handler = handler;
    }

    /**
     * Posts a ConnectTimeoutTask to run 6200 ms later before any other check, so the timeout is
     * scheduled even when device is null and false is returned. The scanner must be set once
     * device is non-null.
     */
    public final boolean connectDevice(BluetoothDevice device, BluetoothGatt connectedGatt) {
        this.connectTimeout = new ConnectTimeoutTask(this, connectedGatt, device, 1);
        ConnectTimeoutTask task = this.connectTimeout;
        Handler h = this.handler;
        // The same task is also kept in connectTimeout, which gives other code a reference to the
        // task that was posted.
        h.postDelayed(task, 6200L);

        BleScanner scannerRef = this.scanner;
        if (device == null) {
            return false;
        }

        Context context = scannerRef.context;
        // A new GATT connection is opened unless the given GATT already belongs to this device
        if (connectedGatt == null || !connectedGatt.getDevice().getAddress().equals(device.getAddress())) {
            if (BleScanner.needsConnectPermission()
                    && PermissionUtil.checkPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                return true;
            }
            // autoConnect false requests a direct connection attempt, and its events are delivered
            // to the scanner's gattCallback. true is returned once the request is issued, not when
            // the connection is up.
            device.connectGatt(null, false, scannerRef.gattCallback);
            return true;
        }

        if (!BleScanner.needsConnectPermission()
                || PermissionUtil.checkPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0) {
            // For this device's existing GATT, connect() reconnects it, and its boolean result is
            // returned.
            return connectedGatt.connect();
        }
        return false;
    }

    /**
     * Issues the read directly and expects busy to be set already, as queueGattOperation does. No
     * adapter, no GATT, a missing BLUETOOTH_CONNECT grant where one is needed, or a false return
     * from readCharacteristic all count as failure. On failure it clears busy and reports through
     * onOperationComplete with false as the third argument.
     */
    public final void readCharacteristic(ManagedDevice device, BluetoothGattCharacteristic characteristic) {
        BleScanner scannerRef = this.scanner;
        BluetoothGatt gatt = device.gatt;

        boolean failed = scannerRef.adapter == null ||
                gatt == null ||
                (BleScanner.needsConnectPermission() && PermissionUtil.checkPermission(scannerRef.context, "android.permission.BLUETOOTH_CONNECT") != 0);

        // The || short-circuits, so gatt.readCharacteristic runs only when failed is false, and
        // gatt is non-null there.
        if (failed || !gatt.readCharacteristic(characteristic)) {
            // busy is cleared under the same lock queueGattOperation uses to set it. Without this
            // the device would stay busy and every later call would be handed off to
            // GattOperation.
            synchronized (device) {
                device.busy = false;
            }

            ConnectionCallback callback = this.connectionCallback;
            if (callback != null) {
                // The callback is cast to BaseBleActivity, so any other ConnectionCallback
                // implementation would throw ClassCastException here.
                BaseBleActivity activity = (BaseBleActivity) callback;
                activity.onOperationComplete(device, characteristic, false);
            }
        }
    }

    /**
     * Mirrors readCharacteristic for writes and also rejects a null characteristic. The payload
     * must already be set on the characteristic, as writeCharacteristicValue does, and failure is
     * reported with true as the third argument.
     */
    public final void writeCharacteristic(ManagedDevice device, BluetoothGattCharacteristic characteristic) {
        BleScanner scannerRef = this.scanner;
        BluetoothGatt gatt = device.gatt;

        boolean failed = scannerRef.adapter == null ||
                gatt == null ||
                characteristic == null ||
                (BleScanner.needsConnectPermission() && PermissionUtil.checkPermission(scannerRef.context, "android.permission.BLUETOOTH_CONNECT") != 0);

        if (failed || !gatt.writeCharacteristic(characteristic)) {
            synchronized (device) {
                device.busy = false;
            }

            ConnectionCallback callback = this.connectionCallback;
            if (callback != null) {
                BaseBleActivity activity = (BaseBleActivity) callback;
                activity.onOperationComplete(device, characteristic, true);
            }
        }
    }

    /**
     * Looks up the characteristic on the device and queues a read. A null device, a missing GATT,
     * an empty uuid or an unknown characteristic all return silently.
     */
    public final void readCharacteristicByUuid(ManagedDevice device, String uuid) {
        if (device == null || device.gatt == null || TextUtils.isEmpty(uuid)) {
            return;
        }

        BluetoothGattCharacteristic characteristic = device.findCharacteristic(uuid);
        if (characteristic == null) {
            return;
        }

        queueGattOperation(device, characteristic, false);
    }

    /**
     * Type 1 routes to primaryDevices and type 2 to secondaryDevices. Any other type, or an empty
     * or null snapshot, reads nothing, and only the first device of the snapshot is read.
     */
    public final void readFirstCharacteristic(String uuid) {
        int type = UuidClassifier.classify(uuid);
        ArrayList list;

        if (type == 1) {
            ArrayList devices = (ArrayList) this.profiles.primaryDevices;
            list = DeviceRegistry.snapshot(devices);
            if (list == null || list.size() <= 0) {
                return;
            }
            ManagedDevice device = (ManagedDevice) list.get(0);
            readCharacteristicByUuid(device, uuid);
            return;
        }

        if (type != 2) {
            return;
        }

        ArrayList devices = (ArrayList) this.profiles.secondaryDevices;
        list = DeviceRegistry.snapshot(devices);
        if (list == null || list.size() <= 0) {
            return;
        }

        ManagedDevice device = (ManagedDevice) list.get(0);
        readCharacteristicByUuid(device, uuid);
    }

    /**
     * The single gate for reads and writes. A null device or a device with no GATT is ignored, and
     * a null characteristic would throw on getUuid.
     */
    public final void queueGattOperation(ManagedDevice device, BluetoothGattCharacteristic characteristic, boolean isWrite) {
        if (device == null || device.gatt == null) {
            return;
        }

        // Lowercasing makes the match below case-insensitive, unlike the exact-string switch in
        // writeCharacteristicValue.
        String charUuid = characteristic.getUuid().toString().toLowerCase();

        switch (charUuid) {
            case "00002a28-0000-1000-8000-00805f9b34fb":
            case "47e9ee30-47e9-11e4-8939-164230d1df67":
            case "00002a26-0000-1000-8000-00805f9b34fb":
            case "47e9ef62-47e9-11e4-8939-164230d1df67":
                // Allowed for every device type
                break;

            // Every other UUID passes only for deviceType 1. For example, an ee14 write to a
            // device of type 2 returns here with nothing queued.
            default:
                if (device.deviceType != 1) {
                    return;
                }
                break;
        }

        // Checking and setting busy in one synchronized block means that when two threads arrive
        // together only one starts the operation. The other is wrapped in a GattOperation and
        // handed to the executor.
        synchronized (device) {
            if (device.busy) {
                GattOperation operation = new GattOperation(this, device, characteristic, isWrite);
                executor.execute(operation);
                return;
            }
            device.busy = true;
        }

        // Runs outside the lock, so the GATT call does not hold the device monitor; on failure
        // these methods clear busy again.
        if (isWrite) {
            writeCharacteristic(device, characteristic);
        } else {
            readCharacteristic(device, characteristic);
        }
    }

    /**
     * Builds the payload for one characteristic from registry data, stores it on the
     * characteristic and queues a write. uuid is matched exactly against lowercase strings. data
     * starts empty, so an unmatched uuid, or a setting that yields null or empty bytes, writes
     * nothing.
     */
    public final void writeCharacteristicValue(ManagedDevice device, String uuid) {
        if (device == null || device.gatt == null || TextUtils.isEmpty(uuid)) {
            return;
        }

        BluetoothGattCharacteristic characteristic = device.findCharacteristic(uuid);
        if (characteristic == null) {
            return;
        }

        byte[] data = new byte[0];
        int type = UuidClassifier.classify(uuid);

        // Type 1 values come from the registry's DeviceSchedule, and a null schedule writes
        // nothing.
        if (type == 1) {
            DeviceSchedule schedule = (DeviceSchedule) this.profiles.schedule;
            if (schedule == null) {
                return;
            }

            switch (uuid) {
                case "47e9ee14-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee14Setting.toBytes();
                    break;

                case "47e9ee24-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee24Setting.toBytes();
                    break;

                case "47e9ee15-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee15Setting.toBytes();
                    break;

                case "47e9ee25-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee25Setting.toBytes();
                    break;

                case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                    ByteFlagSetting flagSetting = schedule.ee2aSetting;
                    byte[] eeData = (byte[]) flagSetting.bytes;
                    // The stored array must hold exactly three bytes, or data stays empty.
                    if (eeData == null || eeData.length != 3) {
                        break;
                    }
                    // Bit 7 of byte 0 carries enabled: 0x05 becomes 0x85 when enabled, and 0x85
                    // becomes 0x05 when not. The stored array itself is changed and then sent.
                    if (flagSetting.enabled) {
                        eeData[0] = (byte) (eeData[0] | 0x80);
                        data = eeData;
                    } else {
                        eeData[0] = (byte) (eeData[0] & 0x7f);
                        data = eeData;
                    }
                    break;

                case "47e9ee16-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee16Setting.toBytes();
                    break;

                case "47e9ee26-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee26Setting.toBytes();
                    break;

                case "47e9ee10-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee10Setting.toBytes();
                    break;

                case "47e9ee20-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee20Setting.toBytes();
                    break;

                case "47e9ee30-47e9-11e4-8939-164230d1df67":
                    // Encodes the device's own counter as four little-endian bytes, so 0x01020304
                    // gives {0x04, 0x03, 0x02, 0x01}.
                    int counter = device.counter;
                    data = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        data[i] = (byte) counter;
                        counter >>= 8;
                    }
                    break;

                case "47e9ee40-47e9-11e4-8939-164230d1df67":
                    // Sends the value the characteristic already holds; if that is null, nothing
                    // is written.
                    data = characteristic.getValue();
                    break;

                case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                    TemperatureSetting temp = schedule.ee2bSetting;
                    // Seven bytes, each the low 8 bits of one TemperatureSetting field in order,
                    // so a field of 300 goes out as 0x2C.
                    data = new byte[]{
                            (byte) temp.first,
                            (byte) temp.second,
                            (byte) temp.third,
                            (byte) temp.fourth,
                            (byte) temp.fifth,
                            (byte) temp.sixth,
                            (byte) temp.seventh
                    };
                    break;

                case "47e9ee27-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee27Setting.toBytes();
                    break;

                case "47e9ee01-47e9-11e4-8939-164230d1df67":
                    // Static helper for clock bytes
                    data = ClockSetting.currentBytes();
                    break;

                case "47e9ee11-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee11Setting.toBytes();
                    break;

                case "47e9ee21-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee21Setting.toBytes();
                    break;

                case "47e9ee12-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee12Setting.toBytes();
                    break;

                case "47e9ee22-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee22Setting.toBytes();
                    break;

                case "47e9ee13-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee13Setting.toBytes();
                    break;

                case "47e9ee23-47e9-11e4-8939-164230d1df67":
                    data = schedule.ee23Setting.toBytes();
                    break;

                default:
                    break;
            }
        } else if (type == 2) {
            // Type 2 values come from the registry's ParameterSet, and a null set writes nothing.
            ParameterSet parameters = (ParameterSet) this.profiles.parameters;
            if (parameters == null) {
                return;
            }

            switch (uuid) {
                case "47e9ef59-47e9-11e4-8939-164230d1df67":
                    FlagsSetting flags = parameters.ef59Settings;

                    // value keeps the last bit it was given, and ORing it again after a false flag
                    // adds no new bit. For example, baseValue 1, flagB and flagD true, flagC false
                    // and upperBits 0x40 give 0x01|0x04|0x10|0x40 = 0x55.
                    byte value = 0;
                    byte[] flagBytes = new byte[]{0};
                    flagBytes[0] = (byte) flags.baseValue;
                    if (flags.flagB) value = 4;
                    flagBytes[0] = (byte) (flagBytes[0] | value);
                    if (flags.flagC) value = 8;
                    flagBytes[0] = (byte) (flagBytes[0] | value);
                    if (flags.flagD) value = 0x10;
                    flagBytes[0] = (byte) (flagBytes[0] | value);
                    flagBytes[0] = (byte) (flagBytes[0] | flags.upperBits);
                    data = flagBytes;
                    break;

                case "47e9ef53-47e9-11e4-8939-164230d1df67":
                    EfSetting ef53 = parameters.ef53Settings;
                    // A missing EfSetting leaves data null, and the null check at the end then
                    // skips the write; the same holds for the other EfSetting cases.
                    data = ef53 == null ? null : ef53.toBytes();
                    break;

                case "47e9ef54-47e9-11e4-8939-164230d1df67":
                    EfSetting ef54 = parameters.ef54Settings;
                    data = ef54 == null ? null : ef54.toBytes();
                    break;

                case "47e9ef55-47e9-11e4-8939-164230d1df67":
                    EfSetting ef55 = parameters.ef55Settings;
                    data = ef55 == null ? null : ef55.toBytes();
                    break;

                case "47e9ef56-47e9-11e4-8939-164230d1df67":
                    EfSetting ef56 = parameters.ef56Settings;
                    data = ef56 == null ? null : ef56.toBytes();
                    break;

                case "47e9ef57-47e9-11e4-8939-164230d1df67":
                    EfSetting ef57 = parameters.ef57Settings;
                    data = ef57 == null ? null : ef57.toBytes();
                    break;

                case "47e9ef51-47e9-11e4-8939-164230d1df67":
                    // Static helper for clock bytes
                    data = ClockSetting.currentBytes();
                    break;

                case "47e9ef61-47e9-11e4-8939-164230d1df67":
                    byte[] randomData = new byte[1];
                    Random random = new Random();
                    // One random value from 0 to 255, stored in a byte as its two's-complement
                    // form, so 200 becomes -56.
                    int randomValue = random.nextInt(256);
                    randomData[0] = (byte) randomValue;
                    data = randomData;
                    break;

                case "47e9ef58-47e9-11e4-8939-164230d1df67":
                    EfSetting ef58 = parameters.ef58Settings;
                    data = ef58 == null ? null : ef58.toBytes();
                    break;

                case "47e9ef52-47e9-11e4-8939-164230d1df67":
                    EfSetting ef52 = parameters.ef52Settings;
                    data = ef52 == null ? null : ef52.toBytes();
                    break;

                case "47e9ef62-47e9-11e4-8939-164230d1df67":
                    // Same little-endian encoding of device.counter as the ee30 case.
                    int counter = device.counter;
                    data = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        data[i] = (byte) counter;
                        counter >>= 8;
                    }
                    break;

                default:
                    break;
            }
        }

        // Null or empty payloads stop here, so an unmatched case or a missing setting never
        // reaches the queue.
        if (data != null && data.length > 0) {
            characteristic.setValue(data);
            queueGattOperation(device, characteristic, true);
        }
    }

    /**
     * Uses the same type routing as readFirstCharacteristic but writes to every device in the
     * snapshot. Each payload is built per device, so counter-based values differ between devices.
     */
    public final void writeToAllDevices(String uuid) {
        int type = UuidClassifier.classify(uuid);
        ArrayList devices;
        ArrayList snapshot;

        if (type == 1) {
            devices = (ArrayList) this.profiles.primaryDevices;
            snapshot = DeviceRegistry.snapshot(devices);
            if (snapshot == null || snapshot.size() <= 0) {
                return;
            }

            for (Object obj : snapshot) {
                ManagedDevice device = (ManagedDevice) obj;
                writeCharacteristicValue(device, uuid);
            }
            return;
        }

        if (type != 2) {
            return;
        }

        devices = (ArrayList) this.profiles.secondaryDevices;
        snapshot = DeviceRegistry.snapshot(devices);
        if (snapshot == null || snapshot.size() <= 0) {
            return;
        }

        for (Object obj : snapshot) {
            ManagedDevice device = (ManagedDevice) obj;
            writeCharacteristicValue(device, uuid);
        }
    }

    /**
     * Returns at once unless a scan is marked running, so repeated calls are harmless. Message 78
     * goes to the handler only when notifyListener is true and a handler has been set.
     */
    public final void stopScanning(boolean notifyListener) {
        Log.i("BleService", "kk stopScanning() Message:  "+notifyListener);
        if (!this.scanning) {
            return;
        }
        Log.i("BleService", "kk stopScanning() ");
        this.scanning = false;
        if (this.scanner != null) {
            Log.i("BleService", "kk stopScanning() -> stopScanning");
            BleScanner scanner = this.scanner;
            scanner.stopScan();
        }

        if (this.handler != null) {
            Log.i("BleService", "kk stopScanning() Message:  "+notifyListener);
            if(notifyListener){
                Log.i("BleService", "stopScanning(true) : SCANNING_HAS_STOP");
                this.handler.obtainMessage(78).sendToTarget();
            }
        }
    }

    /**
     * Arms a countdown for the written characteristic: ef61 gets 2, each other listed UUID gets
     * 10, and any other UUID changes nothing.
     */
    public final void resetCountdownForUuid(String uuid) {
        switch (uuid) {
            case "47e9ee10-47e9-11e4-8939-164230d1df67":
                ee10Countdown = 10;
                break;

            case "47e9ee11-47e9-11e4-8939-164230d1df67":
                ee11Countdown = 10;
                break;

            case "47e9ee12-47e9-11e4-8939-164230d1df67":
                ee12Countdown = 10;
                break;

            case "47e9ee13-47e9-11e4-8939-164230d1df67":
                ee13Countdown = 10;
                break;

            case "47e9ee14-47e9-11e4-8939-164230d1df67":
                ee14Countdown = 10;
                break;

            case "47e9ee15-47e9-11e4-8939-164230d1df67":
                ee15Countdown = 10;
                break;

            case "47e9ee16-47e9-11e4-8939-164230d1df67":
                ee16Countdown = 10;
                break;

            case "47e9ee20-47e9-11e4-8939-164230d1df67":
                ee20Countdown = 10;
                break;

            case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                ee2aCountdown = 10;
                break;

            case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                ee2bCountdown = 10;
                break;

            case "47e9ef52-47e9-11e4-8939-164230d1df67":
                ef52Countdown = 10;
                break;

            case "47e9ef53-47e9-11e4-8939-164230d1df67":
                ef53Countdown = 10;
                break;

            case "47e9ef54-47e9-11e4-8939-164230d1df67":
                ef54Countdown = 10;
                break;

            case "47e9ef55-47e9-11e4-8939-164230d1df67":
                ef55Countdown = 10;
                break;

            case "47e9ef56-47e9-11e4-8939-164230d1df67":
                ef56Countdown = 10;
                break;

            case "47e9ef57-47e9-11e4-8939-164230d1df67":
                ef57Countdown = 10;
                break;

            case "47e9ef58-47e9-11e4-8939-164230d1df67":
                ef58Countdown = 10;
                break;

            case "47e9ef59-47e9-11e4-8939-164230d1df67":
                ef59Countdown = 10;
                break;

            case "47e9ef61-47e9-11e4-8939-164230d1df67":
                ef61Countdown = 2;
                break;

            default:
                break;
        }
    }

    // Static accessors for the countdown fields and the handler
    public static void setEf61Countdown(BleService service, int value) {
        service.ef61Countdown = value;
    }

    /**
     * The decrement helpers pre-decrement and return the new value, so a countdown of 2 returns 1
     * and then 0.
     */
    public static int decrementEf61Countdown(BleService service) {
        return --service.ef61Countdown;
    }

    /**
     * Returns the DbCallback given to setCallbacks, or null before that call.
     */
    public static Handler getHandler(BleService service) {
        return service.handler;
    }
    public static void setEf53Countdown(BleService service, int value) {
        service.ef53Countdown = value;
    }

    public static int decrementEf53Countdown(BleService service) {
        return --service.ef53Countdown;
    }
    public static int getEf54Countdown(BleService service) {
        return service.ef54Countdown;
    }

    public static void setEf54Countdown(BleService service, int value) {
        service.ef54Countdown = value;
    }

    public static int decrementEf54Countdown(BleService service) {
        return --service.ef54Countdown;
    }
    public static int getEf55Countdown(BleService service) {
        return service.ef55Countdown;
    }

    public static void setEf55Countdown(BleService service, int value) {
        service.ef55Countdown = value;
    }

    public static int decrementEf55Countdown(BleService service) {
        return --service.ef55Countdown;
    }
    public static int getEf56Countdown(BleService service) {
        return service.ef56Countdown;
    }

    public static void setEf56Countdown(BleService service, int value) {
        service.ef56Countdown = value;
    }

    public static int decrementEf56Countdown(BleService service) {
        return --service.ef56Countdown;
    }
    public static int getEf57Countdown(BleService service) {
        return service.ef57Countdown;
    }

    public static void setEf57Countdown(BleService service, int value) {
        service.ef57Countdown = value;
    }

    public static int decrementEf57Countdown(BleService service) {
        return --service.ef57Countdown;
    }
    public static int getEf58Countdown(BleService service) {
        return service.ef58Countdown;
    }

    public static void setEf58Countdown(BleService service, int value) {
        service.ef58Countdown = value;
    }

    public static int decrementEf58Countdown(BleService service) {
        return --service.ef58Countdown;
    }
    public static int getEf59Countdown(BleService service) {
        return service.ef59Countdown;
    }

    public static void setEf59Countdown(BleService service, int value) {
        service.ef59Countdown = value;
    }

    public static int decrementEf59Countdown(BleService service) {
        return --service.ef59Countdown;
    }
    public static int getEf61Countdown(BleService service) {
        return service.ef61Countdown;
    }

}
