/*
 * Keeps a static reference to the running application, binds BleService with BIND_AUTO_CREATE
 * through its own BleServiceConnection, and listens for screen-off broadcasts with a
 * ScreenOffReceiver. The registry and bleService fields are public and are not assigned in this
 * class.
 */
package com.fenbevio.europrog2;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import connection.BleServiceConnection;

import com.fenbevio.europrog2.bluetooth.BleService;

import support.ScreenOffReceiver;

import registry.DeviceRegistry;

public class MyApplication extends Application {
    public static MyApplication instance;
    public DeviceRegistry registry;
    public BleService bleService;
    public final BleServiceConnection serviceConnection = new BleServiceConnection(this);

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before the bind, so instance is non-null once onCreate returns;
        // BleService.disconnectGatt reads it.
        instance = this;

        // BLE-Service starten & binden
        bindService(new Intent(this, BleService.class), this.serviceConnection, BIND_AUTO_CREATE);

        // Screen-Off Receiver
        ScreenOffReceiver receiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(receiver, filter);
    }
}
