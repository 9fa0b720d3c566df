/*
 * Extends the adapter's LE scan. The base class records the callback, then one delayed post
 * reports every thermostat in range once. The check at delivery drops the results if the app
 * stopped that scan within the first 100 ms.
 */
package com.fentalia.app.germanybluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The phone's Bluetooth adapter hearing the Thermostat stand-ins: while a LE scan runs, each
 * thermostat in range advertises once, 100 ms after the scan starts, through the scan callback.
 */
@Implements(BluetoothAdapter.class)
public class ThermostatAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(final BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The registry is read when the post runs, so thermostats added after startLeScan
                // but before the delay still appear. The scan record is passed as null.
                for (Thermostat t : Thermostat.all()) {
                    if (getLeScanCallbacks().contains(callback)) {
                        callback.onLeScan(t.device, t.rssi, null);
                    }
                }
            }
        }, 100);
        return started;
    }
}
