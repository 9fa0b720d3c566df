/*
 * Routes permission results to a DeviceListActivity: a grant or denial with request code 83 calls
 * its matching success or failure method, other codes are ignored, and no rationale step ever
 * runs.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class DeviceListActivity$$PermissionProxy implements PermissionProxy<DeviceListActivity> {


    @Override
    public void grant(DeviceListActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationSuccess();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Always false, so no rationale is requested for any code.
        return false;
    }

    @Override
    public void denied(DeviceListActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationFailed();
                break;
            default:
                break;

        }
    }

    @Override
    public void rationale(DeviceListActivity source, int requestCode) {
    }
}
