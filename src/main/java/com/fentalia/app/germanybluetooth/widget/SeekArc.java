/*
 * Keeps an integer progress and converts it to an arc angle for drawing, and from a touch angle
 * back to progress while dragging. onSizeChanged fixes the centre and radius that both onDraw and
 * onTouchEvent use, so neither does anything until the view has a size. Every progress change,
 * from setProgress or from a touch, passes through updateProgress, which clamps the value and
 * tells the listener.
 */
package com.fentalia.app.germanybluetooth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentalia.app.germanybluetooth.R;

/**
 * Circular seek bar: an arc open at the bottom, filled clockwise from its lower left end up to the
 * progress, with a thumb at the end of the fill. Progress runs 0..max; max comes from the "max"
 * attribute (default 100).
 */
public class SeekArc extends View {
    /**
     * Canvas degrees (0 = three o'clock, clockwise): the arc starts at the lower left and leaves a
     * 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    /**
     * The fill for progress p sweeps SWEEP_ANGLE * p / max degrees, so progress max ends at the
     * lower right.
     */
    private static final float SWEEP_ANGLE = 270f;
    private static final int ARC_COLOR = 0xFFD8D8D8;
    private static final int PROGRESS_COLOR = 0xFFFF8C00;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Set once from the screen density; the same margin is kept free around the arc in
     * onSizeChanged.
     */
    private final float thumbRadius;
    private final int max;
    private int progress;
    private float centerX;
    private float centerY;
    private float radius;
    private OnSeekArcChangeListener onSeekArcChangeListener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // max is final, so it is read once here; the TypedArray is recycled as soon as it has been
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc);
        max = a.getInt(R.styleable.SeekArc_max, 100);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setColor(ARC_COLOR);
        // Copies the stroke style, round cap and width, so the fill looks like the track in
        // another colour; thumbPaint keeps the default fill style.
        progressPaint.set(arcPaint);
        progressPaint.setColor(PROGRESS_COLOR);
        thumbPaint.setColor(PROGRESS_COLOR);
    }

    public int getMax() {
        return max;
    }

    /**
     * Clamped to 0..max; the listener hears about a change with fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        onSeekArcChangeListener = listener;
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        newProgress = Math.max(0, Math.min(newProgress, max));
        // An unchanged value, as when a drag keeps pushing past an end, neither redraws nor calls
        // the listener.
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (onSeekArcChangeListener != null) {
            onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
        // Leaves room for the thumb around the arc.
        radius = Math.min(contentWidth, contentHeight) / 2f - thumbRadius;
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is nothing to draw until onSizeChanged gives a positive radius, which also never
        // happens when the view is smaller than the thumb.
        if (radius <= 0) {
            return;
        }
        // Progress 50 of 100 gives 135 degrees; the thumb angle is then 135 + 135 = 270, which is
        // straight up, so the thumb sits at the top.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        if (sweep > 0) {
            canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        }
        // The thumb sits on the arc's circle at the end of the fill; the angles run clockwise
        // because y grows downwards.
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(centerX + radius * (float) Math.cos(thumbAngle),
                centerY + radius * (float) Math.sin(thumbAngle), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float angle = angleFromStart(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the arc itself, not in its middle or in the gap at the bottom.
                if (distance < radius / 2 || angle > SWEEP_ANGLE) {
                    // Returning false on ACTION_DOWN means the rest of this gesture is not sent to
                    // this view.
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStartTrackingTouch(this);
                }
                // The touched point sets the progress at once, not only when the finger moves.
                updateProgress(progressForAngle(angle), true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Near the centre the angle jumps about, so those moves are skipped.
                if (distance < radius / 4) {
                    break;
                }
                if (angle <= SWEEP_ANGLE) {
                    updateProgress(progressForAngle(angle), true);
                } else {
                    // In the gap the progress stays at the end it was nearer to.
                    updateProgress(progress > max / 2 ? max : 0, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clockwise angle of the point from the start of the arc, 0..360.
     */
    private float angleFromStart(float x, float y) {
        // atan2 gives -180..180 with y growing downwards; subtracting 135 and adding 360 once maps
        // this to 0..360. A touch left of the centre gives 180 - 135 = 45, straight above gives
        // -90 - 135 + 360 = 135, and straight below gives 315, which is in the gap.
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - START_ANGLE;
        while (angle < 0) {
            angle += 360;
        }
        return angle % 360;
    }

    private int progressForAngle(float angle) {
        // Angle 45 with max 100 gives round(16.67) = 17; angle 270 gives max.
        return Math.round(angle / SWEEP_ANGLE * max);
    }
}
