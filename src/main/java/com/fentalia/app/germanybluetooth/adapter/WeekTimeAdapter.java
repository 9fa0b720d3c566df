/*
 * Binds the weekly switch-time schedule held in a shared CometChars object to list rows: one row
 * per weekday in individual mode, otherwise a working-day row and a weekend row. getView inflates
 * a row once and caches its widgets in a ViewHolder, and initializeViews rebinds that holder to a
 * day index on every call, filling text views and seek bars from that day's CometSwitchPoint.
 * Seek-bar drags and long-update callbacks from the sub and add text views write new values
 * straight into that CometSwitchPoint and keep each end from falling below its start. They then
 * report the day index through OnSwitchPointChangeListener. Stored values and seek-bar progress
 * differ by one, with progress 0 standing for the value 255; progress2Num and num2Progress convert
 * between the two.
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
import com.fentalia.app.germanybluetooth.bean.CometChars;
import com.fentalia.app.germanybluetooth.bean.chars.CometSwitchPoint;
import com.fentalia.app.germanybluetooth.bluetooth.MyTextView;

/**
 * Rows are backed directly by the CometSwitchPoint fields of cometChars, so every edit made in a
 * row changes the shared object in place rather than a copy held by the adapter.
 */
public class WeekTimeAdapter extends BaseAdapter {

    /**
     * Told about every edit that changes a stored time; it receives the CometChars day index 0–6
     * held in ViewHolder.position, not the list row, so in two-row mode the weekend row reports 5.
     */
    private final OnSwitchPointChangeListener callBack;
    /**
     * Needs to be an Activity, not just a Context, because the long-update handlers call
     * runOnUiThread on it; it is also used to load string arrays and to format times.
     */
    private Activity context;
    /**
     * Shared with the caller and mutated in place by the row listeners; getItem reads its day
     * fields and initializeViews asks it whether four periods per day are shown.
     */
    private CometChars cometChars;
    /**
     * Chooses between seven rows (true) and two rows (false); it starts false, so a new adapter
     * shows the working-day and weekend rows until setHandleOnInvalidatedHeat(true) is called.
     */
    private boolean individualMode;

    /**
     * Stores references only; no row is built until the list asks for views, and individualMode
     * keeps its default of false.
     */
    public WeekTimeAdapter(Activity context, CometChars cometChars, OnSwitchPointChangeListener callBack) {
        this.context = context;
        this.cometChars = cometChars;
        this.callBack = callBack;
    }

    /**
     * The row count decides how initializeViews maps rows to days: with 2 rows, row 1 is
     * redirected to day index 5.
     */
    public int getCount() {
        return individualMode ? 7 : 2;
    }

    /**
     * Maps a day index to its CometChars field in order Monday/working day (0) through Sunday (6);
     * any index outside 0–6 falls through the switch and returns null. Callers in this class pass
     * ViewHolder.position, which already holds the day index rather than the list row.
     */
    @Override
    public CometSwitchPoint getItem(int position) {
        CometSwitchPoint csp = null;
        switch (position) {
            case 0:
                csp = cometChars.mondayOrWorkingDay;
                break;
            case 1:
                csp = cometChars.tuesday;
                break;
            case 2:
                csp = cometChars.wednesday;
                break;
            case 3:
                csp = cometChars.thursday;
                break;
            case 4:
                csp = cometChars.friday;
                break;
            case 5:
                csp = cometChars.saturdayOrWeekend;
                break;
            case 6:
                csp = cometChars.sunday;
                break;
        }
        return csp;
    }

    /**
     * The row position doubles as a stable id, since the row set is fixed at 7 or 2 entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a row view is inflated and wired to its listeners only once,
     * then rebound to whatever position the list asks for.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created here only for a freshly inflated view; a recycled view keeps its
        // holder and listeners, and only its position and contents are replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_point, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Rebinding updates holder.position before the listeners on the recycled view can fire
        // again, so a reused row edits the day it now shows, not the one it showed before.
        initializeViews(position, viewHolder);
        return convertView;
    }

    /**
     * Turns a list row into a day index and stores it in the holder, so that every listener on the
     * row reads and writes that day. In seven-row mode row n maps to day n. In two-row mode row 0
     * maps to day 0 and row 1 maps to day 5, so rows 1–4 and 6 are never bound.
     */
    private void initializeViews(int position, ViewHolder holder) {
        holder.position = position;
        // 工作日/周末模式下，第二项对应周末的时段
        if (getCount() == 2 && position == 1) {
            holder.position = 5;
        }
        // The list row is passed for the label while the redirected day index is used for the
        // data; in two-row mode row 1 shows the second weekend label but the values of day 5.
        initializeViews(position, getItem(holder.position), holder);
    }

    /**
     * Fills one row from a CometSwitchPoint. Seek bars are set in code here, and their listeners
     * ignore such calls because fromUser is false, so binding never writes back to the model or
     * fires the callback.
     */
    private void initializeViews(int position, CometSwitchPoint switchPoint, ViewHolder holder) {
        if (individualMode) {
            // In seven-row mode the weekday label is taken from the weeks array at the list row
            // index, so that array needs at least seven entries.
            String[] weeks = context.getResources().getStringArray(R.array.weeks);
            holder.weekdayTV.setText(weeks[position]);
        } else {
            String[] workdayOrWeekend = context.getResources().getStringArray(R.array.workdayAndWeekend);
            // Only rows 0 and 1 exist in two-row mode, so any non-zero row gets the second label.
            if (position == 0) {
                holder.weekdayTV.setText(workdayOrWeekend[0]);
            } else {
                holder.weekdayTV.setText(workdayOrWeekend[1]);
            }
        }
        // Periods 1 and 2 are always shown and always filled; formatting of the stored value is
        // left to CometSwitchPoint.numToTime.
        holder.startTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime1));
        holder.endTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime1));
        holder.startTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime2));
        holder.endTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime2));

        // Progress is the stored value plus one when isDataValid accepts it, and 0 otherwise. For
        // example a stored start of 36 puts the bar at 37, and progress2Num(37) gives back 36. A
        // value rejected by isDataValid leaves the bar at 0, which progress2Num reads as 255.
        holder.seekStart1.setProgress(switchPoint.isDataValid(switchPoint.startTime1) ? switchPoint.startTime1 + 1 : 0);
        holder.seekStart2.setProgress(switchPoint.isDataValid(switchPoint.startTime2) ? switchPoint.startTime2 + 1 : 0);
        holder.seekEnd1.setProgress(switchPoint.isDataValid(switchPoint.endTime1) ? switchPoint.endTime1 + 1 : 0);
        holder.seekEnd2.setProgress(switchPoint.isDataValid(switchPoint.endTime2) ? switchPoint.endTime2 + 1 : 0);
        // Periods 3 and 4 are filled and shown only when cometChars reports four periods per day;
        // otherwise their container is hidden and their views are left as they were.
        if (cometChars.weatherIs4PeriodsPerDay()) {
            holder.dayTimeLL.setVisibility(View.VISIBLE);
            holder.startTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime3));
            holder.startTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime4));
            holder.endTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime3));
            holder.endTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime4));

            // Same value-plus-one rule as for periods 1 and 2, so the sub/add handlers and drag
            // listeners for periods 3 and 4 read back the same numbers.
            holder.seekStart3.setProgress(switchPoint.isDataValid(switchPoint.startTime3) ? switchPoint.startTime3 + 1 : 0);
            holder.seekStart4.setProgress(switchPoint.isDataValid(switchPoint.startTime4) ? switchPoint.startTime4 + 1 : 0);
            holder.seekEnd3.setProgress(switchPoint.isDataValid(switchPoint.endTime3) ? switchPoint.endTime3 + 1 : 0);
            holder.seekEnd4.setProgress(switchPoint.isDataValid(switchPoint.endTime4) ? switchPoint.endTime4 + 1 : 0);

        } else {
            holder.dayTimeLL.setVisibility(View.GONE);

        }
    }

    /**
     * Sets the seven-row or two-row mode and nothing else; the list has to be refreshed (for
     * example with notifyDataSetChanged) before the new row count and day mapping appear.
     */
    public void setHandleOnInvalidatedHeat(boolean hd) {
        individualMode = hd;
    }

    /**
     * Callback for any change to a stored start or end time; the int is the CometChars day index
     * 0–6, not the list row.
     */
    public interface OnSwitchPointChangeListener {
        void onSwitchPointChanged(int position);
    }

    /**
     * Inner (non-static) class so its listeners can call the adapter's getItem, conversion
     * helpers, context and callBack directly. One instance lives as long as its row view and is
     * reused across positions.
     */
    public class ViewHolder {
        /**
         * The day index the row is bound to, set by initializeViews on every bind; inside the
         * anonymous listeners below, the unqualified name position refers to this field.
         */
        public int position;
        private TextView weekdayTV, startTime1TV, startTime2TV, endTime1TV, endTime2TV,
                startTime3TV, startTime4TV, endTime3TV, endTime4TV;
        /**
         * Tapped for one-step decreases; each is given a long-update listener in initListener.
         */
        private MyTextView subStartTV1, subStartTV2, subStartTV3, subStartTV4, subEndTV1, subEndTV2, subEndTV3,
                subEndTV4;
        private LinearLayout dayTimeLL;
        /**
         * Package-private, unlike the other widgets. Start bars and end bars of the same period
         * are kept in step by the listeners below.
         */
        SeekBar seekStart1, seekStart2, seekStart3, seekStart4, seekEnd1, seekEnd2, seekEnd3, seekEnd4;
        /**
         * Tapped for one-step increases; each is given a long-update listener in initListener.
         */
        private MyTextView addStartTV1, addStartTV2, addStartTV3, addStartTV4, addEndTV1, addEndTV2, addEndTV3,
                addEndTV4;

        /**
         * Looks up all widgets of the inflated item_switch_point layout. The setup calls further
         * down assume every id is present, so a missing id ends in a NullPointerException.
         */
        public ViewHolder(View view) {
            weekdayTV = (TextView) view.findViewById(R.id.weekday_tv);
            dayTimeLL = (LinearLayout) view.findViewById(R.id.day_time_ll);
            startTime1TV = (TextView) view.findViewById(R.id.start_time1_tv);
            startTime2TV = (TextView) view.findViewById(R.id.start_time2_tv);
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


            // The drag listeners are attached here, once per inflated view; they are field
            // initializers of this class and already exist when the constructor body runs.
            seekStart1.setOnSeekBarChangeListener(onSeekBarChangeListenerStart1);
            seekStart2.setOnSeekBarChangeListener(onSeekBarChangeListenerStart2);
            seekStart3.setOnSeekBarChangeListener(onSeekBarChangeListenerStart3);
            seekStart4.setOnSeekBarChangeListener(onSeekBarChangeListenerStart4);
            seekEnd1.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd1);
            seekEnd2.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd2);
            seekEnd3.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd3);
            seekEnd4.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd4);

            // Must run after all the lookups above, since it registers callbacks on the sub and
            // add text views.
            initListener();

        }

        /**
         * Registers one long-update handler on each of the eight sub and add text views. Each
         * handler moves one seek bar one step, writes the matching CometSwitchPoint field, updates
         * the time text and fires callBack. A start increase can also push its end forward.
         */
        private void initListener() {

            // Steps period 1's start down by one, stopping at progress 0. A start that moves down
            // can never pass its end, so the end is not checked.
            subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    // The handler body is posted to the UI thread so the seek bar and text updates
                    // run there, whatever thread delivers the long update.
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekStart1.getProgress() > 0) {
                                // progress2Num is applied to progress minus one, so the new value
                                // is two below the progress. From progress 10 (value 9) this
                                // stores 8 and setProgressAndTv puts the bar at 9. From progress 1
                                // (value 0) it stores 255 and the bar goes to 0.
                                int num = progress2Num(seekStart1.getProgress() - 1);
                                getItem(position).startTime1 = num;
                                setProgressAndTv(num, seekStart1, startTime1TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });
            // Steps period 1's start up by one and, when it would pass the end, moves the end to
            // keep it after the start.
            addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CometSwitchPoint cometSwitchPoint = getItem(position);
                            if (seekStart1.getProgress() < seekStart1.getMax()) {
                                // From progress 30 (value 29) this stores progress2Num(31) = 30
                                // and the bar moves to 31.
                                int num = progress2Num(seekStart1.getProgress() + 1);
                                cometSwitchPoint.startTime1 = num;
                                setProgressAndTv(num, seekStart1, startTime1TV);
                                // The comparison runs after the start bar has moved, so it sees
                                // the new start progress.
                                if (seekStart1.getProgress() > seekEnd1.getProgress()) {
                                    // The end goes one step past the start, or to the bar maximum
                                    // when the start has reached it. With the start now at 31 and
                                    // the end at 30, the end value becomes progress2Num(32) = 31,
                                    // shown at progress 32.
                                    int num2 = progress2Num(seekStart1.getProgress() != seekStart1.getMax()
                                            ? seekStart1.getProgress() + 1 : seekStart1.getMax());
                                    cometSwitchPoint.endTime1 = num2;
                                    setProgressAndTv(num2, seekEnd1, endTime1TV);
                                }
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same one-step decrease as period 1, applied to startTime2. The value is read back
            // from the model to position the bar, which gives the same result as the local
            // variable used for period 1.
            subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekStart2.getProgress() > 0) {
                                // From progress 5 (value 4) the stored value becomes
                                // progress2Num(4) = 3 and the bar moves to 4.
                                getItem(position).startTime2 = progress2Num(seekStart2.getProgress() - 1);
                                setProgressAndTv(getItem(position).startTime2, seekStart2, startTime2TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });
            // Period 2 counterpart of the period 1 start increase, pushing endTime2 when the new
            // start passes the end.
            addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CometSwitchPoint cometSwitchPoint = getItem(position);
                            if (seekStart2.getProgress() < seekStart2.getMax()) {
                                cometSwitchPoint.startTime2 = progress2Num(seekStart2.getProgress() + 1);
                                setProgressAndTv(cometSwitchPoint.startTime2, seekStart2, startTime2TV);

                                // Example at the top: with max m and the start reaching m, the end
                                // value becomes progress2Num(m) = m − 1 and the end bar sits at m,
                                // equal to the start.
                                if (seekStart2.getProgress() > seekEnd2.getProgress()) {
                                    cometSwitchPoint.endTime2 = progress2Num(
                                            seekStart2.getProgress() != seekStart2.getMax() ? seekStart2.getProgress() + 1
                                                    : seekStart2.getMax());
                                    setProgressAndTv(cometSwitchPoint.endTime2, seekEnd2, endTime2TV);
                                }
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // 3
            subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                // Period 3 start decrease; these views sit inside the container that
                // initializeViews hides when only two periods are used.
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Progress 0 is the floor, because stepping below it would not map
                            // back through progress2Num.
                            if (seekStart3.getProgress() > 0) {
                                getItem(position).startTime3 = progress2Num(seekStart3.getProgress() - 1);
                                setProgressAndTv(getItem(position).startTime3, seekStart3, startTime3TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });
            // Period 3 start increase, with the same end push as periods 1 and 2.
            addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CometSwitchPoint cometSwitchPoint = getItem(position);
                            if (seekStart3.getProgress() < seekStart3.getMax()) {
                                cometSwitchPoint.startTime3 = progress2Num(seekStart3.getProgress() + 1);
                                setProgressAndTv(cometSwitchPoint.startTime3, seekStart3, startTime3TV);

                                // The end is moved only when the start is strictly past it, so an
                                // end equal to the start is left where it is.
                                if (seekStart3.getProgress() > seekEnd3.getProgress()) {
                                    cometSwitchPoint.endTime3 = progress2Num(
                                            seekStart3.getProgress() != seekStart3.getMax() ? seekStart3.getProgress() + 1
                                                    : seekStart3.getMax());
                                    setProgressAndTv(cometSwitchPoint.endTime3, seekEnd3, endTime3TV);
                                }
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // 4
            subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                // Period 4 start decrease, same rules as the other periods.
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // From progress 2 (value 1) this stores progress2Num(1) = 0 and the
                            // bar moves to 1.
                            if (seekStart4.getProgress() > 0) {
                                getItem(position).startTime4 = progress2Num(seekStart4.getProgress() - 1);
                                setProgressAndTv(getItem(position).startTime4, seekStart4, startTime4TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });

                }
            });
            // Period 4 start increase, with the same end push.
            addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CometSwitchPoint cometSwitchPoint = getItem(position);
                            // At the maximum nothing changes and callBack is not fired.
                            if (seekStart4.getProgress() < seekStart4.getMax()) {
                                cometSwitchPoint.startTime4 = progress2Num(seekStart4.getProgress() + 1);
                                setProgressAndTv(cometSwitchPoint.startTime4, seekStart4, startTime4TV);

                                if (seekStart4.getProgress() > seekEnd4.getProgress()) {
                                    cometSwitchPoint.endTime4 = progress2Num(
                                            seekStart4.getProgress() != seekStart4.getMax() ? seekStart4.getProgress() + 1
                                                    : seekStart4.getMax());
                                    setProgressAndTv(cometSwitchPoint.endTime4, seekEnd4, endTime4TV);
                                }
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Steps period 1's end down by one, but only while it is strictly above the start, so
            // the end can come down to equal the start but not go below it.
            subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd1.getProgress() > seekStart1.getProgress()) {
                                CometSwitchPoint cometSwitchPoint = getItem(position);
                                // With the start at 11 and the end at 12 (value 11), the end value
                                // becomes progress2Num(11) = 10 and the bar moves to 11, equal to
                                // the start; a further press is then refused by the guard.
                                cometSwitchPoint.endTime1 = progress2Num(seekEnd1.getProgress() - 1);
                                setProgressAndTv(cometSwitchPoint.endTime1, seekEnd1, endTime1TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Steps period 1's end up by one. Raising an end cannot cross its start, so only the
            // maximum is checked.
            addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd1.getProgress() < seekEnd1.getMax()) {
                                // From progress 40 (value 39) the stored value becomes
                                // progress2Num(41) = 40 and the bar moves to 41.
                                int num = progress2Num(seekEnd1.getProgress() + 1);
                                getItem(position).endTime1 = num;
                                setProgressAndTv(num, seekEnd1, endTime1TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // 2
            subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                // Period 2 end decrease, bounded below by the period 2 start.
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The bound is the start's current bar position, not its stored value;
                            // the two agree because every write goes through both.
                            if (seekEnd2.getProgress() > seekStart2.getProgress()) {
                                CometSwitchPoint cometSwitchPoint = getItem(position);
                                cometSwitchPoint.endTime2 = progress2Num(seekEnd2.getProgress() - 1);
                                setProgressAndTv(cometSwitchPoint.endTime2, seekEnd2, endTime2TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Period 2 end increase, bounded only by the bar maximum.
            addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd2.getProgress() < seekEnd2.getMax()) {
                                int num = progress2Num(seekEnd2.getProgress() + 1);
                                getItem(position).endTime2 = num;
                                setProgressAndTv(num, seekEnd2, endTime2TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // 3
            subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                // Period 3 end decrease, bounded below by the period 3 start.
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() > seekStart3.getProgress()) {
                                CometSwitchPoint cometSwitchPoint = getItem(position);
                                cometSwitchPoint.endTime3 = progress2Num(seekEnd3.getProgress() - 1);
                                setProgressAndTv(cometSwitchPoint.endTime3, seekEnd3, endTime3TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Period 3 end increase, bounded only by the bar maximum.
            addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {

                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() < seekEnd3.getMax()) {
                                int num = progress2Num(seekEnd3.getProgress() + 1);
                                getItem(position).endTime3 = num;
                                setProgressAndTv(num, seekEnd3, endTime3TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // 4
            subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                // Period 4 end decrease, bounded below by the period 4 start.
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() > seekStart4.getProgress()) {
                                CometSwitchPoint cometSwitchPoint = getItem(position);
                                cometSwitchPoint.endTime4 = progress2Num(seekEnd4.getProgress() - 1);
                                setProgressAndTv(cometSwitchPoint.endTime4, seekEnd4, endTime4TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Period 4 end increase, bounded only by the bar maximum.
            addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() < seekEnd4.getMax()) {
                                int num = progress2Num(seekEnd4.getProgress() + 1);
                                getItem(position).endTime4 = num;
                                setProgressAndTv(num, seekEnd4, endTime4TV);
                                callBack.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Handles drags on period 1's start bar: it stores the new start and, when the start
         * passes the end, pushes the end bar forward with it.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The setProgress calls made by initializeViews and
                // setProgressAndTv arrive with fromUser false and are ignored, which stops binding
                // from writing back to the model.
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    // Progress 0 gives the value 255 and any other progress gives progress minus
                    // one.
                    int num = progress2Num(progress);
                    // A drag that lands on the value already stored changes nothing and fires no
                    // callback.
                    if (cometSwitchPoint.startTime1 != num) {
                        cometSwitchPoint.startTime1 = num;
                        startTime1TV.setText(CometSwitchPoint.numToTime(context, num));

                        // 设置截止时间
                        if (progress > seekEnd1.getProgress()) {
                            // Progress 145 is the one case where the end is placed equal to the
                            // start rather than one step after. For example a start dragged to 50
                            // while the end is at 40 moves the end to 51, so the stored end
                            // becomes 50 against a start of 49. This setProgress comes from code,
                            // so the end bar's own listener ignores it.
                            seekEnd1.setProgress(progress != 145 ? progress + 1 : 145);
                            // The end value is read back from the end bar, so the model matches
                            // whatever progress the bar accepted.
                            cometSwitchPoint.endTime1 = progress2Num(seekEnd1.getProgress());
                            // 显示结束时间
                            endTime1TV
                                    .setText(CometSwitchPoint.numToTime(context, cometSwitchPoint.endTime1));
                        }

                        // Fired once per changed start, after both start and end have been
                        // updated, so the listener sees a consistent pair.
                        callBack.onSwitchPointChanged(position);
                    }

                }
            }
        };
        /**
         * Drag handler for period 2's start, following the same rules as period 1.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    int num = progress2Num(progress);
                    if (cometSwitchPoint.startTime2 != num) {
                        cometSwitchPoint.startTime2 = num;
                        startTime2TV.setText(CometSwitchPoint.numToTime(context, num));
                        // 设置截止时间
                        if (progress > seekEnd2.getProgress()) {
                            // A start dragged to 145 while the end sits lower moves the end to 145
                            // as well, giving both the stored value progress2Num(145) = 144.
                            seekEnd2.setProgress(progress != 145 ? progress + 1 : 145);
                            cometSwitchPoint.endTime2 = progress2Num(seekEnd2.getProgress());
                            // 显示结束时间
                            endTime2TV
                                    .setText(CometSwitchPoint.numToTime(context, cometSwitchPoint.endTime2));
                        }
                        callBack.onSwitchPointChanged(position);
                    }

                }
            }
        };

        /**
         * Drag handler for period 3's start; it is attached even while period 3 is hidden.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    int num = progress2Num(progress);
                    if (cometSwitchPoint.startTime3 != num) {
                        cometSwitchPoint.startTime3 = num;
                        startTime3TV.setText(CometSwitchPoint.numToTime(context, num));
                        // 设置截止时间
                        if (progress > seekEnd3.getProgress()) {
                            // Same push as period 1: a start at 10 passing an end at 8 moves the
                            // end to 11, storing end value 10.
                            seekEnd3.setProgress(progress != 145 ? progress + 1 : 145);
                            cometSwitchPoint.endTime3 = progress2Num(seekEnd3.getProgress());
                            // 显示结束时间
                            endTime3TV
                                    .setText(CometSwitchPoint.numToTime(context, cometSwitchPoint.endTime3));
                        }
                        callBack.onSwitchPointChanged(position);
                    }

                }
            }
        };

        /**
         * Drag handler for period 4's start, following the same rules as the other periods.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    int num = progress2Num(progress);
                    if (cometSwitchPoint.startTime4 != num) {
                        cometSwitchPoint.startTime4 = num;
                        startTime4TV.setText(CometSwitchPoint.numToTime(context, num));
                        // 设置截止时间
                        if (progress > seekEnd4.getProgress()) {
                            // The push only happens when the start is strictly past the end; an
                            // equal start and end stay as they are.
                            seekEnd4.setProgress(progress != 145 ? progress + 1 : 145);
                            cometSwitchPoint.endTime4 = progress2Num(seekEnd4.getProgress());
                            // 显示结束时间
                            endTime4TV
                                    .setText(CometSwitchPoint.numToTime(context, cometSwitchPoint.endTime4));
                        }
                        callBack.onSwitchPointChanged(position);
                    }

                }
            }
        };

        /**
         * Handles drags on period 1's end bar: an end dragged below the start is snapped back to
         * the start before the value is stored.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    // The start's bar position, not its stored value, is the lower bound.
                    if (progress < seekStart1.getProgress()) {
                        // 结束时段不能小于开始时段
                        seekEnd1.setProgress(seekStart1.getProgress());
                        // The local progress is replaced too, so the stored value comes from the
                        // clamped position. With the start at 20 and the end dragged to 15, the
                        // bar returns to 20 and 19 is stored.
                        progress = seekStart1.getProgress();
                    }

                    int num = progress2Num(progress);
                    // A clamped drag that keeps hitting the start stores the same value each time,
                    // so the callback fires only on the first change.
                    if (cometSwitchPoint.endTime1 != num) {
                        cometSwitchPoint.endTime1 = num;
                        endTime1TV.setText(CometSwitchPoint.numToTime(context, num));
                        callBack.onSwitchPointChanged(position);
                    }
                }
            }
        };
        /**
         * Drag handler for period 2's end, with the same clamp to its start.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    // The snap-back setProgress comes from code, so it re-enters this listener
                    // with fromUser false and is ignored.
                    if (progress < seekStart2.getProgress()) {
                        seekEnd2.setProgress(seekStart2.getProgress());
                        progress = seekStart2.getProgress();
                    }

                    int num = progress2Num(progress);
                    if (cometSwitchPoint.endTime2 != num) {
                        cometSwitchPoint.endTime2 = num;
                        endTime2TV.setText(CometSwitchPoint.numToTime(context, num));
                        callBack.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 3's end, with the same clamp to its start.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    if (progress < seekStart3.getProgress()) {
                        seekEnd3.setProgress(seekStart3.getProgress());
                        progress = seekStart3.getProgress();
                    }

                    // Once the clamp has run, progress is at least the start progress, so the
                    // stored end is never below the stored start.
                    int num = progress2Num(progress);
                    if (cometSwitchPoint.endTime3 != num) {
                        cometSwitchPoint.endTime3 = num;
                        endTime3TV.setText(CometSwitchPoint.numToTime(context, num));
                        callBack.onSwitchPointChanged(position);
                    }
                }
            }
        };

        /**
         * Drag handler for period 4's end, with the same clamp to its start.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CometSwitchPoint cometSwitchPoint = getItem(position);
                    if (progress < seekStart4.getProgress()) {
                        seekEnd4.setProgress(seekStart4.getProgress());
                        progress = seekStart4.getProgress();
                    }

                    // At progress 0, which is only reachable when the start is also at 0, the
                    // stored end becomes 255.
                    int num = progress2Num(progress);
                    if (cometSwitchPoint.endTime4 != num) {
                        cometSwitchPoint.endTime4 = num;
                        endTime4TV.setText(CometSwitchPoint.numToTime(context, num));
                        callBack.onSwitchPointChanged(position);
                    }
                }
            }
        };
    }

    /**
     * Moves a bar and its label to a stored value together; the setProgress call arrives with
     * fromUser false, so the bar's drag listener leaves the model and callback alone.
     */
    private void setProgressAndTv(int num, SeekBar seekBar, TextView timeTV) {
        seekBar.setProgress(num2Progress(num));
        timeTV.setText(CometSwitchPoint.numToTime(context, num));
    }

    /**
     * Converts seek-bar progress to a stored value: progress 0 maps to 255 and any other progress
     * p maps to p − 1, so progress 1 gives 0 and progress 145 gives 144.
     */
    private int progress2Num(int progress) {
        if (progress == 0) {
            return 255;
        } else {
            return progress - 1;
        }
    }

    /**
     * Inverse of progress2Num: 255 maps to progress 0 and any other value n maps to n + 1. For
     * example 144 → 145, and 0 → 1.
     */
    private int num2Progress(int num) {
        if (num == 255) {
            return 0;
        } else {
            return num + 1;
        }
    }

}
