/*
 * Routes permission results for BleActivity to its handler methods. Request code 83 is the value
 * of BleActivity.ACCESS_COARSE_LOCATION (0x53). On a grant it calls requestCoarseLocationSuccess,
 * and on a denial it calls requestCoarseLocationFailed. Any other code is ignored.
 */
package com.fentalia.app.germanybluetooth.base;

import com.zhy.m.permission.PermissionProxy;

public class BleActivity$$PermissionProxy implements PermissionProxy<BleActivity> {

    @Override
    public void grant(BleActivity source, int requestCode) {
        switch (requestCode) {
            case 83: /* BleActivity.ACCESS_COARSE_LOCATION */
                source.requestCoarseLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(BleActivity source, int requestCode) {
        switch (requestCode) {
            case 83: /* BleActivity.ACCESS_COARSE_LOCATION */
                source.requestCoarseLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(final BleActivity source, final int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 83: /* BleActivity.ACCESS_COARSE_LOCATION */
                return false;
            default:
        }

        return false;
    }
}
