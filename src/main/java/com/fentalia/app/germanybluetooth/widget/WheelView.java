/*
 * The rows' position is the current item plus a pixel offset. Drags, flings and scroller
 * animations all feed pixel deltas into turn, which moves the offset and makes a row current each
 * time it crosses the middle. When no finger is down and the scroller has stopped, computeScroll
 * calls settle, which animates the leftover offset back to zero so that a row rests in the middle.
 * The scroller only advances while computeScroll runs, which drawing triggers, so every start of
 * scrolling is followed by invalidate.
 */
package com.fentalia.app.germanybluetooth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows the adapter's items in rows with the current one in the middle, between
 * two lines. Drag or fling to turn it, or tap a row above or below the middle to move there. A
 * cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
    /**
     * Rows shown when the height is wrap_content; odd, so the current item is in the middle.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Duration in ms of settle and tap scrolls; flings take as long as the scroller's own friction
     * gives.
     */
    private static final int SCROLL_DURATION = 250;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFCCCCCC;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * Row pitch in pixels (40dp); offsets, taps and scroll distances are all converted to rows
     * with it.
     */
    private final int itemHeight;
    private final int textMargin;
    /**
     * Ascent is negative and descent positive, so half their sum is the text centre's distance
     * from the baseline. With ascent -17 and descent 5 it is -6, so onDraw puts the baseline 6 px
     * below the row's y and the text is centred on it.
     */
    private final float baselineShift;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int currentItem;
    /**
     * How far the rows are moved from their rest position while turning; positive moves them
     * down, towards earlier items.
     */
    private float offset;
    /**
     * Scroller positions are absolute from 0, so the last one is kept in order to hand turn only
     * the change since the previous frame.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    /**
     * The finger passed touchSlop vertically, so the gesture turns the wheel instead of counting
     * as a tap.
     */
    private boolean dragged;
    /**
     * While a finger is down, computeScroll must not settle, or the rows would jump back under it.
     */
    private boolean touching;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        baselineShift = (fontMetrics.ascent + fontMetrics.descent) / 2f;
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, metrics.density));
        itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics));
        textMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Keeps the current index; if the new adapter is shorter, the last item becomes current.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A running scroll belongs to the old items, so it is dropped before the index is checked.
        stopScrolling();
        int count = getItemsCount();
        if (currentItem >= count) {
            // With an empty adapter this makes index 0 current.
            changeCurrentItem(Math.max(0, count - 1));
        }
        // The measured width depends on the widest item text, so a new adapter needs a new
        // measure.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Wraps the index on a cyclic wheel and clamps it otherwise.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        changeCurrentItem(normalize(index));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Maps an index onto 0..count-1; call only when there are items.
     */
    private int normalize(int index) {
        int count = getItemsCount();
        if (cyclic) {
            index %= count;
            // With 10 items, 12 gives 2, and -3 gives -3 % 10 = -3, which then becomes 7.
            return index < 0 ? index + count : index;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void changeCurrentItem(int index) {
        // No listener is called when the index stays the same, so oldValue and newValue always
        // differ.
        if (index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        for (int i = 0; i < changingListeners.size(); i++) {
            changingListeners.get(i).onChanged(this, oldValue, index);
        }
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        // Dropping the offset puts the current row straight back in the middle, without animation.
        offset = 0;
    }

    /**
     * Moves the rows by dy pixels; each row that reaches the middle becomes the current item. A
     * non-cyclic wheel stops a third of a row past its first and last items.
     */
    private void turn(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Rounding switches rows at half a row: an offset of 20 with itemHeight 40 gives 1.
        int rows = Math.round(offset / itemHeight);
        if (rows != 0) {
            int target = currentItem - rows;
            if (!cyclic) {
                target = normalize(target);
            }
            // The offset loses the rows actually moved, counted before wrapping, so the drawn rows
            // do not jump. With item 5, itemHeight 40 and offset 50, rows is 1, the item becomes 4
            // and the offset 10. On a cyclic wheel, item 0 moved by one row gives target -1, takes
            // 40 off the offset, and then makes count-1 current.
            offset -= (currentItem - target) * itemHeight;
            changeCurrentItem(normalize(target));
        }
        if (!cyclic) {
            float limit = itemHeight / 3f;
            if (currentItem == 0 && offset > limit) {
                // At item 0 with itemHeight 40, an offset of 50 leaves the index at 0, because the
                // target was clamped, and cuts the offset to 13.33.
                offset = limit;
            }
            if (currentItem == count - 1 && offset < -limit) {
                offset = -limit;
            }
        }
        invalidate();
    }

    /**
     * True once the offset rests at the overshoot limit of either end of a non-cyclic wheel, where
     * turn cannot move any further.
     */
    private boolean isAtEnd() {
        float limit = itemHeight / 3f;
        return !cyclic && ((currentItem == 0 && offset >= limit)
                || (currentItem == getItemsCount() - 1 && offset <= -limit));
    }

    private void startScroll(int dy) {
        // The scroller runs from 0 to dy, and computeScroll feeds each step into turn.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
        invalidate();
    }

    /**
     * Brings the nearest row back to rest in the middle.
     */
    private void settle() {
        // The rows move back by the offset: an offset of 10 scrolls -10 px, so the rows rise to
        // rest. turn keeps the offset within about half a row, so this is a short move.
        int dy = -Math.round(offset);
        if (dy == 0) {
            offset = 0;
            invalidate();
        } else {
            startScroll(dy);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The step since the last frame goes through turn, so a scroll changes the current
            // item just as a drag does.
            turn(y - lastScrollerY);
            lastScrollerY = y;
            if (isAtEnd()) {
                // A fling into the end of a non-cyclic wheel stops here; settle then brings back
                // the clamped overshoot.
                scroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else if (!touching && offset != 0) {
            // This is how a fling finishes on a row: the fling stops anywhere, and settle starts a
            // short scroll to rest.
            settle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i)));
        }
        // A widest text of 60 px with textMargin 32 and no padding gives 124 px; resolveSize
        // honours an exact or at-most size from the parent.
        int width = (int) Math.ceil(textWidth) + 2 * textMargin + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(left, lineTop, right, lineTop, linePaint);
        canvas.drawLine(left, lineBottom, right, lineBottom, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One extra row on each side, so rows slide in while turning.
        int half = (int) Math.ceil(centerY / itemHeight) + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = normalize(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItemText(index);
            float y = centerY + i * itemHeight + offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // The row nearest the middle is highlighted, so while the wheel turns the highlight
            // moves with whichever row is passing the middle.
            boolean current = distance < 0.5f;
            textPaint.setColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            textPaint.setFakeBoldText(current);
            // Rows fade out towards the edges.
            textPaint.setAlpha(Math.round(255 * Math.max(0.2f, 1f - distance / half)));
            canvas.drawText(text, centerX, y - baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no further events of this gesture arrive.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger stops any running fling or settle, and touching keeps computeScroll
                // from settling under the finger.
                scroller.forceFinished(true);
                touching = true;
                dragged = false;
                downY = event.getY();
                lastTouchY = downY;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking vertical drags away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragged && Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // lastTouchY is updated on every move, so motion inside the slop is never
                    // applied and the rows do not jump when the drag starts.
                    turn(y - lastTouchY);
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastScrollerY = 0;
                        // The fling is practically unbounded, so friction ends it. Like
                        // startScroll it starts at 0, which is why lastScrollerY is reset.
                        scroller.fling(0, 0, 0, (int) velocity, 0, 0,
                                Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        invalidate();
                    } else {
                        settle();
                    }
                } else {
                    // A tap on a row above or below the middle turns the wheel to that row.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // With itemHeight 40, a tap 85 px below the middle gives round(2.125) = 2; the
                    // scroll of -80 px minus the offset then turns the wheel two items on.
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    if (rows != 0) {
                        startScroll(-rows * itemHeight - Math.round(offset));
                    } else {
                        settle();
                    }
                    performClick();
                }
                // The tracker is released after each gesture, and a new one is obtained on the
                // next event.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                settle();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
