/*
 * Text view that repeats an action while it is held. A press schedules a LongPressTask on a
 * java.util.Timer to run at once and then every 300 ms. Lifting, cancelling or dragging beyond the
 * touch slop stops it, and touching records whether the press is still active. Every event is
 * consumed, so the view owns the whole gesture.
 */
package com.fenbevio.europrog2.bluetooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import support.LongPressTask;
import support.LongUpdateListener;

import java.util.Timer;
import java.util.TimerTask;

public class MyTextView extends AppCompatTextView {

    public final Context context;
    public Timer timer;
    public LongPressTask updateTask;
    public boolean touching;
    public LongUpdateListener longUpdateListener;
    public float touchStartY = 0;
    public float touchStartX = 0;

    /**
     * Cancels both the timer and the task and clears them, so a later press or in-slop move starts
     * from a null timer.
     */
    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        TimerTask task = this.updateTask;
        if (task != null) {
            task.cancel();
            this.updateTask = null;
        }
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                // Any earlier timer is cancelled first, so two timers never run at once.
                this.cancelTimer();
                this.timer = new Timer();
                this.updateTask = new LongPressTask(this);
                // The task runs on the timer's background thread, not on the UI thread.
                this.timer.schedule(this.updateTask, 0, 300);
                this.touching = true;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                touching = false;
                this.cancelTimer();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float touchMoveX = event.getX();
                float touchMoveY = event.getY();

                // keep repeating only while the finger stays within the touch slop
                boolean touching = Math.abs(touchMoveX - touchStartX) <= ViewConfiguration.get(context).getScaledTouchSlop()
                        && Math.abs(touchMoveY - touchStartY) <= ViewConfiguration.get(context).getScaledTouchSlop();
                this.touching = touching;
                if (touching) {
                    // The start point moves with each in-slop event, so a slow drift in small
                    // steps keeps repeating, while a single jump beyond the slop stops it.
                    this.touchStartX = event.getX();
                    this.touchStartY = event.getY();
                    // The timer is null only after an earlier move left the slop, so moving back
                    // within it restarts the repeat.
                    if (this.timer == null) {
                        this.cancelTimer();
                        this.timer = new Timer();
                        this.updateTask = new LongPressTask(this);
                        this.timer.schedule(this.updateTask, 0, 300);
                    }
                    return true;
                }
                // Leaving the slop stops the repeat but keeps the old start point, so returning
                // near it resumes.
                this.cancelTimer();
                return true;
            }
            default:
                return true;
        }
    }

    public void setOnLongUpdateListener(LongUpdateListener longUpdateListener) {
        this.longUpdateListener = longUpdateListener;
    }
}
