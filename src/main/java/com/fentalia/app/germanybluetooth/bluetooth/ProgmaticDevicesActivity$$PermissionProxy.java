/*
 * Routes permission results to ProgmaticDevicesActivity by request code: a grant or denial with
 * code 83 calls the activity's coarse-location success or failure method, and any other code is
 * ignored.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class ProgmaticDevicesActivity$$PermissionProxy implements PermissionProxy<ProgmaticDevicesActivity> {
  @Override
  public void grant(ProgmaticDevicesActivity source, int requestCode) {
    switch (requestCode) {
      case 83:
       source.requestCoarseLocationSuccess();
        break;
      default:break;
    }
  }

  @Override
  public void denied(ProgmaticDevicesActivity source, int requestCode) {
    switch (requestCode) {
      case 83:
       source.requestCoarseLocationFailed();
        break;
      default:break;
    }
  }

  @Override
  public void rationale(ProgmaticDevicesActivity source, int requestCode) {
  }

  /**
   * No rationale is ever requested, which is why rationale() is left empty.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
