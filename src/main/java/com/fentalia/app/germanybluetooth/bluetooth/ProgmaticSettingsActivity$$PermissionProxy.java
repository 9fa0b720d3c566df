/*
 * Routes permission results for ProgmaticSettingsActivity. A grant or a denial with request code
 * 83 is forwarded to the activity's success or failure method, and any other code is ignored.
 * needShowRationale returns false for every code.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class ProgmaticSettingsActivity$$PermissionProxy implements PermissionProxy<ProgmaticSettingsActivity> {
  /**
   * Only results carrying this code reach the activity's callbacks. Any other code falls through
   * to default and is dropped.
   */
  private static final int REQUEST_COARSELOCATION = 83;

  @Override
  public void denied(ProgmaticSettingsActivity target, int requestCode) {
    switch (requestCode) {
      case REQUEST_COARSELOCATION:
        target.requestCoarseLocationFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void grant(ProgmaticSettingsActivity target, int requestCode) {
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
  public void rationale(ProgmaticSettingsActivity target, int requestCode) {
  }
}
