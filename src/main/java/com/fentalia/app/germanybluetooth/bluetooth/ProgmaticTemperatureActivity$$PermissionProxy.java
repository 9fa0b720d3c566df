/*
 * Routes permission results for ProgmaticTemperatureActivity. A grant or a denial with request
 * code 83 calls the activity's success or failure method, and other codes are ignored.
 * needShowRationale returns false for every code.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class ProgmaticTemperatureActivity$$PermissionProxy implements PermissionProxy<ProgmaticTemperatureActivity> {
  /**
   * A result with any other request code matches no case and never reaches the activity.
   */
  private static final int REQUEST_COARSELOCATION = 83;

  @Override
  public void denied(ProgmaticTemperatureActivity target, int requestCode) {
    switch (requestCode) {
      case REQUEST_COARSELOCATION:
        target.requestCoarseLocationFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void grant(ProgmaticTemperatureActivity target, int requestCode) {
    switch (requestCode) {
      case REQUEST_COARSELOCATION:
        target.requestCoarseLocationSuccess();
        break;
      default:
        break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override
  public void rationale(ProgmaticTemperatureActivity target, int requestCode) {
  }
}
