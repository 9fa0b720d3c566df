/*
 * Wraps Android's BLE API for the service that owns it: it scans for devices by name, opens GATT
 * connections, and turns the asynchronous GATT callbacks into calls on one BleWrapperUiCallbacks
 * listener. A connection runs from connect through onConnectionStateChange, which starts service
 * discovery, to onServicesDiscovered, which reports the service list. Reads run from
 * requestCharacteristicValue through onCharacteristicRead to uiNewValueForCharacteristic. No
 * per-device GATT handle is kept here; callers pass the BluetoothGatt they received from the
 * callbacks into every read, write and notification call. The listener must be set before
 * connecting, because results that arrive without a listener are dropped.
 */
package com.fentalia.app.germanybluetooth.bleBluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.bluetooth.BleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves all devices. Its shared state is the listener reference plus the adapter and
 * scanner fields set during construction.
 */
public class BleWrapper {

	/**
	 * Set through setUiCallBack and read afresh on each callback, so a replacement takes effect
	 * from the next event.
	 */
	private BleWrapperUiCallbacks mUiCallback = null;
	private BleService bleService = null;
	private BluetoothAdapter mBluetoothAdapter = null;


	/**
	 * The legacy scan callback reports only devices whose advertised name exactly equals one of
	 * three literals, compared case-sensitively. Null or empty names are skipped before the
	 * switch, which would throw on null. These literals are separate from the string resources
	 * used for the newer scan filters.
	 */
	private final BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			if (!TextUtils.isEmpty(device.getName())) {
				switch (device.getName()) {
					case "Comet Blue":
					case "Progtime Blue":
					case "Progmatic Blue":
						if (mUiCallback != null) {
							mUiCallback.uiDeviceFound(device, rssi);
						}
						break;
				}
			}
		}
	};

	/*
	 * 获取到蓝牙的响应，如通知，UUID
	 */
	private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// On STATE_CONNECTED the listener is told first and discovery then starts; both happen
			// only when a listener is set. The status argument is not checked, so the outcome is
			// judged by newState alone.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (mUiCallback != null) {
					mUiCallback.uiDeviceConnectionStatusChanged(gatt, gatt.getDevice(), true);
					if(null != gatt.getDevice()) {
						LogUtils.d("%s 蓝牙连接成功",gatt.getDevice().getAddress());
					}

					startServicesDiscovery(gatt);

				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (mUiCallback != null) {
					mUiCallback.uiDeviceConnectionStatusChanged(gatt, gatt.getDevice(), false);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery produces no call to the listener.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getSupportedServices(gatt);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// A failed read reaches the listener neither; the caller has only the earlier boolean
			// from requestCharacteristicValue.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getCharacteristicValue(gatt, characteristic);
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {
			// Writes are reported whatever their status, so the listener must inspect it.
			if (mUiCallback != null) {
				mUiCallback.uiWriteComplete(gatt, characteristic, status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			LogUtils.d("onCharacteristicChanged");
			// Notifications arrive only for characteristics enabled through
			// setNotificationForCharacteristic.
			if (mUiCallback != null) {
				mUiCallback.uiGotNotification(gatt, characteristic);
			}
		}
	};

	public BleWrapper(BleService service) {
		this.bleService = service;
		// initialize reads bleService, so the assignment must come first.
		initialize();
	}

	public void setUiCallBack(BleWrapperUiCallbacks callBack) {
		this.mUiCallback = callBack;
	}

	public void startScanning() {
		LogUtils.d("startScanning");
		// Uses the adapter-level scan with mDeviceFoundCallback. stopScanning must pass the same
		// object, which is why the callback is a final field.
		mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
	}

	public void stopScanning() {
		mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
	}

	/**
	 * These four fields are set only on API 21+ in initialize and stay null below that.
	 */
	private BluetoothLeScanner mBluetoothLeScanner;
	private ScanCallback mScanCallback;
	private ArrayList<ScanFilter> scanFilters;
	private ScanSettings scanSetting;

	private void initialize() {
		BluetoothManager bluetoothManager =
				(BluetoothManager) bleService.getSystemService(Service.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// On API 21+ this prepares a scanner, three name filters (a device matching any one of
		// them passes) and low-latency settings.
		if (Build.VERSION.SDK_INT >= 21) {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			scanFilters = new ArrayList<>();
			// The builder is reused: each build() captures the current name, so each of the three
			// filters holds one name.
			ScanFilter.Builder scanBuilder = new ScanFilter.Builder();
			scanBuilder.setDeviceName(bleService.getString(R.string.NAL_comet_blue));
			scanFilters.add(scanBuilder.build());
			scanBuilder.setDeviceName(bleService.getString(R.string.NAL_progtime_blue));
			scanFilters.add(scanBuilder.build());
			scanBuilder.setDeviceName(bleService.getString(R.string.NAL_progmatic_blue));
			scanFilters.add(scanBuilder.build());
			ScanSettings.Builder mSettings = new ScanSettings.Builder();
			mSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			scanSetting = mSettings.build();
		}
	}

	/**
	 * Returns false only for a null device. Otherwise true means a request was issued, not that a
	 * link exists; the outcome arrives later through uiDeviceConnectionStatusChanged. On a
	 * reconnect it returns BluetoothGatt.connect()'s result.
	 */
	public boolean connect(BluetoothDevice device, BluetoothGatt mBluetoothGatt) {
		boolean res = true;
		if (null != device) {
			// Reuses the caller's GATT only when it belongs to the same address. For example,
			// passing a GATT for device A while connecting device B opens a fresh GATT for B.
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
				res = mBluetoothGatt.connect();
			} else {
				// On API 23+ the LE transport is forced; autoConnect false requests a direct
				// connection attempt.
				if (Build.VERSION.SDK_INT >= 23) {
					device.connectGatt(bleService, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
				} else {
					device.connectGatt(bleService, false, mBleCallback);
				}
				// The BluetoothGatt returned by connectGatt is not kept here; the caller receives
				// it as the gatt argument of the callbacks.
				res = true;
			}
		} else {
			res = false;
		}
		return res;
	}

	private void startServicesDiscovery(BluetoothGatt mBluetoothGatt) {
		if (null != mBluetoothGatt) {
			mBluetoothGatt.discoverServices();
			LogUtils.d("startServicesDiscovery");
		}
	}

	private void getSupportedServices(BluetoothGatt mBluetoothGatt) {
		List<BluetoothGattService> serviceList = null;
		if (null != mBluetoothGatt) {
			serviceList = mBluetoothGatt.getServices();
		}
		LogUtils.d("getSupportedServices");
		if (mUiCallback != null) {
			// A null gatt still calls the listener, passing a null device and a null list.
			mUiCallback.uiAvailableServices(mBluetoothGatt, null != mBluetoothGatt ? mBluetoothGatt.getDevice() : null, serviceList);
		}
	}

	/*
	 * 从蓝牙读取数据
	 */
	public boolean requestCharacteristicValue(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic ch) {
		boolean res = true;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtils.e("requestCharacteristicValue has null value");
			res = false;
		} else {
			// Returns false when the adapter or gatt is missing, and otherwise the result of
			// readCharacteristic, which is false when the stack does not start the read.
			res = mBluetoothGatt.readCharacteristic(ch);
		}
		return res;
	}

	private void getCharacteristicValue(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic ch) {
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			if (ch != null) {
				byte[] data = ch.getValue();
				// The timestamp is the local time of receipt in the pattern year.month.day
				// hour:minute:second.millis, and it is passed as the strValue argument. A new
				// formatter is created for each read.
				SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
				String date = fmtDate.format(new Date());
				if (mUiCallback != null) {
					mUiCallback.uiNewValueForCharacteristic(mBluetoothGatt,
							mBluetoothGatt.getDevice(), ch.getService(), ch, data, date);
				}
			}
		}
	}

	public boolean writeDataToCharacteristic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic ch) {
		boolean success = true;
		if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
			LogUtils.e("writeDataToCharacteristic has null value");
			success = false;
		} else {
			// Sends whatever value is already set on ch, so callers must set it beforehand. True
			// means the write was started; completion is reported through uiWriteComplete.
			success = mBluetoothGatt.writeCharacteristic(ch);
		}
		return success;
	}

	/*
	 * 注册通知 (enable BluetoothGattCharacteristic notification)
	 */
	public void setNotificationForCharacteristic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic ch, boolean enabled) {
		if (ch != null) {
			if (mBluetoothGatt == null) {
				return;
			}
			// Local registration comes first. The descriptor write below still runs when it fails,
			// and a null gatt returns before either step.
			boolean success = mBluetoothGatt.setCharacteristicNotification(ch, enabled);
			if (!success) {
				LogUtils.e("Setting proper notification status for characteristic failed!");
			}
			// The descriptor with this fixed UUID receives the enable or disable value. If the
			// characteristic lacks that descriptor, only the local registration happens.
			BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			if (descriptor != null) {
				byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
				descriptor.setValue(val);
				// The write's return value is not checked, and the write completes asynchronously.
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

}
