/*
 * Broadcast receiver that shuts down the app's Bluetooth work and then the app. When the app-wide
 * bleService exists, it stops scanning and disconnects the GATT of each device in the current
 * room's connected list that still has one. It then clears each such device and exits the app
 * through AppManager. If bleService is null, the broadcast is only logged.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.idelan.app.Util.AppManager;

import java.util.ArrayList;

public class SysIdleBroadCastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("BroadCastReceiver onReceive");
        BleService bleService = MyApplication.instance.bleService;
        if (null != bleService) {
            LogUtils.d("stopScanning");
            bleService.stopScanning(false);
            RoomBean roomBean = MyApplication.instance.mCurrentRoom;
            if (null != roomBean) {
                ArrayList<DeviceDetailsBean> hasConnectedList = roomBean.getHasConnected();
                for (DeviceDetailsBean deviceDetailsBean : hasConnectedList) {
                    if (null != deviceDetailsBean.gatt) {
                        BleService.disconnectGatt(deviceDetailsBean.gatt);
                        // Runs only for devices that had a gatt, and only after that gatt was
                        // disconnected.
                        deviceDetailsBean.clear();
                    }
                }
            }
            AppManager.getAppManager().AppExit(bleService);
        }
    }
}
