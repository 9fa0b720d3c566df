/*
 * Routes permission results for ProtectWindowActivity: a grant or denial with request code 83
 * calls the activity's coarse-location success or failure handler, and any other code is ignored.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class ProtectWindowActivity$$PermissionProxy implements PermissionProxy<ProtectWindowActivity> {

    @Override
    public void grant(ProtectWindowActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(ProtectWindowActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(ProtectWindowActivity source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // No rationale is ever requested, so the empty rationale callback is never needed.
        return false;
    }
}
