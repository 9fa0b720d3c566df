/*
 * Dispatches runtime permission results for VersionListActivity. A grant or denial with request
 * code 83 calls the activity's coarse-location success or failure method, and other request codes
 * are ignored.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

@SuppressWarnings("ALL")
public class VersionListActivity$$PermissionProxy implements PermissionProxy<VersionListActivity> {
  @Override
  public void grant(VersionListActivity source, int requestCode) {
    switch(requestCode) {
      case 83:source.requestCoarseLocationSuccess();
      break;
    }
  }

  @Override
  public void denied(VersionListActivity source, int requestCode) {
    switch(requestCode) {
      case 83:source.requestCoarseLocationFailed();
      break;
    }
  }

  /**
   * No rationale is ever requested, so rationale stays empty.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override
  public void rationale(VersionListActivity source, int requestCode) {}
}
