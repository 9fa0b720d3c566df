/*
 * Holds the per-device state of a Bluetooth LE peripheral: the GATT handle, discovered services
 * and characteristics, PIN bookkeeping, retry counters and cached values. A synchronized flag
 * works as a non-blocking lock, so only one read or write runs per device at a time.
 * getReadWriteRight takes the lock, releaseReadWrite frees it, and clear also frees it. The object
 * is built either from a live BluetoothDevice or from stored fields.
 */
package com.fentalia.app.germanybluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailsBean {
    public static final int MAX_TRY_CONNECT_TIME = 5;
    public String showName;
    public String originalName;
    public int hasTryConnectTime = 0;//当前已经尝试重连的次数
    public BluetoothGatt gatt;
    public boolean connected;
    /** 记录当前设备PIN值 **/
    public int actualPin = 0;
    /** 期望连接所使用的PIN值 **/
    public int desiredPin = 0;
    public int successSetPin;
    /** 标识连接成功了的时候需要读取Battery **/
    public boolean needToReadBattery = true;
    /** 标识连接成功了的时候需要写时间 **/
    public boolean needToWriteTime = true;
    /** 尝试了更改PIN的次数 **/
    public int trySetPinCount = 0;
    public BluetoothDevice ble;
    public ArrayList<BluetoothGattService> services;
    public List<BluetoothGattCharacteristic> chars;
    public int battery;
    public String coblVersion;
    public String rfblVersion;

    private boolean isInReadWrite;

    private String address;

    /**
     * Test-and-set under the object lock: returns false at once instead of waiting when an
     * operation is already running, so each true result must be followed by releaseReadWrite.
     */
    public synchronized boolean getReadWriteRight() {
        if (isInReadWrite) {
            return false;
        }
        isInReadWrite = true;
        return true;
    }

    public synchronized void releaseReadWrite() {
        isInReadWrite = false;
    }

    /**
     * The address is copied out of the device here, so getAddress still works after clear sets ble
     * to null.
     */
    public DeviceDetailsBean(BluetoothDevice bluetoothDevice) {
        this.ble = bluetoothDevice;
        address = this.ble.getAddress();
        this.originalName = ble.getName();
        showName = this.originalName;
    }

    /**
     * Built from stored data with no live device; both the actual and the desired PIN start as the
     * stored PIN.
     */
    public DeviceDetailsBean(String address, String showName, String originalName, int pin, String coblVersion, String rfblVersion) {
        this.address = address;
        this.showName = showName;
        this.originalName = originalName;
        this.actualPin = pin;
        this.desiredPin = pin;
        this.coblVersion = coblVersion;
        this.rfblVersion = rfblVersion;
    }

    /**
     * Resets connection state only; names, address, PINs, battery, versions and chars keep their
     * values.
     */
    public void clear() {
        ble = null;
        connected = false;
        gatt = null;
        services = null;
        successSetPin = 0;
        trySetPinCount = 0;
        releaseReadWrite();
    }

    /**
     * Prefers the live device's address and falls back to the one captured at construction.
     */
    public String getAddress() {
        return ble == null ? address : ble.getAddress();
    }

    /**
     * 根据UUID获取BluetoothGattCharacteristic
     * @param uuid 要找的特征的UUID
     * @return 找到的ch，找不到时为null
     */
    public BluetoothGattCharacteristic getCharacter(String uuid) {
        if (chars == null || TextUtils.isEmpty(uuid)) {
            return null;
        }
        // Only the characteristic's UUID is lower-cased, so uuid must be passed in lower case to
        // match; the first match wins.
        for (BluetoothGattCharacteristic ch : chars) {
            if (TextUtils.equals(ch.getUuid().toString().toLowerCase(), uuid)) {
                return ch;
            }
        }
        return null;
    }
}
