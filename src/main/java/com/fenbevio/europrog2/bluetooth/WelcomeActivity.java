/*
 * Splash screen that shows the welcome layout and, once it has stayed resumed for 1.5 seconds,
 * runs the OPEN_MAIN ActivityRunnable. Pausing cancels the pending run and resuming schedules it
 * again, so the main screen opens only after an uninterrupted 1.5 seconds in front.
 */
package com.fenbevio.europrog2.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fentalia.app.germanybluetooth.R;

import d1.ActivityRunnable;

public class WelcomeActivity extends Activity {

    /**
     * Static, so all instances share this handler and its queue.
     */
    public static final Handler handler = new Handler();

    public static final int splashDelayMillis = 1500;

    public final ActivityRunnable openMainRunnable = new ActivityRunnable(ActivityRunnable.OPEN_MAIN, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
    }

    @Override
    public final void onResume() {

        super.onResume();
        handler.postDelayed(openMainRunnable, splashDelayMillis);

    }

    @Override
    public final void onPause() {
        super.onPause();
        // The next resume posts it again.
        handler.removeCallbacks(openMainRunnable);
    }
}
