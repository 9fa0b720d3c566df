/*
 * Runs one screen step on the activity it was given. For OPEN_MAIN it starts MainActivity and then
 * finishes the current activity, so Back does not return to it. Any other code does nothing.
 */
package d1;

import android.app.Activity;
import android.content.Intent;

import com.fentalia.app.germanybluetooth.bluetooth.MainActivity;

/**
 * A screen step posted by the splash: the code says which screen to open from the given activity.
 */
public class ActivityRunnable implements Runnable {
    // 打开房间列表
    public static final int OPEN_MAIN = 29;

    private final int code;
    private final Activity activity;

    public ActivityRunnable(int code, Activity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (code) {
            case OPEN_MAIN:
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                break;
        }
    }
}
