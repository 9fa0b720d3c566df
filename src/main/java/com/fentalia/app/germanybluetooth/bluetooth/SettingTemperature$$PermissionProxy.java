/*
 * Routes runtime permission results to SettingTemperature. Request code 83 is the only code
 * handled: a grant calls requestCoarseLocationSuccess and a denial calls
 * requestCoarseLocationFailed. rationale does nothing, and needShowRationale returns false for
 * every code.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import com.zhy.m.permission.PermissionProxy;

public class SettingTemperature$$PermissionProxy implements PermissionProxy<SettingTemperature> {
  @Override
  public void grant(SettingTemperature p, int requestCode) {
    switch (requestCode) {
      case 83:
        p.requestCoarseLocationSuccess();
        break;
    }
  }

  @Override
  public void denied(SettingTemperature p, int requestCode) {
    switch (requestCode) {
      case 83:
        p.requestCoarseLocationFailed();
        break;
    }
  }

  @Override
  public void rationale(SettingTemperature p, int requestCode) {

  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 83:
        return false;
    }
    return false;
  }
}
