/*
 * Dispatches permission results for ProgTimeActivity by request code. Code 83 calls the activity's
 * location success or failure method, and every other code is ignored. No code asks for a
 * rationale, so rationale does nothing and needShowRationale returns false for every code.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class ProgTimeActivity$$PermissionProxy implements PermissionProxy<ProgTimeActivity> {
    @Override
    public void grant(ProgTimeActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(ProgTimeActivity source, int requestCode) {
        switch (requestCode) {
            case 83:
                source.requestCoarseLocationFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(ProgTimeActivity source, int requestCode) {
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }
}
