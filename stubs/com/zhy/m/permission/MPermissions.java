// Replacement of the MPermissions runtime permission library: only the members this app calls.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Requests runtime permissions and hands the outcome to the activity's "$$PermissionProxy" class.
 */
public class MPermissions {
    private static final String PROXY_SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    /**
     * Asks the system only for the permissions not granted yet. When all are granted already, or
     * the platform has no runtime permissions (below API 23), the grant callback runs at once.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            findProxy(activity).grant(activity, requestCode);
            return;
        }
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            findProxy(activity).grant(activity, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * Grant when there is at least one result and every result is granted, otherwise denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied here. MPermissions itself denies only when some
        // result is not granted, so an empty array gives the grant callback there.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity) {
        String name = activity.getClass().getName() + PROXY_SUFFIX;
        try {
            Class<?> proxyClass = Class.forName(name);
            return (PermissionProxy<Activity>) proxyClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No permission proxy: " + name, e);
        }
    }
}
