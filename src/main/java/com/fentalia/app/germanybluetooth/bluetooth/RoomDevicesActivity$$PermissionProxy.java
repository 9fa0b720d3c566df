/*
 * Routes permission results for RoomDevicesActivity by request code: a grant or denial for code 83
 * is forwarded to the activity's success or failure handler, other codes are ignored, and no
 * rationale is ever requested.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class RoomDevicesActivity$$PermissionProxy implements PermissionProxy<RoomDevicesActivity> {

    @Override
    public void grant(RoomDevicesActivity source, int requestCode) {

        switch (requestCode) {
            case 83:
                source.requestCoarseLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(RoomDevicesActivity source, int requestCode) {

        switch (requestCode) {
            case 83:
                source.requestCoarseLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(RoomDevicesActivity source, int requestCode) {

    }

    /**
     * Returning false means the permission library is told no rationale is needed for any request
     * code, so rationale above is left empty.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
