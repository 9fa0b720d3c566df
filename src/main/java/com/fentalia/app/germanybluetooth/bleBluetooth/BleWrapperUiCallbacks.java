package com.fentalia.app.germanybluetooth.bleBluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;

import java.util.List;

/**
 * Receives events forwarded from BleWrapper. GATT events arrive on the Bluetooth callback thread,
 * not necessarily the main thread.
 */
public interface BleWrapperUiCallbacks {

	// Scan callbacks
	public void uiDeviceFound(BluetoothDevice device, int rssi); // For SDK versions before 5.0
	public void uiDeviceFound(List<ScanResult> list); // For SDK versions after 5.0
	public void uiScanFailed(int errorCode);
	// Connection callbacks
	public void uiDeviceConnectionStatusChanged(BluetoothGatt mBluetoothGatt, BluetoothDevice device, boolean isConnected);
	/**
	 * mBluetoothGatt and device may be null. serviceList is null whenever mBluetoothGatt is.
	 */
	public void uiAvailableServices(BluetoothGatt mBluetoothGatt, BluetoothDevice device, List<BluetoothGattService> serviceList);
	// Callbacks called as a result of reading or writing to characteristics
	public void uiNewValueForCharacteristic(BluetoothGatt mBluetoothGatt,
									BluetoothDevice device, BluetoothGattService service,
									BluetoothGattCharacteristic ch, byte[] data,
									String strValue);
	// Callback called as a result of writing to characteristic
	public void uiWriteComplete(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic ch, int status);

	public void uiGotNotification(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic);

	void uiWaitReadWriteCharacteristicTimeOut(DeviceDetailsBean deviceDetails, BluetoothGattCharacteristic characteristic, boolean isWrite);

    void uiReadWriteCharacteristicError(DeviceDetailsBean item, BluetoothGattCharacteristic characteristic, boolean isWrite);
}
