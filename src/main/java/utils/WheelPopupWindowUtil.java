/*
 * Shows a bottom-anchored popup with three wheels for picking a date in the years 2000 to 2099,
 * and reports the choice to a callback as a "yyyy.MM.dd" string. showDate inflates the layout,
 * seeds the wheels from the given date or the current time, and wires the listeners. Year and
 * month changes rebuild the day wheel so that its length matches the chosen month. The isShowing
 * flag is set in showDate and cleared in the overridden dismiss, so a second call does nothing
 * while the popup is open. Confirm, cancel and a tap above the wheel area all end in dismiss.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.widget.MyListItem;
import com.fentalia.app.germanybluetooth.widget.NumericWheelAdapter;
import com.fentalia.app.germanybluetooth.widget.OnWheelChangedListener;
import com.fentalia.app.germanybluetooth.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 滚轮 弹出框
 * 
 */
public class WheelPopupWindowUtil extends PopupWindow {
    private Activity context;
    private View mMenuView;
    protected TextView btn_cancel, btn_ok;
    private String selectTime;
    private LayoutInflater inflater;

    private ArrayList<MyListItem> pList;
    private ArrayList<MyListItem> cList;
    private ArrayList<MyListItem> aList;
    private int pPosition;
    private int cPosition;
    private int aPosition;

    /**
     * Keeps the Activity so that showDate can build adapters with it and anchor the popup to its
     * decor view.
     */
    public WheelPopupWindowUtil(Activity context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Guards showDate against reopening. Only dismiss resets it, so every close path has to go
     * through dismiss.
     */
    private boolean isShowing = false;

    /**
     * A null datetime means the current moment. callBack may be null, in which case both buttons
     * just close the popup.
     */
    public void showDate(Date datetime, PopupCallBack<String> callBack) {
        if (!isShowing) {
            isShowing = true;
            Date date;
            if (datetime == null) {
                date = new Date();
            } else {
                date = datetime;
            }
            // Shared with the listeners below, which change its fields to work out month lengths.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            mMenuView = inflater.inflate(R.layout.popup_wheel_dateyear, null);

            final WheelView wheelView01 = (WheelView) mMenuView.findViewById(R.id.wheelView01);
            final WheelView wheelView02 = (WheelView) mMenuView.findViewById(R.id.wheelView02);
            final WheelView wheelView03 = (WheelView) mMenuView.findViewById(R.id.wheelView03);

            NumericWheelAdapter adapterYear = new NumericWheelAdapter(context, 2000, 2099, "%d");
            wheelView01.setViewAdapter(adapterYear);
            wheelView01.setCyclic(false);
            // The wheel index is the year minus 2000, so 2024 becomes index 24.
            wheelView01.setCurrentItem(calendar.get(Calendar.YEAR) - 2000);

            NumericWheelAdapter adapterMonth = new NumericWheelAdapter(context, 1, 12, "%02d");
            wheelView02.setViewAdapter(adapterMonth);
            wheelView02.setCyclic(true);
            // Calendar.MONTH is zero-based, so it maps directly onto the index of the 1..12 wheel:
            // March is index 2.
            wheelView02.setCurrentItem(calendar.get(Calendar.MONTH));

            // The day count comes from the seeded month, so February 2024 gives 29 days.
            NumericWheelAdapter adapterDay = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
            wheelView03.setViewAdapter(adapterDay);
            wheelView03.setCyclic(true);
            // The day index is the day of the month minus one, so the 15th is index 14.
            wheelView03.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

            // Runs when the year or month wheel moves. It records the selection and rebuilds the
            // day wheel for the new month's length, so switching to February 2023 gives 28 days.
            OnWheelChangedListener onYearMonthChanged = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int year = wheelView01.getCurrentItem() + 2000;
                    int month = wheelView02.getCurrentItem() + 1;
                    int day = wheelView03.getCurrentItem() + 1;
                    selectTime = String.format("%d.%02d.%02d", year, month, day);

                    // Reset the day first so a large day cannot roll the month over
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month - 1);

                    // Swaps in a fresh adapter. The day wheel's current index is left as it was.
                    NumericWheelAdapter adapterDay = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
                    wheelView03.setViewAdapter(adapterDay);
                }
            };
            // Runs when the day wheel moves. It only refreshes the selection string, because the
            // month length does not depend on the day.
            OnWheelChangedListener onOtherChanged = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int year = wheelView01.getCurrentItem() + 2000;
                    int month = wheelView02.getCurrentItem() + 1;
                    int day = wheelView03.getCurrentItem() + 1;
                    selectTime = String.format("%d.%02d.%02d", year, month, day);
                }
            };
            // These listeners are added after the wheels are seeded, so the setCurrentItem calls
            // above run before any listener is attached.
            wheelView01.addChangingListener(onYearMonthChanged);
            wheelView02.addChangingListener(onYearMonthChanged);
            wheelView03.addChangingListener(onOtherChanged);

            TextView cancelText = (TextView)mMenuView.findViewById(R.id.room1_cancel);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel sends null and no date.
                    if (callBack != null) {
                        callBack.onNegativeButton(null);
                    }
                    dismiss();
                }
            });
            TextView confirmText = (TextView)mMenuView.findViewById(R.id.room1_confirm);
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the wheels again instead of using selectTime, because selectTime is
                    // only set once a wheel has moved.
                    int year = wheelView01.getCurrentItem() + 2000;
                    int month = wheelView02.getCurrentItem() + 1;
                    int day = wheelView03.getCurrentItem() + 1;
                    selectTime = String.format("%d.%02d.%02d", year, month, day);
                    if (callBack != null) {
                        callBack.onPositiveButton(selectTime);
                    }
                    dismiss();
                }
            });

            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.WheelAnimBottom);
            ColorDrawable dw = new ColorDrawable(0x0000000);
            setBackgroundDrawable(dw);
            // An ACTION_UP whose y lies above the top of wheel_container counts as a tap outside
            // the picker and closes the popup. Touches are consumed while the popup is showing and
            // passed on otherwise.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (!isShowing) {
                        return false;
                    }
                    int height = mMenuView.findViewById(R.id.wheel_container).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            // Anchored at the bottom centre of the Activity window and stretched to full width by
            // the MATCH_PARENT set above.
            showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Clears the guard before closing so that showDate can open the popup again.
     */
    @Override
    public void dismiss() {
        isShowing = false;
        super.dismiss();
    }

    /**
     * Returns true for null, for an empty string, or for text made only of spaces, tabs, CR and
     * LF. Any other character counts as content, so " \t" gives true and " a" gives false.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }

        return true;
    }

    /**
     * Callback whose methods all do nothing by default, so callers override only what they need.
     * showDate calls the one-argument onPositiveButton with the date string, and calls
     * onNegativeButton with null.
     */
    public static class PopupCallBack<T> {
        public void onPositiveButton(T t) {
        }
        public void onPositiveButton(T t1, T t2) {
        }
        public void onPositiveButton(T t1, T t2, T t3) {
        }
        public void onNegativeButton(Object obj) {
        }
        public void onButton(Object obj, int position) {
        }
    }
}
