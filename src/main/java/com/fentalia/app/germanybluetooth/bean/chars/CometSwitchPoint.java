/*
 * Models four on/off periods per day as eight one-byte values in ten-minute units, where 0xFF
 * marks a slot as off. toObject fills the fields from a received block, and getBytes packs them
 * back in the same start/end order. numToTime renders one value for display. The switch between
 * one and four periods acts on slots 3 and 4 only: on4PeriodsPerDayChange opens or closes them,
 * and weatherIs4PeriodsPerDay reads that state back.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import android.content.Context;

import com.fentalia.app.germanybluetooth.R;

import utils.NumberConvert;

/**
 * 开关点时间
 */
public class CometSwitchPoint {

    /**
     * 以10分钟为单位，0xFF 表示关闭
     * byte位：0	1	2	3	4	5	6	7
     */
    public int startTime1 = 0xFF;
    public int endTime1 = 0xFF;

    public int startTime2 = 0xFF;
    public int endTime2 = 0xFF;

    public int startTime3 = 0xFF;
    public int endTime3 = 0xFF;

    public int startTime4 = 0xFF;
    public int endTime4 = 0xFF;

    /**
     * 判断数据是否合法或 开关点时间没有被开启.
     */
    public boolean isDataValid(int i) {
        // The upper bound 0x90 is 144 units, which is 1440 minutes or 24:00. The off marker 0xFF
        // falls outside the range.
        return i >= 0 && i <= 0x90;
    }


    public byte[] getBytes() {
        // The cast keeps the low eight bits, so the default 0xFF goes out as the byte 0xFF.
        byte[] rawValue = {(byte) startTime1, (byte) endTime1, (byte) startTime2, (byte) endTime2, (byte) startTime3,
                (byte) endTime3, (byte) startTime4, (byte) endTime4};
        return rawValue;
    }

    public CometSwitchPoint toObject(byte[] rawValue) {
        // Null or shorter input leaves every field as it was, and bytes past the eighth are
        // ignored.
        if (rawValue != null && rawValue.length >= 8) {
            int[] intValue = NumberConvert.byteArray2IntArray(rawValue);
            startTime1 = intValue[0];
            endTime1 = intValue[1];
            startTime2 = intValue[2];
            endTime2 = intValue[3];
            startTime3 = intValue[4];
            endTime3 = intValue[5];
            startTime4 = intValue[6];
            endTime4 = intValue[7];
        }
        return this;
    }

    /**
     * 开关机时间数字转时间字符串
     */
    public static String numToTime(Context ctx, int num) {
        //数值以10分钟为单位，范围 00 -- 90，超出范围则显示关闭
        if (num >= 0x0 && num <= 0x90) {
            // Example: 0x4B is 75 units, or 750 minutes, shown as 12:30.
            int minutes = num * 10;
            return String.format("%1$02d:%2$02d", minutes / 60, minutes % 60);
        } else {
            return ctx.getString(R.string.off);
        }
    }


    /**
     * 每天开关机时间周期4个/1个
     */
    public void on4PeriodsPerDayChange(boolean isChecked) {
        if (isChecked) {
            // Zero means 00:00, so periods 3 and 4 become valid and weatherIs4PeriodsPerDay turns
            // true. Periods 1 and 2 are untouched.
            startTime4 = startTime3 = 0x00;
            endTime4 = endTime3 = 0x00;
        } else {
            startTime4 = startTime3 = 0xFF;
            endTime4 = endTime3 = 0xFF;
        }
    }

    /**
     * 每天是4个周期/1个周期
     */
    public boolean weatherIs4PeriodsPerDay() {

        // Any non-0xFF value in slot 3 or 4 counts as four-period mode, even while the other three
        // are still 0xFF.
        return startTime3 != 0xFF || endTime3 != 0xFF || startTime4 != 0xFF || endTime4 != 0xFF;
    }

    @Override
    public CometSwitchPoint clone() {
        CometSwitchPoint clone = new CometSwitchPoint();

        clone.startTime1 = startTime1;
        clone.endTime1 = endTime1;

        clone.startTime2 = startTime2;
        clone.endTime2 = endTime2;

        clone.startTime3 = startTime3;
        clone.endTime3 = endTime3;

        clone.startTime4 = startTime4;
        clone.endTime4 = endTime4;
        return clone;
    }

    /**
     * 开关机时间是否相等
     *
     * @return 两个对象里的开关机时间是否相等
     */
    public boolean isEqualTo(CometSwitchPoint another) {
        return another != null
                && this.startTime1 == another.startTime1
                && this.endTime1 == another.endTime1

                && this.startTime2 == another.startTime2
                && this.endTime2 == another.endTime2

                && this.startTime3 == another.startTime3
                && this.endTime3 == another.endTime3

                && this.startTime4 == another.startTime4
                && this.endTime4 == another.endTime4;
    }
}
