/*
 * A TextView that calls a listener every 300 ms while a finger stays down without drifting past
 * the system touch slop. ACTION_DOWN records the position and starts a Timer whose task fires at
 * once and then repeats. Each MOVE is compared with the last accepted position, and a jump past
 * the slop cancels the timer; UP, CANCEL and OUTSIDE also stop it. The volatile isLongPressed flag
 * is shared between the touch thread and the Timer thread, and the task checks it before each
 * callback.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MyTextView extends TextView {

    private Context ctx = null;
    /**
     * Last accepted touch position. It is updated only on moves within the slop, so drift is
     * measured step by step rather than from the down point.
     */
    private float lastY = 0.0F;
    private float lastX = 0.0F;
    private Timer timer;
    private TimerTask task;
    private volatile boolean isLongPressed;
    private OnLongUpdateListener listener;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx

                = context;
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                isLongPressed = true;
                startTimer();
                break;
            case MotionEvent.ACTION_UP:
                isLongPressed = false;
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                float thisX = event.getX();
                float thisY = event.getY();
                // Example: with a slop of 8 px, last x 100 and this x 109, the offset is 9 > 8, so
                // the result is false and the timer stops. lastX/lastY are not updated on a miss,
                // so moving back within the slop of the old point restarts the timer.
                isLongPressed = isLongPressed(lastX, lastY, thisX, thisY);
                if (!isLongPressed) {
                    stopTimer();
                } else {
                    lastX = thisX;
                    lastY = thisY;
                    // The timer is restarted only when an earlier move stopped it.
                    if (timer == null) {
                        startTimer();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isLongPressed = false;
                stopTimer();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isLongPressed = false;
                stopTimer();
                break;
        }
        // super.onTouchEvent is never called, so the normal TextView click handling does not run
        // for this view.
        return true;
    }

    private void startTimer() {
        // Stopping first keeps at most one Timer alive at a time.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (isLongPressed) {
                    if (listener != null) {
                        listener.onLongUpdate();
                    }
                }
            }
        };
        // Delay 0 and period 300 ms give the first callback at once, then about three per second.
        timer.schedule(task, 0, 300);
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a new one.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private boolean isLongPressed(float lastX, float lastY,
                                  float thisX, float thisY) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        // 获取认为长按动作的距离阈值
        int touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        if (offsetX > touchSlop || offsetY > touchSlop) {
            return false;
        }
        return true;
    }

    public void setOnLongUpdateListener(OnLongUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnLongUpdateListener {
        void onLongUpdate();
    }

}
