/*
 * onInterceptTouchEvent and onTouchEvent share the gesture state: both start it with startGesture
 * and both ask checkDragStart, so a drag can begin whether the down landed on a clickable child or
 * on the layout itself. While dragging, the surface's translationX follows the finger. finishDrag
 * then snaps the surface through moveSurface and records the result with setOpen, which tells the
 * listeners. The menu's visibility is recomputed from the surface translation wherever that
 * translation changes.
 */
package com.fentalia.app.germanybluetooth.widget.swip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List row with a menu under it. Child 0 is the menu, laid out at the right end; child 1 is the
 * surface on top. Dragging the surface to the left uncovers the menu, and on release the surface
 * snaps open (shifted by the menu width) or closed, whichever is nearer. The menu is hidden while
 * closed, so it never takes touches meant for the surface.
 * <p>
 * The layout takes the touch stream of a row so that it can follow a drag; a tap that is not a
 * drag is therefore passed on as an item click of the enclosing list (or closes the row when it
 * is open). Touches on clickable children reach them as usual until a horizontal drag starts.
 */
public class SwipeLayout extends FrameLayout {
    private static final int SNAP_DURATION = 200;

    private final List<SimpleSwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    /**
     * Changes only through setOpen, so listeners hear each flip exactly once.
     */
    private boolean open;
    /**
     * True from the move that starts a drag until finishDrag or close; onLayout leaves the
     * translation alone meanwhile.
     */
    private boolean dragging;
    /**
     * The finger went beyond the touch slop in any direction, so the gesture is no tap.
     */
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * The drag is measured from where it started, not from the down point, so the surface does not
     * jump by the slop.
     */
    private float dragStartX;
    private float dragStartTranslation;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.add(listener);
    }

    /**
     * Slides the surface back over the menu (at once when the row is not on screen); listeners
     * hear onClose if the row was open.
     */
    public void close() {
        dragging = false;
        // isShown is false for a row that is off screen or detached, so such a row closes
        // instantly instead of animating.
        moveSurface(0, isShown());
        setOpen(false);
    }

    private View getMenuView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(1);
    }

    private void setOpen(boolean newOpen) {
        if (open == newOpen) {
            return;
        }
        open = newOpen;
        for (int i = 0; i < swipeListeners.size(); i++) {
            if (open) {
                swipeListeners.get(i).onOpen(this);
            } else {
                swipeListeners.get(i).onClose(this);
            }
        }
    }

    private void moveSurface(float translationX, boolean animate) {
        View surface = getSurfaceView();
        // A running snap is cancelled so that it cannot overwrite the new target.
        surface.animate().cancel();
        if (translationX != 0) {
            // The menu has to be visible before the surface slides off it, not only once the
            // animation ends.
            getMenuView().setVisibility(VISIBLE);
        }
        if (animate && surface.getTranslationX() != translationX) {
            surface.animate().translationX(translationX).setDuration(SNAP_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the menu only after a closing slide has fully covered it.
                            updateMenuVisibility();
                        }
                    });
        } else {
            surface.setTranslationX(translationX);
            updateMenuVisibility();
        }
    }

    private void updateMenuVisibility() {
        getMenuView().setVisibility(getSurfaceView().getTranslationX() == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateMenuVisibility();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        int menuRight = getWidth() - getPaddingRight()
                - ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin;
        // FrameLayout placed the menu by its gravity; this moves it flush with the right edge,
        // less its right margin, and keeps its vertical place. FrameLayout children carry
        // MarginLayoutParams, so the cast holds.
        menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight, menu.getBottom());
        // An open row follows a change of the menu width.
        if (open && !dragging) {
            // Skipped while dragging, because the finger sets the translation then.
            getSurfaceView().setTranslationX(-menu.getWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                // Returning false on the down lets the children receive it and react to taps.
                return false;
            // Returning true on a move sends the child a cancel and delivers the rest of the
            // gesture to onTouchEvent.
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from a child only once it is a horizontal drag.
                return checkDragStart(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = getSurfaceView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, so the gesture starts here.
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(event)) {
                    float translationX = dragStartTranslation + event.getX() - dragStartX;
                    // The translation is kept between fully open and closed: with a 160 px menu,
                    // starting open at -160 and moving the finger 50 px right gives -110.
                    surface.setTranslationX(Math.max(-getMenuView().getWidth(), Math.min(0, translationX)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishDrag();
                } else if (!moved) {
                    if (open) {
                        close();
                    } else {
                        clickListItem();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag still snaps, so the row never rests half open.
                    finishDrag();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        moved = false;
    }

    /**
     * Starts a drag once the finger moved horizontally beyond the touch slop, more than
     * vertically: to the left on a closed row, either way on an open one.
     */
    private boolean checkDragStart(MotionEvent event) {
        if (dragging) {
            return true;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            // moved is set for vertical motion too, which rules out a tap.
            moved = true;
        }
        // With touchSlop 16, dx -20 and dy 5 start a drag on a closed row; dx +20 starts one only
        // on an open row.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (open || dx < 0)) {
            dragging = true;
            View surface = getSurfaceView();
            surface.animate().cancel();
            dragStartX = event.getX();
            dragStartTranslation = surface.getTranslationX();
            getMenuView().setVisibility(VISIBLE);
            if (getParent() != null) {
                // Stops the list from intercepting the rest of the gesture for a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void finishDrag() {
        dragging = false;
        int menuWidth = getMenuView().getWidth();
        // The row opens past half the menu width: with a 160 px menu, -90 opens and -70 closes; a
        // menu of width 0 never opens.
        boolean shouldOpen = menuWidth > 0 && getSurfaceView().getTranslationX() < -menuWidth / 2f;
        moveSurface(shouldOpen ? -menuWidth : 0, true);
        // The listeners are called while the snap is still animating.
        setOpen(shouldOpen);
    }

    /**
     * Reports a tap as a click on this row of the enclosing list.
     */
    private void clickListItem() {
        AdapterView<?> list = (AdapterView<?>) getParent();
        // The layout has to be the row view itself, a direct child of an AdapterView, for this
        // cast and the position lookup.
        int position = list.getPositionForView(this);
        list.performItemClick(this, position, list.getItemIdAtPosition(position));
    }
}
