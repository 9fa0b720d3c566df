/*
 * Binds a weekly set of daily switch points to a ListView and lets the user edit each day's time
 * slots in ten-minute steps. The user edits with seek bars and with long-press minus and plus
 * buttons. The constructor picks one of two schedule objects by the hosting Activity's type, and
 * getItem maps a day index to that object's per-day switch point. getView and the initializeViews
 * pair copy its hour/minute pairs into up to four start/end seek-bar pairs. Each ViewHolder
 * registers its listeners once; every edit writes hours and minutes straight into the switch-point
 * object, then reports the day index to OnSwitchPointChangeListener. Seek-bar progress 0 means
 * unset (minute 128); progress p above 0 means (p-1)/6 hours and ((p-1)%6)*10 minutes.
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
 * Serves either 2 rows (working day and weekend) or 7 rows (one per weekday), depending on
 * individualMode. Edits change the objects returned by getItem in place. Anyone holding the same
 * ProgtimeChars or ProgmaticChars sees the change before the listener is even called.
 */
public class ProgtimeSwitchPointAdapter extends BaseAdapter {

    /**
     * Used for string-array resources, for runOnUiThread in the button callbacks and as the
     * argument to the time-formatting helpers. Its runtime class also decides which schedule type
     * the constructor expects.
     */
    private final Activity context;
    /**
     * Only set when the host is a ProgTimeActivity; otherwise it stays null and progmaticChars is
     * used instead.
     */
    private ProgtimeChars progtimeChars;
    /**
     * Only set when the host is not a ProgTimeActivity; every read goes through an isProgtime
     * check, so at most one of the two fields is touched.
     */
    private ProgmaticChars progmaticChars;
    /**
     * Starts false, so the adapter reports 2 rows until setHandleOnInvalidatedHeat(true) is
     * called.
     */
    private boolean individualMode;
    /**
     * Called after every accepted edit with the data index of the day (0 to 6, not the list row).
     * No call site checks it for null, so a null listener would fail on the first edit.
     */
    private final OnSwitchPointChangeListener listener;
    /**
     * Chosen once in the constructor and never changed; getItem and initializeViews branch on it
     * to read the matching schedule object.
     */
    private boolean isProgtime = false;
    /**
     * Precondition: a ProgTimeActivity must pass a ProgtimeChars, and any other Activity must pass
     * a ProgmaticChars. Otherwise the cast throws ClassCastException here, during construction.
     */
    public ProgtimeSwitchPointAdapter(Activity context, Object switchPointChars,
                                      OnSwitchPointChangeListener listener) {
        this.context = context;
        this.listener = listener;
        //ProgTimeActivity 传入 ProgtimeChars，其他界面传入 ProgmaticChars
        if(context instanceof ProgTimeActivity){
            isProgtime = true;
            progtimeChars = (ProgtimeChars) switchPointChars;
        }else{
            progmaticChars= (ProgmaticChars) switchPointChars;
        }
        //if day-from-day We have 2 ctrls, if individual mode 7 ctrls
    }

    @Override
    public int getCount() {
        // Seven rows in individual mode, two otherwise. In two-row mode the second row is remapped
        // to data index 5 when bound, so only indices 0 and 5 are shown.
        return individualMode ? 7 : 2;
    }

    @Override
    public ProgtimeProgmaticSwitchPoint getItem(int position) {
        // Maps a data index to a day field of the active schedule object: 0 is mondayOrWorkingDay,
        // 1 to 4 are Tuesday to Friday, 5 is saturdayOrWeekend and 6 is sunday. Any index outside
        // 0 to 6 falls through the switch and returns null. The returned object is the live field
        // value, so writes to its h/m fields change the schedule itself.
        ProgtimeProgmaticSwitchPoint progtimeDailySwitchPoint=null;
        switch (position) {
            case 0:
                if(isProgtime) {
                    progtimeDailySwitchPoint = progtimeChars.mondayOrWorkingDay;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.mondayOrWorkingDay;
                }
                break;
            case 1:
                if(isProgtime){
                    progtimeDailySwitchPoint = progtimeChars.tuesday;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.tuesday;
                }
                break;
            case 2:
                if(isProgtime){
                    progtimeDailySwitchPoint = progtimeChars.wednesday;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.wednesday;
                }
                break;
            case 3:
                if(isProgtime) {
                    progtimeDailySwitchPoint = progtimeChars.thursday;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.thursday;
                }
                break;
            case 4:
                if(isProgtime) {
                    progtimeDailySwitchPoint = progtimeChars.friday;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.friday;
                }
                break;
            case 5:
                if(isProgtime) {
                    progtimeDailySwitchPoint = progtimeChars.saturdayOrWeekend;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.saturdayOrWeekend;
                }
                break;
            case 6:
                if(isProgtime) {
                    progtimeDailySwitchPoint = progtimeChars.sunday;
                }else{
                    progtimeDailySwitchPoint = progmaticChars.sunday;
                }
                break;
        }
        return progtimeDailySwitchPoint;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as a stable id. Note that it is the list row, while getItem is
        // called with the remapped data index by the binding code.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated and given a ViewHolder only when the ListView has none to
        // recycle. A recycled view keeps its holder, and with it the listeners that were
        // registered once.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_switch_point, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Works for both branches because every view this adapter produces carries its ViewHolder
        // as the tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        initializeViews(position, viewHolder);
        return convertView;
    }

    private void initializeViews(int position, final ViewHolder viewHolder) {
        // The holder stores a data index, not the list row. In two-row mode row 1 becomes index 5,
        // so row 0 edits the working-day entry and row 1 edits the weekend entry. Every listener
        // in the holder reads this field at event time, so rebinding a recycled view redirects its
        // existing listeners to the new day.
        viewHolder.position = position;

        // workday or weekend?
        if (!individualMode && position == 1)
            viewHolder.position = 5;
        // Delegates to the overload that binds purely from viewHolder.position, now that the
        // remapping is done.
        initializeViews(viewHolder);
    }

    private void initializeViews(final ViewHolder viewHolder) {
        // first set data
        int index = viewHolder.position;
        // index is the data index set just before, e.g. 5 for the weekend row in two-row mode, so
        // getItem returns saturdayOrWeekend there.
        ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(index);

        // A count other than 2 means individual mode, where index 0 to 6 picks the matching entry
        // of progtimeWeeks. In two-row mode index 0 takes the first progtimeWorkdayAndWeekend
        // label, and any other index (in practice 5) takes the second.
        if (getCount() != 2) {
            String[] weekdays = context.getResources().getStringArray(
                    R.array.progtimeWeeks);
            viewHolder.weekdayTV.setText(weekdays[index]);
        } else {
            String[] workdayAndWeekend = context
                    .getResources()
                    .getStringArray(R.array.progtimeWorkdayAndWeekend);
            // Only 0 and 5 reach this branch in two-row mode, so the else covers the weekend row.
            if (index == 0)
                viewHolder.weekdayTV.setText(workdayAndWeekend[0]);
            else
                viewHolder.weekdayTV.setText(workdayAndWeekend[1]);
        }

        // display correct time values
        setProgressAndTv(progtimeProgmaticSwitchPoints.h1,
                progtimeProgmaticSwitchPoints.m1, viewHolder.seekStart1,
                viewHolder.startTime1TV);
        // Period 1 uses h1/m1 for its start bar and h2/m2 for its end bar; the call above fills
        // the start side and this one fills the end side.
        setProgressAndTv(progtimeProgmaticSwitchPoints.h2,
                progtimeProgmaticSwitchPoints.m2, viewHolder.seekEnd1,
                viewHolder.endTime1TV);

        // Period 2 uses h3/m3 for start and h4/m4 for end. The button and drag handlers below
        // write to the same pairs, so this mapping must stay in step with them.
        setProgressAndTv(progtimeProgmaticSwitchPoints.h3,
                progtimeProgmaticSwitchPoints.m3, viewHolder.seekStart2,
                viewHolder.startTime2TV);
        setProgressAndTv(progtimeProgmaticSwitchPoints.h4,
                progtimeProgmaticSwitchPoints.m4, viewHolder.seekEnd2,
                viewHolder.endTime2TV);

        // Periods 3 and 4 are shown only when the schedule object reports four periods per day;
        // the answer comes from whichever schedule type is active.
        boolean visible=false;
        if(isProgtime){
            visible = progtimeChars.weatherIs4PeriodsPerDay();
        }else{
            visible =progmaticChars.weatherIs4PeriodsPerDay();
        }
        // 每天4个时段时才显示第3、4时段
        if (!visible)
            viewHolder.dayTimeLL.setVisibility(View.GONE);
        else {
            // Periods 3 and 4 (h5/m5 to h8/m8) are bound only in this branch. When the layout is
            // hidden, those bars and texts keep whatever a previous binding left in them.
            viewHolder.dayTimeLL.setVisibility(View.VISIBLE);
            setProgressAndTv(progtimeProgmaticSwitchPoints.h5,
                    progtimeProgmaticSwitchPoints.m5, viewHolder.seekStart3,
                    viewHolder.startTime3TV);
            setProgressAndTv(progtimeProgmaticSwitchPoints.h6,
                    progtimeProgmaticSwitchPoints.m6, viewHolder.seekEnd3,
                    viewHolder.endTime3TV);

            setProgressAndTv(progtimeProgmaticSwitchPoints.h7,
                    progtimeProgmaticSwitchPoints.m7, viewHolder.seekStart4,
                    viewHolder.startTime4TV);
            setProgressAndTv(progtimeProgmaticSwitchPoints.h8,
                    progtimeProgmaticSwitchPoints.m8, viewHolder.seekEnd4,
                    viewHolder.endTime4TV);
        }
    }

    /**
     * Shows one switch point on a bar and its label. For h=8, m=30 the slot number is 8*6+3 = 51,
     * the bar is set to 52 and the label is formatted from 51. Minute 128 marks an unset point:
     * the bar goes to 0 and the label is formatted from -1.
     */
    private void setProgressAndTv(int h, int m, SeekBar seekBar,
                                  TextView textView) {
        if (m != 128) {
            // The ten-minute slot number since midnight; it is always one less than the bar
            // progress for the same time, because progress 0 is reserved for unset.
            int timeValue = h * 6 + m / 10;
            seekBar.setProgress(hourMinute2Progress(h, m));
            textView.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, timeValue));
        } else {
            // Unset points sit at the far left of the bar. The same progress 0 is turned back into
            // minute 128 by getMinuteFromProgress.
            seekBar.setProgress(0);
            textView.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, -1));
        }
    }

    /**
     * Inverse of the two getters below: 08:30 gives 8*6+30/10+1 = 52. Minute 128 or an hour
     * outside 0 to 24 yields 0, the unset position. Minutes are truncated to tens, so 08:35 also
     * gives 52.
     */
    private int hourMinute2Progress(int h, int m) {
        if (m == 128 || h < 0 || h > 24)
            return 0;
        return h * 6 + m / 10 + 1;
    }

    /**
     * Progress 0 yields hour 0, but that value is paired with minute 128 from
     * getMinuteFromProgress, so the point still counts as unset. Example: progress 52 gives
     * (52-1)/6 = 8.
     */
    private int getHourFromProgress(int progress) {
        if (progress == 0)
            return 0;
        return (progress - 1) / 6;
    }

    /**
     * Progress 0 yields 128, the unset marker that setProgressAndTv and hourMinute2Progress test
     * for. Example: progress 52 gives ((52-1)%6)*10 = 30, so together with the hour getter it
     * decodes 08:30.
     */
    private int getMinuteFromProgress(int progress) {
        if (progress == 0)
            return 128;
        return ((progress - 1) % 6) * 10;
    }

    /**** holder ****/
    private class ViewHolder {
        /**
         * Holds the row's views and all of its listeners; as an inner class it reaches getItem,
         * context and listener of the adapter directly. This is the data index from the binding
         * step, re-read by every callback. It therefore always names the day the view currently
         * shows, and it is what the change listener receives.
         */
        public int position;

        private TextView weekdayTV;
        private LinearLayout dayTimeLL; // 第3、4时段
        private TextView startTime1TV;
        private TextView startTime2TV;
        private TextView startTime3TV;
        private TextView startTime4TV;
        private TextView endTime1TV;
        private TextView endTime2TV;
        private TextView endTime3TV;
        private TextView endTime4TV;

        /**
         * Minus buttons: each long update moves the matching bar one ten-minute step down. The
         * start buttons stop at unset, and the end buttons stop at their start bar.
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
         * Start and end bars for periods 1 to 4. Progress uses the 0-is-unset encoding of
         * hourMinute2Progress, and their maximum comes from the layout.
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
         * Plus buttons: each long update moves the matching bar one step up to its maximum. Start
         * buttons also push their end bar forward when the start would pass it.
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
         * Looks up every child view once per inflated row and wires all listeners. Period 1 and 2
         * views use plain ids, while period 3 and 4 views use the progmatic_ ids inside
         * day_time_ll.
         */
        public ViewHolder(View view) { // 初始化控件
            weekdayTV = (TextView) view.findViewById(R.id.weekday_tv);
            dayTimeLL = (LinearLayout) view.findViewById(R.id.day_time_ll);
            startTime1TV = (TextView) view.findViewById(R.id.start_time1_tv);
            startTime2TV = (TextView) view.findViewById(R.id.start_time2_tv);

            // Period 3 and 4 labels belong to the day_time_ll group that is hidden unless four
            // periods per day are active.
            startTime3TV = (TextView) view.findViewById(R.id.progmatic_day_starting_time3_tv);
            startTime4TV = (TextView) view.findViewById(R.id.progmatic_day_starting_time4_tv);
            endTime1TV = (TextView) view.findViewById(R.id.end_time1_tv);
            endTime2TV = (TextView) view.findViewById(R.id.end_time2_tv);
            endTime3TV = (TextView) view.findViewById(R.id.progmatic_day_end_time3_tv);
            endTime4TV = (TextView) view.findViewById(R.id.progmatic_day_end_time4_tv);

            subStartTV1 = (MyTextView) view.findViewById(R.id.btn_sub_start1);
            subStartTV2 = (MyTextView) view.findViewById(R.id.btn_sub_start2);
            subStartTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_start3);


            subStartTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_start4);
            subEndTV1 = (MyTextView) view.findViewById(R.id.btn_sub_end1);
            subEndTV2 = (MyTextView) view.findViewById(R.id.btn_sub_end2);
            subEndTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_end3);

            subEndTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_end4);
            seekStart1 = (SeekBar) view.findViewById(R.id.seekbar_start1);
            seekStart2 = (SeekBar) view.findViewById(R.id.seek_bar_start2);
            seekStart3 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_start3);
            seekStart4 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_start4);
            seekEnd1 = (SeekBar) view.findViewById(R.id.seek_bar_end1);
            seekEnd2 = (SeekBar) view.findViewById(R.id.seek_bar_end2);
            seekEnd3 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_end3);
            seekEnd4 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_end4);


            addStartTV1 = (MyTextView) view.findViewById(R.id.btn_add_start1);
            addStartTV2 = (MyTextView) view.findViewById(R.id.btn_add_start2);
            addStartTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_start3);
            addStartTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_start4);
            addEndTV1 = (MyTextView) view.findViewById(R.id.btn_add_end1);
            addEndTV2 = (MyTextView) view.findViewById(R.id.btn_add_end2);
            addEndTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_end3);
            addEndTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_end4);

            //时间段的拖动监听器
            seekStart1.setOnSeekBarChangeListener(onSeekBarChangeListenerStart1);
            // These listener fields are declared further down but are still set by their
            // initializers before this constructor body runs, so none of them is null at
            // registration.
            seekStart2.setOnSeekBarChangeListener(onSeekBarChangeListenerStart2);
            seekStart3.setOnSeekBarChangeListener(onSeekBarChangeListenerStart3);
            seekStart4.setOnSeekBarChangeListener(onSeekBarChangeListenerStart4);
            seekEnd1.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd1);
            seekEnd2.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd2);
            seekEnd3.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd3);
            seekEnd4.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd4);

            //手动长按时间点的监听器
            subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    // runOnUiThread makes the bar and label updates run on the UI thread whichever
                    // thread the long-update callback arrives on.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At progress 0 the start is already unset and cannot go lower. From
                            // progress 1 one press makes it unset (minute 128), and the label is
                            // then formatted from -1.
                            if (seekStart1.getProgress() > 0) {
                                // One step down. Example: progress 52 (08:30) becomes 51, which
                                // decodes to 08:20.
                                int progress = seekStart1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                // Writes the new time into the live switch point first, then
                                // redraws from it, so the bar and the data cannot disagree.
                                progtimeProgmaticSwitchPoints.h1 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m1 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h1,
                                        progtimeProgmaticSwitchPoints.m1, seekStart1, startTime1TV);
                                // position is the holder field read at press time, i.e. the data
                                // index currently bound, not the list row the view was created
                                // for.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });

            // Same stepping as the period 1 minus button, but for period 2's start (h3/m3) on
            // seekStart2.
            subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops at progress 0 (unset). The end bar of period 2 is not touched,
                            // even when the start drops below it.
                            if (seekStart2.getProgress() > 0) {
                                int progress = seekStart2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h3 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h3,
                                        progtimeProgmaticSwitchPoints.m3, seekStart2, startTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });

            // Minus button for period 3's start (h5/m5). It is only visible in four-period mode,
            // but it is registered in every row.
            subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stepping ends at progress 0, the unset position.
                            if (seekStart3.getProgress() > 0) {
                                int progress = seekStart3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h5 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h5,
                                        progtimeProgmaticSwitchPoints.m5, seekStart3, startTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });

            // Minus button for period 4's start, written to h7/m7 and shown on seekStart4.
            subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A start at progress 0 is unset and is left unchanged.
                            if (seekStart4.getProgress() > 0) {
                                int progress = seekStart4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h7 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h7,
                                        progtimeProgmaticSwitchPoints.m7, seekStart4, startTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });

            // Minus button for period 1's end (h2/m2). It lowers the end but never moves the
            // start.
            subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The end may fall to its start but not below it. With start 52 and
                            // end 53 one press gives 52, and further presses do nothing because 52
                            // > 52 is false.
                            if (seekEnd1.getProgress() > seekStart1.getProgress()) {
                                // The step-down value is computed from the end bar's current
                                // progress, so it is one ten-minute slot earlier than what is
                                // shown.
                                int progress = seekEnd1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h2 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h2,
                                        progtimeProgmaticSwitchPoints.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Minus button for period 2's end (h4/m4), kept at or above seekStart2.
            subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same floor as period 1: the end stops when it equals the start
                            // bar's progress.
                            if (seekEnd2.getProgress() > seekStart2.getProgress()) {
                                int progress = seekEnd2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h4 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h4,
                                        progtimeProgmaticSwitchPoints.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Minus button for period 3's end (h6/m6), floored at seekStart3.
            subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The comparison is against the bar progress, not the stored hours and
                            // minutes, so it relies on the bars having been bound from the current
                            // data.
                            if (seekEnd3.getProgress() > seekStart3.getProgress()) {
                                int progress = seekEnd3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h6 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h6,
                                        progtimeProgmaticSwitchPoints.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Minus button for period 4's end (h8/m8), floored at seekStart4.
            subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The end bar drops only while it is strictly above the start bar.
                            if (seekEnd4.getProgress() > seekStart4.getProgress()) {
                                int progress = seekEnd4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints=
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h8 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h8,
                                        progtimeProgmaticSwitchPoints.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 1's start. It raises h1/m1 by one slot and, when needed,
            // drags the end (h2/m2) forward so the end stays after the start.
            addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops at the start bar's maximum. From unset (progress 0) one press
                            // gives progress 1, which is 00:00.
                            if (seekStart1.getProgress() < seekStart1.getMax()) {
                                int progress = seekStart1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h1 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m1 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h1,
                                        progtimeProgmaticSwitchPoints.m1, seekStart1, startTime1TV);
                                // Only reacts when the new start has passed the end. Example:
                                // start 52 and end 52 give start 53; since 53 > 52 the end becomes
                                // 54.
                                if (progress > seekEnd1.getProgress()) {
                                    // progress is reused as the end value: one slot past the start
                                    // normally, or equal to the start when that is already the end
                                    // bar's maximum.
                                    if (progress < seekEnd1.getMax())
                                        // 终止时间后移一格，已是最大值则不再后移
                                        progress++;
                                    progtimeProgmaticSwitchPoints.h2 = getHourFromProgress(progress);
                                    progtimeProgmaticSwitchPoints.m2 = getMinuteFromProgress(progress);
                                    setProgressAndTv(progtimeProgmaticSwitchPoints.h2,
                                            progtimeProgmaticSwitchPoints.m2, seekEnd1, endTime1TV);
                                }
                                // Called once per press, after both the start and a possibly moved
                                // end have been written.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 2's start (h3/m3), pushing the end (h4/m4) forward the same
            // way as period 1.
            addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ends at seekStart2's maximum. Progress above that never reaches the
                            // switch point.
                            if (seekStart2.getProgress() < seekStart2.getMax()) {
                                int progress = seekStart2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h3 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h3,
                                        progtimeProgmaticSwitchPoints.m3, seekStart2, startTime2TV);
                                // Example: start 60 and end 55 give start 61, and the end then
                                // becomes 62, unless 61 is already the end bar's maximum, in which
                                // case the end becomes 61.
                                if (progress > seekEnd2.getProgress()) {
                                    if (progress < seekEnd2.getMax())
                                        progress++;
                                    progtimeProgmaticSwitchPoints.h4 = getHourFromProgress(progress);
                                    progtimeProgmaticSwitchPoints.m4 = getMinuteFromProgress(progress);
                                    setProgressAndTv(progtimeProgmaticSwitchPoints.h4,
                                            progtimeProgmaticSwitchPoints.m4, seekEnd2, endTime2TV);
                                }
                                // Reports the day index once, even when both points of the period
                                // changed.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 3's start (h5/m5), with the end (h6/m6) pushed forward when
            // overtaken.
            addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The increment is bounded by this bar's own maximum; the end bar's
                            // maximum is checked separately below.
                            if (seekStart3.getProgress() < seekStart3.getMax()) {
                                int progress = seekStart3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h5 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h5,
                                        progtimeProgmaticSwitchPoints.m5, seekStart3, startTime3TV);
                                // The end moves only when the new start exceeds it; otherwise only
                                // the start changes.
                                if (progress > seekEnd3.getProgress()) {
                                    if (progress < seekEnd3.getMax())
                                        progress++;
                                    progtimeProgmaticSwitchPoints.h6 = getHourFromProgress(progress);
                                    progtimeProgmaticSwitchPoints.m6 = getMinuteFromProgress(progress);
                                    setProgressAndTv(progtimeProgmaticSwitchPoints.h6,
                                            progtimeProgmaticSwitchPoints.m6, seekEnd3, endTime3TV);
                                }
                                // The listener gets the data index, so in two-row mode the weekend
                                // row reports 5.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 4's start (h7/m7), pushing h8/m8 when the start overtakes the
            // end.
            addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A start already at its maximum leaves both points and the listener
                            // untouched.
                            if (seekStart4.getProgress() < seekStart4.getMax()) {
                                int progress = seekStart4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h7 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h7,
                                        progtimeProgmaticSwitchPoints.m7, seekStart4, startTime4TV);
                                // Moves the end to one slot past the start, or level with it at
                                // the end bar's maximum.
                                if (progress > seekEnd4.getProgress()) {
                                    if (progress < seekEnd4.getMax())
                                        progress++;
                                    progtimeProgmaticSwitchPoints.h8 = getHourFromProgress(progress);
                                    progtimeProgmaticSwitchPoints.m8 = getMinuteFromProgress(progress);
                                    setProgressAndTv(progtimeProgmaticSwitchPoints.h8,
                                            progtimeProgmaticSwitchPoints.m8, seekEnd4, endTime4TV);
                                }
                                // Notification follows the data writes, so the listener sees the
                                // updated values.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 1's end (h2/m2). Only the maximum limits it, since raising an
            // end can never pass its start.
            addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // From unset (progress 0) one press gives progress 1, which is 00:00
                            // for the end point.
                            if (seekEnd1.getProgress() < seekEnd1.getMax()) {
                                int progress = seekEnd1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h2 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h2,
                                        progtimeProgmaticSwitchPoints.m2, seekEnd1, endTime1TV);
                                // Reports the day index after the end point has been stored.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 2's end (h4/m4), limited only by seekEnd2's maximum.
            addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One press moves the end by one ten-minute slot. Example: 62 (10:10)
                            // becomes 63 (10:20).
                            if (seekEnd2.getProgress() < seekEnd2.getMax()) {
                                int progress = seekEnd2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h4 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h4,
                                        progtimeProgmaticSwitchPoints.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Plus button for period 3's end (h6/m6), capped at seekEnd3's maximum.
            addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Raising an end needs no start check, because it only widens the
                            // period.
                            if (seekEnd3.getProgress() < seekEnd3.getMax()) {
                                int progress = seekEnd3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h6 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h6,
                                        progtimeProgmaticSwitchPoints.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Plus button for period 4's end (h8/m8), capped at seekEnd4's maximum.
            addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At the maximum nothing is written and no change is reported.
                            if (seekEnd4.getProgress() < seekEnd4.getMax()) {
                                int progress = seekEnd4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints =
                                        getItem(position);
                                progtimeProgmaticSwitchPoints.h8 = getHourFromProgress(progress);
                                progtimeProgmaticSwitchPoints.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(progtimeProgmaticSwitchPoints.h8,
                                        progtimeProgmaticSwitchPoints.m8, seekEnd4, endTime4TV);

                                // Called only when the end actually moved.
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
        }


        /**
         * Drag handler for period 1's start. Only onProgressChanged does work, and it keeps the
         * end after the start. As a field initializer it runs before the ViewHolder constructor
         * body, which registers it.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops; every change was already stored in
            // onProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Programmatic setProgress calls, such as those from setProgressAndTv, report
                // fromUser false and are ignored here, so rebinding never writes back or notifies.
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);

                    // Skips reports equal to the stored value. Example: data 08:30 (progress 52)
                    // and a report of 52 do nothing. An unset point (progress 0) ignores a report
                    // of 0.
                    if (hourMinute2Progress(progtimeProgmaticSwitchPoints.h1,
                            progtimeProgmaticSwitchPoints.m1) != progress) {
                        progtimeProgmaticSwitchPoints.h1 = getHourFromProgress(progress);
                        progtimeProgmaticSwitchPoints.m1 = getMinuteFromProgress(progress);
                        // The bar already shows the dragged value, so only the label is refreshed
                        // from the newly stored hour and minute.
                        startTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                                context, progtimeProgmaticSwitchPoints.h1,
                                progtimeProgmaticSwitchPoints.m1));

                        // Keeps the end after the start. If the start passes the end bar, the end
                        // is moved; if the start is at the end bar's maximum, progress is lowered
                        // first so the end lands on the maximum itself.
                        if (progress > seekEnd1.getProgress()) {
                            // 起始时间比终止时间大，将终止时间相应的后移
                            if (progress >= seekEnd1.getMax())
                                // 已经是最大的时间值了，那不变化终止时间
                                progress--;

                            // Example: start dragged to 70 while the end is at 60 stores the end
                            // as 71, which is 11:30.
                            progtimeProgmaticSwitchPoints.h2 = getHourFromProgress(progress + 1);
                            progtimeProgmaticSwitchPoints.m2 = getMinuteFromProgress(progress + 1);
                            setProgressAndTv(progtimeProgmaticSwitchPoints.h2,
                                    progtimeProgmaticSwitchPoints.m2, seekEnd1, endTime1TV);
                        }
                        // Reached only when the start really changed, whether or not the end moved
                        // with it.
                        listener.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 2's start (h3/m3). It pushes period 2's end (h4/m4) as the
         * period 1 handler does.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops; values are stored while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags are handled, so bars set during binding do not loop back into
                // the data.
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);

                    // The stored h3/m3 is converted to progress for comparison, so a report of the
                    // unchanged value is dropped.
                    if (hourMinute2Progress(progtimeProgmaticSwitchPoints.h3,
                            progtimeProgmaticSwitchPoints.m3) != progress) {
                        progtimeProgmaticSwitchPoints.h3 = getHourFromProgress(progress);
                        progtimeProgmaticSwitchPoints.m3 = getMinuteFromProgress(progress);
                        startTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                                context, progtimeProgmaticSwitchPoints.h3,
                                progtimeProgmaticSwitchPoints.m3));

                        // When the start passes the end bar, the end is set one slot after it, or
                        // to the end bar's maximum.
                        if (progress > seekEnd2.getProgress()) {
                            // 起始时间比终止时间大，将终止时间相应的后移
                            if (progress >= seekEnd2.getMax())
                                // 已经是最大的时间值了，那不变化终止时间
                                progress--;

                            // progress may have been lowered just above, so progress + 1 is either
                            // start+1 or exactly the maximum.
                            progtimeProgmaticSwitchPoints.h4 = getHourFromProgress(progress + 1);
                            progtimeProgmaticSwitchPoints.m4 = getMinuteFromProgress(progress + 1);
                            setProgressAndTv(progtimeProgmaticSwitchPoints.h4,
                                    progtimeProgmaticSwitchPoints.m4, seekEnd2, endTime2TV);
                        }
                        // The day index is sent once per accepted drag step.
                        listener.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 3's start (h5/m5), used only when the four-period layout is
         * shown.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Ignores changes not made by the user.
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);

                    // Compares the stored h5/m5 with the reported progress to skip no-op reports.
                    if (hourMinute2Progress(progtimeProgmaticSwitchPoints.h5,
                            progtimeProgmaticSwitchPoints.m5) != progress) {
                        progtimeProgmaticSwitchPoints.h5 = getHourFromProgress(progress);
                        progtimeProgmaticSwitchPoints.m5 = getMinuteFromProgress(progress);
                        startTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                                context, progtimeProgmaticSwitchPoints.h5,
                                progtimeProgmaticSwitchPoints.m5));

                        // Pushes period 3's end (h6/m6) past the start if the start has overtaken
                        // it.
                        if (progress > seekEnd3.getProgress()) {
                            // 起始时间比终止时间大，将终止时间相应的后移
                            if (progress >= seekEnd3.getMax())
                                // 已经是最大的时间值了，那不变化终止时间
                                progress--;

                            // Stores the end as the slot after the start, capped at the end bar's
                            // maximum by the decrement above.
                            progtimeProgmaticSwitchPoints.h6 = getHourFromProgress(progress + 1);
                            progtimeProgmaticSwitchPoints.m6 = getMinuteFromProgress(progress + 1);
                            setProgressAndTv(progtimeProgmaticSwitchPoints.h6,
                                    progtimeProgmaticSwitchPoints.m6, seekEnd3, endTime3TV);
                        }
                        // Reports the day index after the start, and possibly the end, have been
                        // stored.
                        listener.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 4's start (h7/m7), keeping h8/m8 after it.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user-driven progress changes are acted on.
                if (fromUser) {
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);

                    // A report equal to the stored h7/m7 progress does nothing.
                    if (hourMinute2Progress(progtimeProgmaticSwitchPoints.h7,
                            progtimeProgmaticSwitchPoints.m7) != progress) {
                        progtimeProgmaticSwitchPoints.h7 = getHourFromProgress(progress);
                        progtimeProgmaticSwitchPoints.m7 = getMinuteFromProgress(progress);
                        startTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                                context, progtimeProgmaticSwitchPoints.h7,
                                progtimeProgmaticSwitchPoints.m7));

                        // The end is corrected only when the new start exceeds it.
                        if (progress > seekEnd4.getProgress()) {
                            // 起始时间比终止时间大，将终止时间相应的后移
                            if (progress >= seekEnd4.getMax()) {
                                // At the end bar's maximum the start is stepped back one so that
                                // progress + 1 below lands on the maximum.
                                progress--;

                            }

                            // Example: with the end bar's maximum M and the start dragged to M,
                            // the end is stored as M.
                            progtimeProgmaticSwitchPoints.h8 = getHourFromProgress(progress + 1);
                            progtimeProgmaticSwitchPoints.m8 = getMinuteFromProgress(progress + 1);
                            setProgressAndTv(progtimeProgmaticSwitchPoints.h8,
                                    progtimeProgmaticSwitchPoints.m8, seekEnd4, endTime4TV);
                        }
                        // The listener is notified after h7/m7 and any change to h8/m8.
                        listener.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 1's end (h2/m2). It keeps the end at or after the start by
         * snapping the bar back to the start.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            // No work is done when a drag starts.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags are handled, which also keeps the snap-back below from
                // re-entering this branch.
                if (fromUser) {
                    // An end dragged below its start is clamped to the start's progress. Example:
                    // with start 52 a drag to 40 resets the end bar to 52 and stores 08:30.
                    if (seekEnd1.getProgress() < seekStart1.getProgress()) {
                        progress = seekStart1.getProgress();
                        // setProgress(int) reports fromUser false, so the resulting callback skips
                        // the block above and the value is stored only once, below.
                        seekEnd1.setProgress(progress);
                    }

                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);

                    // Unlike the start handlers, there is no equality check, so every user-driven
                    // change is stored and reported.
                    progtimeProgmaticSwitchPoints.h2 = getHourFromProgress(progress);
                    progtimeProgmaticSwitchPoints.m2 = getMinuteFromProgress(progress);
                    endTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                            context, progtimeProgmaticSwitchPoints.h2,
                            progtimeProgmaticSwitchPoints.m2));
                    // Reports the day index for every user-driven end change, clamped or not.
                    listener.onSwitchPointChanged(position);
                }
            }
        };

        /**
         * Drag handler for period 2's end (h4/m4), clamped to seekStart2.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Programmatic updates are ignored.
                if (fromUser) {
                    // The end may equal the start but is never stored below it.
                    if (seekEnd2.getProgress() < seekStart2.getProgress()) {
                        progress = seekStart2.getProgress();
                        seekEnd2.setProgress(progress);
                    }

                    // The clamped or dragged progress is decoded and written to h4/m4.
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);
                    progtimeProgmaticSwitchPoints.h4 = getHourFromProgress(progress);
                    progtimeProgmaticSwitchPoints.m4 = getMinuteFromProgress(progress);
                    endTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                            context, progtimeProgmaticSwitchPoints.h4,
                            progtimeProgmaticSwitchPoints.m4));
                    // Notifies with the holder's current data index.
                    listener.onSwitchPointChanged(position);
                }
            }
        };

        /**
         * Drag handler for period 3's end (h6/m6), clamped to seekStart3.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags change the data.
                if (fromUser) {
                    // Snaps the end bar back to the start if it was dragged below it.
                    if (seekEnd3.getProgress() < seekStart3.getProgress()) {
                        progress = seekStart3.getProgress();
                        seekEnd3.setProgress(progress);
                    }

                    // The decoded value uses the 0-is-unset encoding, so an end dragged to 0 with
                    // the start at 0 is stored as unset.
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);
                    progtimeProgmaticSwitchPoints.h6 = getHourFromProgress(progress);
                    progtimeProgmaticSwitchPoints.m6 = getMinuteFromProgress(progress);
                    endTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                            context, progtimeProgmaticSwitchPoints.h6,
                            progtimeProgmaticSwitchPoints.m6));
                    // Reported after h6/m6 are stored.
                    listener.onSwitchPointChanged(position);
                }
            }
        };

        /**
         * Drag handler for period 4's end (h8/m8), clamped to seekStart4.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {

            // No work is done when a drag stops.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Ignores changes made by code.
                if (fromUser) {
                    // The end cannot be dragged below the start; the bar is reset to the start's
                    // progress.
                    if (seekEnd4.getProgress() < seekStart4.getProgress()) {
                        progress = seekStart4.getProgress();
                        seekEnd4.setProgress(progress);
                    }

                    // Stores the possibly clamped progress as h8/m8 and refreshes the label.
                    ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoints = getItem(position);
                    progtimeProgmaticSwitchPoints.h8 = getHourFromProgress(progress);
                    progtimeProgmaticSwitchPoints.m8 = getMinuteFromProgress(progress);
                    endTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(
                            context, progtimeProgmaticSwitchPoints.h8,
                            progtimeProgmaticSwitchPoints.m8));
                    // Reports the day index for the period 4 end change.
                    listener.onSwitchPointChanged(position);
                }
            }
        };


    }

    /**
     * @param individualMode Set this to true if mode is 7 day individual,false day from day.
     */
    public void setHandleOnInvalidatedHeat(boolean individualMode) {
        // Only stores the mode, which getCount, the row remapping and the label choice read on
        // later calls. It does not call notifyDataSetChanged, so a visible list keeps its old rows
        // until it is refreshed.
        this.individualMode = individualMode;
    }

    /**
     * 监听时间点的变动
     */
    public interface OnSwitchPointChangeListener {
        /**
         * Receives the data index of the edited day (0 to 6, 5 for the weekend row in two-row
         * mode). It is called on the UI thread after the new values are already in the
         * switch-point object.
         */
        void onSwitchPointChanged(int position);
    }

}
