/*
 * Shows a list of daily switch-point schedules and lets the user edit each on/off time with seek
 * bars and press-and-hold plus/minus buttons. getView inflates one row per day, keeps a ViewHolder
 * in the row's tag, and binds it to a day index taken from either a ProgtimeChars or a
 * ProgmaticChars object. Every edit writes straight into that day's ProgtimeProgmaticSwitchPoint
 * and then reports the day index to OnSwitchPointChangeListener. Times are kept as hour plus
 * minute and shown as a seek-bar progress in 10-minute steps, with minute 128 meaning unset.
 */
package com.fentalia.app.germanybluetooth.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.ProgtimeChars;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.germanybluetooth.bluetooth.MyTextView;
import com.fentalia.app.germanybluetooth.bluetooth.ProgTimeActivity;

/**
 * Works in two layouts: seven rows (Monday to Sunday) when individualMode is set, otherwise two
 * rows (working day and weekend) that reuse the Monday and Saturday entries.
 */
public class ProgmaticSwitchPointAdapter extends BaseAdapter {
    /**
     * Told the day index (0 to 6) after every change a row makes, so the owner can react to the
     * edited schedule.
     */
    private final OnSwitchPointChangeListener listener;

    /**
     * 是否为ProgTimeChars的适配器
     */
    private boolean isProgtime = false;
    /**
     * Used to read string arrays, to format times and to run the long-press updates on the UI
     * thread.
     */
    private final Activity context;

    /**
     * 个人模式就是有7天的遍历，否则是工作日和周末两项
     */
    private boolean individualMode;

    /**
     * Only one of this field and progtimeChars is set, chosen in the constructor by isProgtime;
     * every read must go through the same isProgtime check.
     */
    private ProgmaticChars progmaticChars;
    private ProgtimeChars progtimeChars;

    /**
     * switchPointChars must match the activity type: a ProgtimeChars when context is a
     * ProgTimeActivity, otherwise a ProgmaticChars, or the cast throws ClassCastException.
     */
    public ProgmaticSwitchPointAdapter(Activity context, Object switchPointChars, OnSwitchPointChangeListener listener) {
        this.context = context;
        this.listener = listener;

        if (context instanceof ProgTimeActivity) {
            isProgtime = true;
            progtimeChars = (ProgtimeChars) switchPointChars;
        } else {
            progmaticChars = (ProgmaticChars) switchPointChars;
        }
    }

    @Override
    public int getCount() {
        // individualMode is false until setHandleOnInvalidatedHeat is called, so a new adapter
        // shows two rows.
        return individualMode ? 7 : 2;
    }

    @Override
    public ProgtimeProgmaticSwitchPoint getItem(int position) {
        switch (position) {
            case 0:
                return isProgtime ? progtimeChars.mondayOrWorkingDay : progmaticChars.mondayOrWorkingDay;
            case 1:
                return isProgtime ? progtimeChars.tuesday : progmaticChars.tuesday;
            case 2:
                return isProgtime ? progtimeChars.wednesday : progmaticChars.wednesday;
            case 3:
                return isProgtime ? progtimeChars.thursday : progmaticChars.thursday;
            case 4:
                return isProgtime ? progtimeChars.friday : progmaticChars.friday;
            case 5:
                return isProgtime ? progtimeChars.saturdayOrWeekend : progmaticChars.saturdayOrWeekend;
            case 6:
                return isProgtime ? progtimeChars.sunday : progmaticChars.sunday;
        }
        // Reached only for indexes outside 0 to 6; initializeViews never passes one, since it uses
        // either 0 to 6 or the remapped 0 and 5.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The list position itself serves as the row id, so ids are not stable across a change of
        // mode.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder, with all its seek-bar and button listeners, is built once per inflated row. A
        // recycled convertView keeps its holder, and only the holder's position is changed for the
        // new day.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_point, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The holder must be re-pointed before the row is redrawn, because its listeners read
        // holder.position when they fire, not when they were made.
        initializeViews(position, holder);
        return convertView;
    }

    private void initializeViews(int position, ViewHolder holder) {
        // holder.position holds a day index, not a list position. Every listener in the holder
        // looks up its switch point through this value.
        holder.position = position;
        // 非个人模式下，第1项对应周六（周末）的数据
        if (!individualMode && position == 1) {
            // Example: in two-row mode, list position 1 becomes day 5, so the weekend row edits
            // and reports saturdayOrWeekend rather than tuesday.
            holder.position = 5;
        }
        initializeViews(holder);
    }

    /**
     * Refreshes the day label and every time view of the row from the switch point at
     * holder.position.
     */
    private void initializeViews(ViewHolder holder) {
        int position = holder.position;
        ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
        // getCount() is 2 exactly when individualMode is false, so this branch picks the seven-day
        // labels and the else branch picks the two-row labels.
        if (getCount() != 2) {
            String[] weeks = context.getResources().getStringArray(R.array.weeks);
            // The weeks array is indexed by day index, so it must list the days from Monday (0) to
            // Sunday (6).
            holder.weekdayTV.setText(weeks[position]);
        } else {
            String[] workdayAndWeekend = context.getResources().getStringArray(R.array.workdayAndWeekend);
            // Here position is 0 or 5 after the remap in initializeViews, so any value other than
            // 0 selects the weekend label.
            if (position == 0) {
                holder.weekdayTV.setText(workdayAndWeekend[0]);
            } else {
                holder.weekdayTV.setText(workdayAndWeekend[1]);
            }
        }

        // Periods are stored in pairs: h1/m1 to h2/m2 is the first start and end, h3/m3 to h4/m4
        // the second, and the views are numbered to match.
        setProgressAndTv(switchPoint.h1, switchPoint.m1, holder.seekStart1, holder.startTime1TV);
        setProgressAndTv(switchPoint.h2, switchPoint.m2, holder.seekEnd1, holder.endTime1TV);
        setProgressAndTv(switchPoint.h3, switchPoint.m3, holder.seekStart2, holder.startTime2TV);
        setProgressAndTv(switchPoint.h4, switchPoint.m4, holder.seekEnd2, holder.endTime2TV);

        // When the schedule does not report four periods per day, the third and fourth periods (h5
        // to h8) are hidden and left unbound. They keep whatever values the recycled row last
        // showed.
        if (isProgtime ? !progtimeChars.weatherIs4PeriodsPerDay() : !progmaticChars.weatherIs4PeriodsPerDay()) {
            holder.dayTimeLL.setVisibility(View.GONE);
        } else {
            holder.dayTimeLL.setVisibility(View.VISIBLE);
            setProgressAndTv(switchPoint.h5, switchPoint.m5, holder.seekStart3, holder.startTime3TV);
            setProgressAndTv(switchPoint.h6, switchPoint.m6, holder.seekEnd3, holder.endTime3TV);
            setProgressAndTv(switchPoint.h7, switchPoint.m7, holder.seekStart4, holder.startTime4TV);
            setProgressAndTv(switchPoint.h8, switchPoint.m8, holder.seekEnd4, holder.endTime4TV);
        }
    }

    /**
     * Sets both the seek bar and its label from one stored time. Example: 7:30 gives num 45, so
     * the label shows numToTime(45) and the bar is set to 46.
     */
    private void setProgressAndTv(int hour, int minute, SeekBar seekBar, TextView textView) {
        // A minute of 128 marks an unset time; it is shown as bar position 0 and formatted with
        // -1.
        if (minute != 128) {
            // num counts 10-minute steps from midnight without the offset of 1 that
            // hourMinute2Progress adds. Minutes are truncated, so 7:35 gives the same 45 as 7:30.
            int num = hour * 6 + minute / 10;
            seekBar.setProgress(hourMinute2Progress(hour, minute));
            textView.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, num));
        } else {
            // Progress 0 is kept for the unset state, so a real time never produces it.
            seekBar.setProgress(0);
            textView.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, -1));
        }
    }

    /**
     * Implemented by the owner of the adapter and called on the UI thread after each edit, with
     * the day index that changed.
     */
    public interface OnSwitchPointChangeListener {
        void onSwitchPointChanged(int position);
    }

    /**
     * The flag is read by getCount and initializeViews, so it takes effect the next time the list
     * asks for its count and views.
     */
    public void setHandleOnInvalidatedHeat(boolean handleOnInvalidatedHeat) {
        this.individualMode = handleOnInvalidatedHeat;
    }

    /**
     * 把时分转换成进度
     */
    private int hourMinute2Progress(int hour, int minute) {
        // An unset minute, or an hour outside 0 to 24, falls back to 0, which shows the bar at its
        // unset position.
        if (minute != 128 && hour >= 0 && hour <= 24) {
            return hour * 6 + minute / 10 + 1;
        }
        return 0;
    }

    /**
     * 通过进度，获取小时
     */
    private int getHourFromProgress(int progress) {
        // Progress 0 is the unset position; its hour is 0, and getMinuteFromProgress gives it the
        // minute sentinel 128.
        if (progress == 0) {
            return 0;
        }
        // Removes the offset of 1 and divides by six steps per hour. Example: progress 46 gives 45
        // / 6 = 7.
        return (progress - 1) / 6;
    }

    private int getMinuteFromProgress(int progress) {
        if (progress == 0) {
            // Returns the unset sentinel that setProgressAndTv and hourMinute2Progress test for.
            return 128;
        }
        // The remainder picks the 10-minute step within the hour, so stored minutes from a bar are
        // always 0 to 50. Example: progress 46 gives 45 % 6 = 3, so 30.
        return (progress - 1) % 6 * 10;
    }

    /**
     * Holds one row's views and the listeners bound to them. An inner class, so its listeners
     * reach the adapter's getItem, listener and conversion helpers.
     */
    private class ViewHolder {

        /**
         * Day index the row now edits, set by initializeViews. It is read fresh by every listener
         * below.
         */
        public int position;

        /**
         * Container for the third and fourth periods, shown or hidden by initializeViews.
         */
        private LinearLayout dayTimeLL;

        private TextView startTime1TV;
        private TextView startTime2TV;
        private TextView startTime3TV;
        private TextView startTime4TV;
        private TextView endTime1TV;
        private TextView endTime2TV;
        private TextView endTime3TV;
        private TextView endTime4TV;
        private TextView weekdayTV;

        /**
         * Minus buttons, one per start and end time. Each one steps its matching bar back by one
         * 10-minute step while held.
         */
        private MyTextView subStartTV1;
        private MyTextView subStartTV2;
        private MyTextView subStartTV3;
        private MyTextView subStartTV4;
        private MyTextView subEndTV1;
        private MyTextView subEndTV2;
        private MyTextView subEndTV3;
        private MyTextView subEndTV4;

        /**
         * Plus buttons, one per start and end time. Each one steps its matching bar forward by one
         * 10-minute step while held.
         */
        private MyTextView addStartTV1;
        private MyTextView addStartTV2;
        private MyTextView addStartTV3;
        private MyTextView addStartTV4;
        private MyTextView addEndTV1;
        private MyTextView addEndTV2;
        private MyTextView addEndTV3;
        private MyTextView addEndTV4;


        /**
         * Start and end bars paired by number: seekStartN with seekEndN form period N.
         */
        private SeekBar seekStart1;
        private SeekBar seekStart2;
        private SeekBar seekStart3;
        private SeekBar seekStart4;
        private SeekBar seekEnd1;
        private SeekBar seekEnd2;
        private SeekBar seekEnd3;
        private SeekBar seekEnd4;

        /**
         * Looks up every view once and attaches listeners that stay with this row for the life of
         * its view.
         */
        public ViewHolder(View convertView) {

            weekdayTV = (TextView) convertView.findViewById(R.id.weekday_tv);
            dayTimeLL = (LinearLayout) convertView.findViewById(R.id.day_time_ll);

            startTime1TV = (TextView) convertView.findViewById(R.id.start_time1_tv);
            startTime2TV = (TextView) convertView.findViewById(R.id.start_time2_tv);
            startTime3TV = (TextView) convertView.findViewById(R.id.progmatic_day_starting_time3_tv);
            startTime4TV = (TextView) convertView.findViewById(R.id.progmatic_day_starting_time4_tv);

            endTime1TV = (TextView) convertView.findViewById(R.id.end_time1_tv);
            endTime2TV = (TextView) convertView.findViewById(R.id.end_time2_tv);
            endTime3TV = (TextView) convertView.findViewById(R.id.progmatic_day_end_time3_tv);
            endTime4TV = (TextView) convertView.findViewById(R.id.progmatic_day_end_time4_tv);


            subStartTV1 = (MyTextView) convertView.findViewById(R.id.btn_sub_start1);
            subStartTV2 = (MyTextView) convertView.findViewById(R.id.btn_sub_start2);
            subStartTV3 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_sub_start3);
            subStartTV4 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_sub_start4);
            subEndTV1 = (MyTextView) convertView.findViewById(R.id.btn_sub_end1);
            subEndTV2 = (MyTextView) convertView.findViewById(R.id.btn_sub_end2);
            subEndTV3 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_sub_end3);
            subEndTV4 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_sub_end4);

            seekStart1 = (SeekBar) convertView.findViewById(R.id.seekbar_start1);
            seekStart2 = (SeekBar) convertView.findViewById(R.id.seek_bar_start2);
            seekStart3 = (SeekBar) convertView.findViewById(R.id.progmatic_seek_bar_start3);
            seekStart4 = (SeekBar) convertView.findViewById(R.id.progmatic_seek_bar_start4);
            seekEnd1 = (SeekBar) convertView.findViewById(R.id.seek_bar_end1);
            seekEnd2 = (SeekBar) convertView.findViewById(R.id.seek_bar_end2);
            seekEnd3 = (SeekBar) convertView.findViewById(R.id.progmatic_seek_bar_end3);
            seekEnd4 = (SeekBar) convertView.findViewById(R.id.progmatic_seek_bar_end4);

            addStartTV1 = (MyTextView) convertView.findViewById(R.id.btn_add_start1);
            addStartTV2 = (MyTextView) convertView.findViewById(R.id.btn_add_start2);
            addStartTV3 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_add_start3);
            addStartTV4 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_add_start4);
            addEndTV1 = (MyTextView) convertView.findViewById(R.id.btn_add_end1);
            addEndTV2 = (MyTextView) convertView.findViewById(R.id.btn_add_end2);
            addEndTV3 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_add_end3);
            addEndTV4 = (MyTextView) convertView.findViewById(R.id.progmatic_btn_add_end4);

            // Start bars keep their end bar at or after them by pushing it forward when passed.
            seekStart1.setOnSeekBarChangeListener(onSeekBarChangeListenerStart1);
            seekStart2.setOnSeekBarChangeListener(onSeekBarChangeListenerStart2);
            seekStart3.setOnSeekBarChangeListener(onSeekBarChangeListenerStart3);
            seekStart4.setOnSeekBarChangeListener(onSeekBarChangeListenerStart4);

            // End bars refuse to move before their start bar.
            seekEnd1.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd1);
            seekEnd2.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd2);
            seekEnd3.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd3);
            seekEnd4.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd4);

            // Each minus press on the first start time moves h1/m1 back one step. Example:
            // progress 1 (0:00) becomes 0, which stores minute 128 and shows the unset text.
            subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    // Wraps each update in runOnUiThread because it changes views, and this keeps
                    // it on the UI thread whichever thread MyTextView calls onLongUpdate from.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops at the unset position 0; there is no need to check the end
                            // bar, since moving a start earlier cannot pass it.
                            if (seekStart1.getProgress() > 0) {
                                int progress = seekStart1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h1 = getHourFromProgress(progress);
                                point.m1 = getMinuteFromProgress(progress);
                                // Redraws from the stored values, so the bar and label show
                                // exactly what was saved.
                                setProgressAndTv(point.h1, point.m1, seekStart1, startTime1TV);
                                // Reports only after the switch point has been written, so the
                                // listener sees the new value.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start minus button, but for the second period's start, h3/m3.
            subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart2.getProgress() > 0) {
                                int progress = seekStart2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h3 = getHourFromProgress(progress);
                                point.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h3, point.m3, seekStart2, startTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start minus button, but for the third period's start, h5/m5.
            subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart3.getProgress() > 0) {
                                int progress = seekStart3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h5 = getHourFromProgress(progress);
                                point.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h5, point.m5, seekStart3, startTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start minus button, but for the fourth period's start, h7/m7.
            subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart4.getProgress() > 0) {
                                int progress = seekStart4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h7 = getHourFromProgress(progress);
                                point.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h7, point.m7, seekStart4, startTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Moves the first end time (h2/m2) back one step, but never below its start bar.
            subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Strict greater-than means after the step the end is still at least
                            // equal to the start. Example: start 46, end 47 gives end 46, and a
                            // further press does nothing.
                            if (seekEnd1.getProgress() > seekStart1.getProgress()) {
                                int progress = seekEnd1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h2 = getHourFromProgress(progress);
                                point.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h2, point.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same rule as the first end minus button, applied to the second period's end h4/m4
            // against seekStart2.
            subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd2.getProgress() > seekStart2.getProgress()) {
                                int progress = seekEnd2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h4 = getHourFromProgress(progress);
                                point.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h4, point.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same rule as the first end minus button, applied to the third period's end h6/m6
            // against seekStart3.
            subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() > seekStart3.getProgress()) {
                                int progress = seekEnd3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h6 = getHourFromProgress(progress);
                                point.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h6, point.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same rule as the first end minus button, applied to the fourth period's end h8/m8
            // against seekStart4.
            subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() > seekStart4.getProgress()) {
                                int progress = seekEnd4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h8 = getHourFromProgress(progress);
                                point.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h8, point.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Moves the first start time forward one step and drags the end time along if the
            // start passes it.
            addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the bar's own max as the upper limit, so the latest start time
                            // is set by the layout.
                            if (seekStart1.getProgress() < seekStart1.getMax()) {
                                int progress = seekStart1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h1 = getHourFromProgress(progress);
                                point.m1 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h1, point.m1, seekStart1, startTime1TV);
                                // Example: start 46 and end 46; the start becomes 47, which passes
                                // the end, so the end is set to 48. If the end is already at its
                                // max, it becomes equal to the start instead.
                                if (progress > seekEnd1.getProgress()) {
                                    if (progress < seekEnd1.getMax()) {
                                        progress++;
                                    }
                                    point.h2 = getHourFromProgress(progress);
                                    point.m2 = getMinuteFromProgress(progress);
                                    setProgressAndTv(point.h2, point.m2, seekEnd1, endTime1TV);
                                }
                                // One notification covers both the start change and any end change
                                // it caused.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start plus button, for h3/m3, pushing h4/m4 on seekEnd2 forward
            // when passed.
            addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart2.getProgress() < seekStart2.getMax()) {
                                int progress = seekStart2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h3 = getHourFromProgress(progress);
                                point.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h3, point.m3, seekStart2, startTime2TV);
                                if (progress > seekEnd2.getProgress()) {
                                    if (progress < seekEnd2.getMax()) {
                                        progress++;
                                    }
                                    point.h4 = getHourFromProgress(progress);
                                    point.m4 = getMinuteFromProgress(progress);
                                    setProgressAndTv(point.h4, point.m4, seekEnd2, endTime2TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start plus button, for h5/m5, pushing h6/m6 on seekEnd3 forward
            // when passed.
            addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart3.getProgress() < seekStart3.getMax()) {
                                int progress = seekStart3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h5 = getHourFromProgress(progress);
                                point.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h5, point.m5, seekStart3, startTime3TV);
                                if (progress > seekEnd3.getProgress()) {
                                    if (progress < seekEnd3.getMax()) {
                                        progress++;
                                    }
                                    point.h6 = getHourFromProgress(progress);
                                    point.m6 = getMinuteFromProgress(progress);
                                    setProgressAndTv(point.h6, point.m6, seekEnd3, endTime3TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first start plus button, for h7/m7, pushing h8/m8 on seekEnd4 forward
            // when passed.
            addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart4.getProgress() < seekStart4.getMax()) {
                                int progress = seekStart4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h7 = getHourFromProgress(progress);
                                point.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h7, point.m7, seekStart4, startTime4TV);
                                if (progress > seekEnd4.getProgress()) {
                                    if (progress < seekEnd4.getMax()) {
                                        progress++;
                                    }
                                    point.h8 = getHourFromProgress(progress);
                                    point.m8 = getMinuteFromProgress(progress);
                                    setProgressAndTv(point.h8, point.m8, seekEnd4, endTime4TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Moves the first end time (h2/m2) forward one step until its bar's max; moving an end
            // later cannot break its order with the start.
            addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd1.getProgress() < seekEnd1.getMax()) {
                                int progress = seekEnd1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h2 = getHourFromProgress(progress);
                                point.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h2, point.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first end plus button, for the second period's end h4/m4 on seekEnd2.
            addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd2.getProgress() < seekEnd2.getMax()) {
                                int progress = seekEnd2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h4 = getHourFromProgress(progress);
                                point.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h4, point.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first end plus button, for the third period's end h6/m6 on seekEnd3.
            addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() < seekEnd3.getMax()) {
                                int progress = seekEnd3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h6 = getHourFromProgress(progress);
                                point.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h6, point.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the first end plus button, for the fourth period's end h8/m8 on seekEnd4.
            addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() < seekEnd4.getMax()) {
                                int progress = seekEnd4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint point = getItem(position);
                                point.h8 = getHourFromProgress(progress);
                                point.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(point.h8, point.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Handles dragging of the first start bar and keeps the first end time at or after it.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; the setProgress calls made by this adapter are
                // reported with fromUser false, so they do not echo back here.
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    // If the stored time already maps to this progress, nothing is written or
                    // reported. Example: a stored 7:35 and a bar at 46 keep the 7:35 as it is.
                    if (hourMinute2Progress(point.h1, point.m1) == progress) {
                        return;
                    }

                    // Dragging to position 0 stores minute 128, the unset marker.
                    point.h1 = getHourFromProgress(progress);
                    point.m1 = getMinuteFromProgress(progress);
                    // The bar is already at the new progress, so only the label needs redrawing.
                    startTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h1, point.m1));

                    // If the start passes the end, the end moves one step past the start, or to
                    // the start's value when the end bar is at its max.
                    if (progress > seekEnd1.getProgress()) {
                        if (progress < seekEnd1.getMax()) {
                            progress++;
                        }
                        point.h2 = getHourFromProgress(progress);
                        point.m2 = getMinuteFromProgress(progress);
                        setProgressAndTv(point.h2, point.m2, seekEnd1, endTime1TV);
                    }
                    // Reports the change once, after both the start and any pushed end have been
                    // written.
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        /**
         * Same drag handling as the first start bar, for h3/m3 with seekEnd2 and h4/m4 pushed
         * forward when passed.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    if (hourMinute2Progress(point.h3, point.m3) == progress) {
                        return;
                    }

                    point.h3 = getHourFromProgress(progress);
                    point.m3 = getMinuteFromProgress(progress);
                    startTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h3, point.m3));

                    if (progress > seekEnd2.getProgress()) {
                        if (progress < seekEnd2.getMax()) {
                            progress++;
                        }
                        point.h4 = getHourFromProgress(progress);
                        point.m4 = getMinuteFromProgress(progress);
                        setProgressAndTv(point.h4, point.m4, seekEnd2, endTime2TV);
                    }
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        /**
         * Same drag handling as the first start bar, for h5/m5 with seekEnd3 and h6/m6 pushed
         * forward when passed.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    if (hourMinute2Progress(point.h5, point.m5) == progress) {
                        return;
                    }

                    point.h5 = getHourFromProgress(progress);
                    point.m5 = getMinuteFromProgress(progress);
                    startTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h5, point.m5));

                    if (progress > seekEnd3.getProgress()) {
                        if (progress < seekEnd3.getMax()) {
                            progress++;
                        }
                        point.h6 = getHourFromProgress(progress);
                        point.m6 = getMinuteFromProgress(progress);
                        setProgressAndTv(point.h6, point.m6, seekEnd3, endTime3TV);
                    }
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        /**
         * Same drag handling as the first start bar, for h7/m7 with seekEnd4 and h8/m8 pushed
         * forward when passed.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    if (hourMinute2Progress(point.h7, point.m7) == progress) {
                        return;
                    }

                    point.h7 = getHourFromProgress(progress);
                    point.m7 = getMinuteFromProgress(progress);
                    startTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h7, point.m7));

                    if (progress > seekEnd4.getProgress()) {
                        if (progress < seekEnd4.getMax()) {
                            progress++;
                        }
                        point.h8 = getHourFromProgress(progress);
                        point.m8 = getMinuteFromProgress(progress);
                        setProgressAndTv(point.h8, point.m8, seekEnd4, endTime4TV);
                    }
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * 1 - 2
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {
            // Stores the first end time from a user drag, never earlier than the first start time.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar has already moved when this runs, so a drag below the start is
                    // undone by snapping the bar back to the start's progress. Example: start 46,
                    // end dragged to 40, so the end is set to 46.
                    if (seekEnd1.getProgress() < seekStart1.getProgress()) {
                        progress = seekStart1.getProgress();
                        // The programmatic setProgress comes back with fromUser false and is
                        // ignored, so the snap does not recurse.
                        seekEnd1.setProgress(progress);
                    }

                    ProgtimeProgmaticSwitchPoint point = getItem(position);
                    point.h2 = getHourFromProgress(progress);
                    point.m2 = getMinuteFromProgress(progress);
                    endTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h2, point.m2));
                    // Unlike the start bars, this reports even when the stored time did not
                    // change, for example while the bar is held at the start's position.
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * 3 - 4
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {
            // Same clamping as the first end bar, applied to h4/m4 against seekStart2.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (seekEnd2.getProgress() < seekStart2.getProgress()) {
                        progress = seekStart2.getProgress();
                        seekEnd2.setProgress(progress);
                    }
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    point.h4 = getHourFromProgress(progress);
                    point.m4 = getMinuteFromProgress(progress);
                    endTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h4, point.m4));
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * 5 - 6
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {
            // Same clamping as the first end bar, applied to h6/m6 against seekStart3.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (seekEnd3.getProgress() < seekStart3.getProgress()) {
                        progress = seekStart3.getProgress();
                        seekEnd3.setProgress(progress);
                    }
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    point.h6 = getHourFromProgress(progress);
                    point.m6 = getMinuteFromProgress(progress);
                    endTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h6, point.m6));
                    listener.onSwitchPointChanged(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * 7 - 8
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {
            // Same clamping as the first end bar, applied to h8/m8 against seekStart4.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (seekEnd4.getProgress() < seekStart4.getProgress()) {
                        progress = seekStart4.getProgress();
                        seekEnd4.setProgress(progress);
                    }
                    ProgtimeProgmaticSwitchPoint point = getItem(position);

                    point.h8 = getHourFromProgress(progress);
                    point.m8 = getMinuteFromProgress(progress);
                    endTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, point.h8, point.m8));
                    listener.onSwitchPointChanged(position);
                }
            }

            // Touch start and stop need no handling, since every change is stored as the bar
            // moves.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }
}
