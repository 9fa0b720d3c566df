/*
 * Adapter for a single holiday row that shows and edits one HolidayTemperature from the given
 * CometChars: start date and time, end date and time, and a temperature. Tapping the start field
 * opens a date wheel and then a time wheel, writing each pick into the holiday and letting the
 * holiday move its end if needed. Tapping the end field does the same but rejects an end before
 * the start. Each accepted change is written into the shared holiday object and then reported by
 * position through OnHolidaySettingChanged, and temperatures come from a wheel of fixed
 * half-degree steps.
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
import com.fentalia.app.germanybluetooth.bean.CometChars;
import com.fentalia.app.germanybluetooth.bean.chars.HolidayTemperature;

import java.util.Date;

import utils.DialogUtils;
import utils.MyToastUtil;
import utils.WheelPopupWindowUtil;

public class HolidayTimeAdapter extends BaseAdapter {
    private final CometChars cometChars;
    private BaseActivity activity;
    private final OnHolidaySettingChanged listener;
    /**
     * Wheel values run from 8.0°C to 28.0°C in 0.5 steps, 41 readings in all; the constructor
     * replaces the empty first and last slots with the localized off and on labels, making 43
     * entries.
     */
    public String[] arr = {"",
            "8.0°C", "8.5°C", "9.0°C", "9.5°C", "10.0°C", "10.5°C", "11.0°C", "11.5°C", "12.0°C", "12.5°C", "13.0°C", "13.5°C",
            "14.0°C", "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C", "18.0°C", "18.5°C", "19.0°C",
            "19.5°C", "20.0°C", "20.5°C", "21.0°C", "21.5°C", "22.0°C", "22.5°C", "23.0°C", "23.5°C", "24.0°C", "24.5°C",
            "25.0°C", "25.5°C", "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C", ""


    };
    /**
     * Recreated on each date-field tap; holds the most recent date wheel.
     */
    public WheelPopupWindowUtil popupWindowUtil;

    public HolidayTimeAdapter(BaseActivity activity, CometChars cometChars, OnHolidaySettingChanged listener) {
        this.activity = activity;
        this.cometChars = cometChars;
        this.listener = listener;
        arr[0] = activity.getString(R.string.off);
        arr[arr.length - 1] = activity.getString(R.string.on);
    }

    @Override
    public int getCount() {
        // Only one holiday is shown: position 0 maps to holiday1, and any other position yields
        // null.
        return 1;
    }

    @Override
    public Object getItem(int positon) {
        switch (positon) {
            case 0:
                return cometChars.holiday1;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_prog_time_activity, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(final int position, final ViewHolder holder) {
        // The row label is looked up by position in a string array, which needs an entry for each
        // shown position.
        holder.vacationTV.setText(activity.getResources().getStringArray(R.array.Vacations)[position]);
        HolidayTemperature holiday = null;
        switch (position) {
            case 0:
                holiday = cometChars.holiday1;
                break;
        }
        // Each field shows the holiday's stored value as formatted by HolidayTemperature, or null
        // text when there is no holiday.
        holder.startDateTV.setText(holiday != null ? holiday.getStartDateStr() : null);
        holder.startHourTV.setText(holiday != null ? holiday.getStartTimeStr(activity) : null);
        holder.endDateTV.setText(holiday != null ? holiday.getEndDateStr() : null);
        holder.endHourTV.setText(holiday != null ? holiday.getEndTimeStr(activity) : null);
        holder.temperature.setText(holiday != null ? holiday.tempNumToSheShiDu(activity) : null);
        holder.position = position;
        // Click handlers are attached again on every bind so that they capture this holder.
        showDialog(holder);
    }

    private void showDialog(final ViewHolder holder) {
        holder.startingTimeRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                // The date wheel opens on the current date, not on the stored start date.
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(String content) {
                        super.onPositiveButton(content);
                        holder.startDateTV.setText(content);
                        HolidayTemperature holiday = getHoliday(holder.position);
                        // true marks the start; the holiday is updated before the time wheel
                        // appears, so cancelling the time still keeps the new date.
                        holiday.dateStringToNum(content, true);

                        listener.onHolidaySettingChanged(holder.position);

                        // Kept on the activity so that hasDialogShowing can see it.
                        activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String time) {
                                super.onPositiveButton(time);
                                holder.startHourTV.setText(time);
                                holiday.timeStringToNum(time, true);
                                // After a new start time the holiday may adjust its end, so the
                                // end fields are redrawn from the holiday to keep the row in line
                                // with the model.
                                setEndTime(holder, holiday);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        });
                    }
                });
            }
        });

        holder.endTime1RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(String endDateStr) {
                        // The start values and the current end time are read before the check, and
                        // the later time check reuses these same start strings.
                        final String startDateStr = getHoliday(holder.position).getStartDateStr();
                        final String startTimeStr = getHoliday(holder.position).getStartTimeStr(activity);
                        final String endTimeStr = getHoliday(holder.position).getEndTimeStr(activity);
                        // The new end date is checked against the existing end time, so a date can
                        // be rejected when that time falls before the start on the same day.
                        if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, endDateStr, endTimeStr)) {
                            super.onPositiveButton(endDateStr);
                            holder.endDateTV.setText(endDateStr);
                            final HolidayTemperature holiday = getHoliday(holder.position);
                            // false marks the end.
                            holiday.dateStringToNum(endDateStr, false);

                            listener.onHolidaySettingChanged(holder.position);

                            activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                                @Override
                                public void onPositiveButton(String time) {
                                    // Checked again with the chosen time; on rejection, the end
                                    // date already stored stays in place.
                                    if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, endDateStr, time)) {
                                        super.onPositiveButton(time);
                                        holder.endHourTV.setText(time);
                                        holiday.timeStringToNum(time, false);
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

        holder.temperature1RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the temperature wheel only when no other dialog is showing.
                if (!activity.hasDialogShowing()) {
                    activity.dialog = DialogUtils.showOneWheelDialog(activity, arr, new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String temper) {
                            super.onPositiveButton(temper);
                            holder.temperature.setText(temper);
                            // An empty pick still updates the label but leaves the holiday's
                            // temperature unchanged and the listener uncalled.
                            if (!TextUtils.isEmpty(temper)) {
                                getHoliday(holder.position).holidayTemperature = HolidayTemperature.string2TempNum(activity, temper);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Compares the two moments as strings, character by character, so the result follows time
     * order only when date and time strings are fixed-width with the largest unit first. Missing
     * or invalid times count as "00:00". Example: with the same date D, start "09:30" and end
     * "10:00", "D 10:00" sorts after "D 09:30" because '1' > '0', so the result is true; equal
     * strings also pass.
     */
    private boolean isStartTimeNotBiggerThanEndTime(Context ctx, String startDateStr, String startTimeStr, String endDateStr, String endTimeStr) {
        String startTime = TextUtils.isEmpty(startTimeStr) || TextUtils.equals(startTimeStr, ctx.getString(R.string.NAL_invalid_time)) ? "00:00" : startTimeStr;
        String endTime = TextUtils.isEmpty(endTimeStr) || TextUtils.equals(endTimeStr, ctx.getString(R.string.NAL_invalid_time)) ? "00:00" : endTimeStr;
        String startDateTimeStr = startDateStr + " " + startTime;
        String endDateTimeStr = endDateStr + " " + endTime;
        return endDateTimeStr.compareTo(startDateTimeStr) >= 0;
    }

    /**
     * Lets the holiday apply its own rule for an end earlier than the start, then shows the
     * resulting end values.
     */
    private void setEndTime(ViewHolder holder, HolidayTemperature holiday) {
        holiday.ifStartTimeLaterSetEndTime1hLater(activity);
        holder.endDateTV.setText(holiday.getEndDateStr());
        holder.endHourTV.setText(holiday.getEndTimeStr(activity));
    }

    public class ViewHolder {
        private TextView startDateTV;
        private TextView startHourTV;
        private TextView endDateTV;
        private TextView endHourTV;
        private TextView vacationTV;
        private TextView temperature;
        /**
         * Set on each bind; click handlers use it to find the holiday to change.
         */
        public int position;
        private RelativeLayout startingTimeRL;
        private RelativeLayout endTime1RL;
        private RelativeLayout temperature1RL;


        public ViewHolder(View contentView) {
            startingTimeRL = (RelativeLayout) contentView.findViewById(R.id.starting_time1_rl);
            endTime1RL = (RelativeLayout) contentView.findViewById(R.id.end_time1_rl);
            temperature1RL = (RelativeLayout) contentView.findViewById(R.id.temperature1_rl);
            startDateTV = (TextView) contentView.findViewById(R.id.prog_starting_date_tv);
            startHourTV = (TextView) contentView.findViewById(R.id.prog_start_hour_tv);
            endDateTV = (TextView) contentView.findViewById(R.id.prog_end_date_tv);
            endHourTV = (TextView) contentView.findViewById(R.id.prog_end_hour_tv);
            temperature = (TextView) contentView.findViewById(R.id.temperature);
            vacationTV = (TextView) contentView.findViewById(R.id.vacation_tv);


        }


    }

    /**
     * Same position mapping as getItem; callers dereference the result, so only position 0 is
     * usable.
     */
    private HolidayTemperature getHoliday(int position) {
        switch (position) {
            case 0:
                return cometChars.holiday1;
        }
        return null;
    }

    public interface OnHolidaySettingChanged {
        void onHolidaySettingChanged(int position);
    }

}
