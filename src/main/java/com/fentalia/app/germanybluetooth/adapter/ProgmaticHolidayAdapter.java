/*
 * Shows six fixed holiday entries of a ProgmaticChars, each with a start date and time, an end
 * date and time, and a temperature. getView binds a recycled ViewHolder, records its current
 * position and attaches tap handlers to its three rows. The handlers open date pickers from
 * WheelPopupWindowUtil and wheel dialogs from DialogUtils. They write the chosen values into the
 * matching HolidayTemperature and then call OnHolidaySettingChanged with the position. End times
 * are checked against the stored start before they are accepted. The temperature choices come from
 * a shared array whose first and last labels are replaced with localized strings in the
 * constructor.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BaseActivity;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.chars.HolidayTemperature;

import java.util.Date;

import utils.DialogUtils;
import utils.MyToastUtil;
import utils.WheelPopupWindowUtil;

public class ProgmaticHolidayAdapter extends BaseAdapter {
    private final ProgmaticChars progmaticValue;
    public WheelPopupWindowUtil popupWindowUtil;
    /**
     * Holds 43 entries for the temperature wheel: a leading and a trailing slot that the
     * constructor fills with the localized off and on labels, plus 41 steps from 8.0°C to 28.0°C
     * in 0.5° increments.
     */
    public String[] arr = {"", "8.0°C", "8.5°C", "9.0°C", "9.5°C", "10.0°C", "10.5°C",
            "11.0°C", "11.5°C", "12.0°C", "12.5°C", "13.0°C", "13.5°C", "14.0°C",
            "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C",
            "18.0°C", "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", "21.0°C",
            "21.5°C", "22.0°C", "22.5°C", "23.0°C", "23.5°C", "24.0°C", "24.5°C",
            "25.0°C", "25.5°C", "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C", ""};
    private OnHolidaySettingChanged listener;
    private BaseActivity activity;

    public ProgmaticHolidayAdapter(BaseActivity activity, ProgmaticChars progmaticValue, OnHolidaySettingChanged listener) {
        this.activity = activity;
        // The label replacement needs a resource lookup, which is why it happens here and not in
        // the field initializer.
        arr[0] = activity.getString(R.string.off);
        arr[arr.length - 1] = activity.getString(R.string.on);
        this.progmaticValue = progmaticValue;
        this.listener = listener;
    }

    public interface OnHolidaySettingChanged {
        void onHolidaySettingChanged(int position);
    }

    @Override
    public int getCount() {
        // The count is fixed at six to match the six holiday fields. getItem, showDialog and
        // showData handle only positions 0 to 5.
        return 6;
    }

    @Override
    public HolidayTemperature getItem(int position) {
        // Any position outside 0 to 5 falls through the switch and returns null.
        HolidayTemperature holidayTemperature = null;
        switch (position) {
            case 0:
                holidayTemperature = progmaticValue.holiday1;
                break;
            case 1:
                holidayTemperature = progmaticValue.holiday2;
                break;
            case 2:
                holidayTemperature = progmaticValue.holiday3;
                break;
            case 3:
                holidayTemperature = progmaticValue.holiday4;
                break;
            case 4:
                holidayTemperature = progmaticValue.holiday5;
                break;
            case 5:
                holidayTemperature = progmaticValue.holiday6;
                break;
        }
        return holidayTemperature;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a newly inflated view gets a holder. Every call, including those for recycled
            // views, rebinds it through initializeViews.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_holiday, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(int position, final ViewHolder holder) {
        // The position must be set before the listeners run, because they read holder.position
        // when clicked instead of capturing the argument. A recycled holder therefore edits the
        // holiday it currently shows.
        holder.position = position;
        // The title is looked up by position, so the Vacations array needs at least six entries.
        String[] arrays = activity.getResources().getStringArray(R.array.Vacations);
        holder.titleTV.setText(arrays[position]);
        showDialog(position, holder);
        holder.showData();
    }

    private void showDialog(int position, final ViewHolder holder) {
        // Every position from 0 to 5 gets the same handlers, and any other position gets none.
        if (position == 0) {
            showTimeTemperature(holder);
        }
        if (position == 1) {
            showTimeTemperature(holder);
        }
        if (position == 2) {
            showTimeTemperature(holder);
        }
        if (position == 3) {
            showTimeTemperature(holder);
        }
        if (position == 4) {
            showTimeTemperature(holder);
        }
        if (position == 5) {
            showTimeTemperature(holder);
        }
    }

    private void showTimeTemperature(final ViewHolder holder) {
        holder.startRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                // The picker opens at the current date and does not open at the stored start.
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(String content) {
                        holder.startDateTV.setText(content);
                        final HolidayTemperature holiday = getItem(holder.position);
                        // The date is stored before the time dialog appears. If that dialog is
                        // dismissed, the new start date stays in the holiday with its old start
                        // time.
                        holiday.dateStringToNum(content, true);
                        activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String content) {
                                super.onPositiveButton(content);
                                holder.startHourTV.setText(content);
                                holiday.timeStringToNum(content, true);
                                // Once the start time is stored, the holiday adjusts its end
                                // relative to the new start and the end fields are redrawn, so the
                                // displayed end matches the stored one.
                                setEndTime(holder, holiday);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        });
                    }
                });
            }
        });
        holder.endRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(final String endDateStr) {
                        final HolidayTemperature holiday = getItem(holder.position);
                        // The start values are read once, when the end date is confirmed, and both
                        // checks below reuse them.
                        final String startDateStr_ = holiday.getStartDateStr();
                        final String startTimeStr_ = holiday.getStartTimeStr(activity);
                        final String endTimeStr = holiday.getEndTimeStr(activity);
                        // The first check pairs the chosen end date with the stored end time. The
                        // second pairs the same date with the newly chosen hour. Either failure
                        // shows a toast and stores nothing from that step.
                        if (isStartTimeNotBiggerThanEndTime(activity, startDateStr_, startTimeStr_, endDateStr, endTimeStr)) {
                            super.onPositiveButton(endDateStr);
                            holder.endDateTV.setText(endDateStr);
                            holiday.dateStringToNum(endDateStr, false);
                            activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                                @Override
                                public void onPositiveButton(String endHourStr) {
                                    if (isStartTimeNotBiggerThanEndTime(activity, startDateStr_, startTimeStr_, endDateStr, endHourStr)) {
                                        super.onPositiveButton(endHourStr);
                                        holder.endHourTV.setText(endHourStr);
                                        holiday.timeStringToNum(endHourStr, false);
                                        // The listener is notified only after the end hour passes
                                        // the check, not after the end date alone.
                                        listener.onHolidaySettingChanged(holder.position);
                                    } else {
                                        MyToastUtil.showToastShort(activity, R.string.end_time_should_not_early_than_start_time);
                                    }
                                }
                            });
                        } else {
                            MyToastUtil.showToastShort(activity, R.string.end_time_should_not_early_than_start_time);
                        }
                    }
                });
            }
        });
        holder.temperatureRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard skips opening a second temperature dialog while the activity still
                // has one showing.
                if (!activity.hasDialogShowing()) {
                    activity.dialog = DialogUtils.showOneWheelDialog(activity, arr, new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String content) {
                            super.onPositiveButton(content);
                            // The chosen label is always displayed, but it is stored and reported
                            // only when it is not empty.
                            holder.temperatureTV.setText(content);
                            if (!TextUtils.isEmpty(content)) {
                                getItem(holder.position).holidayTemperature = HolidayTemperature.string2TempNum(activity, content);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        }
                    });
                }
            }
        });
    }


    private void setEndTime(ViewHolder holder, HolidayTemperature holiday) {
        holiday.ifStartTimeLaterSetEndTime1hLater(activity);
        holder.endDateTV.setText(holiday.getEndDateStr());
        holder.endHourTV.setText(holiday.getEndTimeStr(activity));
    }

    private boolean isStartTimeNotBiggerThanEndTime(Context ctx, String startDateStr, String startTimeStr, String endDateStr, String endTimeStr) {
        // An empty time or the invalid-time label counts as "00:00", so a holiday with no stored
        // time compares as midnight of its date.
        startTimeStr = TextUtils.isEmpty(startTimeStr) ? "00:00"
                : TextUtils.equals(startTimeStr, ctx.getString(R.string.NAL_invalid_time)) ? "00:00"
                : startTimeStr;
        endTimeStr = TextUtils.isEmpty(endTimeStr) ? "00:00"
                : TextUtils.equals(endTimeStr, ctx.getString(R.string.NAL_invalid_time)) ? "00:00"
                : endTimeStr;
        // The comparison is done on strings, so it matches chronological order only when both
        // dates and times use the same fixed-width format with the most significant field first.
        // For the same date, "12:30" against a start of "09:15" passes. Equal values also pass.
        final String startStr = startDateStr + " " + startTimeStr;
        final String endStr = endDateStr + " " + endTimeStr;
        return endStr.compareTo(startStr) >= 0;
    }


    public class ViewHolder {
        private TextView titleTV;
        private TextView startDateTV;
        private TextView endDateTV;
        private RelativeLayout startRL;
        private RelativeLayout endRL;
        private RelativeLayout temperatureRL;
        /**
         * This field is public and reassigned on every bind. It is the only link between a
         * recycled row and its holiday.
         */
        public int position;
        private TextView startHourTV;
        private TextView endHourTV;
        private TextView temperatureTV;

        public ViewHolder(View view) {
            titleTV = (TextView) view.findViewById(R.id.title_tv);
            startRL = (RelativeLayout) view.findViewById(R.id.progmatic_starting_time1_rl);
            endRL = (RelativeLayout) view.findViewById(R.id.progmatic_end_time1_rl);
            temperatureRL = (RelativeLayout) view.findViewById(R.id.progmatic_temperature1_rl);
            startDateTV = (TextView) view.findViewById(R.id.progmatic_year_starting_time1_tv);
            endDateTV = (TextView) view.findViewById(R.id.progmatic_year_end_time1_tv);
            startHourTV = (TextView) view.findViewById(R.id.progmatic_starting_time1_tv);
            endHourTV = (TextView) view.findViewById(R.id.progmatic_end_time1_tv);
            temperatureTV = (TextView) view.findViewById(R.id.progmatic_temperature1);
        }

        private void showData() {
            // Uses the same position-to-field mapping as getItem. The holder cannot call getItem
            // itself because it would resolve against the inner class.
            HolidayTemperature holidayTemperature = null;
            switch (position) {
                case 0:
                    holidayTemperature = progmaticValue.holiday1;
                    break;
                case 1:
                    holidayTemperature = progmaticValue.holiday2;
                    break;
                case 2:
                    holidayTemperature = progmaticValue.holiday3;
                    break;
                case 3:
                    holidayTemperature = progmaticValue.holiday4;
                    break;
                case 4:
                    holidayTemperature = progmaticValue.holiday5;
                    break;
                case 5:
                    holidayTemperature = progmaticValue.holiday6;
                    break;
            }
            startDateTV.setText(holidayTemperature.getStartDateStr());
            startHourTV.setText(holidayTemperature.getStartTimeStr(activity));
            endDateTV.setText(holidayTemperature.getEndDateStr());
            endHourTV.setText(holidayTemperature.getEndTimeStr(activity));
            // The temperature is shown through the holiday's own conversion, not through the wheel
            // array.
            temperatureTV.setText(holidayTemperature.tempNumToSheShiDu(activity));
        }
    }
}
