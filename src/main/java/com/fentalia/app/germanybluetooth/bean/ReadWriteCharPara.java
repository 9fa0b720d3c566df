/*
 * Immutable bundle of a device, one of its GATT characteristics and whether the operation is a
 * write rather than a read.
 */
package com.fentalia.app.germanybluetooth.bean;

import android.bluetooth.BluetoothGattCharacteristic;

public class ReadWriteCharPara {
    public final DeviceDetailsBean deviceBean;
    public final BluetoothGattCharacteristic ch;
    public final boolean isWrite;

    public ReadWriteCharPara(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        this.deviceBean = deviceBean;
        this.ch = ch;
        this.isWrite = isWrite;
    }
}
