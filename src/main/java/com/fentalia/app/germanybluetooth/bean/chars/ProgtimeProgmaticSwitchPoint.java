/*
 * Holds eight time points as minute/hour pairs, with minute 0x80 marking a point off.
 * generateRandomValue pairs them as four start/end periods: points 1--2, 3--4, 5--6 and 7--8.
 * toObject and getBytes map them to and from a sixteen-byte block, minute before hour. Display and
 * dial code use hourMinuteToStr, numToTime and calculateProgress. The switch between one and four
 * periods acts on the minutes of points 5 to 8.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import android.content.Context;

import com.fentalia.app.germanybluetooth.R;

import java.io.Serializable;
import java.util.Random;

import utils.NumberConvert;

public class ProgtimeProgmaticSwitchPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 8bit分钟  8bit小时
     * 分钟为 0x80 表示关闭
     */
    public int m1;

    public int h1;

    public int m2;

    public int h2;

    // ----------------------------------------------------------
    public int m3;

    public int h3;

    public int m4;

    public int h4;

    // ----------------------------------------------------------
    public int m5;

    public int h5;

    public int m6;

    public int h6;

    // ----------------------------------------------------------
    public int m7;

    public int h7;

    public int m8;

    public int h8;

    public byte[] getBytes() {
        // Minute precedes hour for every point, and the cast keeps the low eight bits, so 0x80
        // goes out as the byte 0x80.
        byte[] rawValue = {(byte) m1, (byte) h1, (byte) m2, (byte) h2,
                (byte) m3, (byte) h3, (byte) m4, (byte) h4,
                (byte) m5, (byte) h5, (byte) m6, (byte) h6,
                (byte) m7, (byte) h7, (byte) m8, (byte) h8
        };
        return rawValue;

    }

    public ProgtimeProgmaticSwitchPoint toObject(byte[] rawValue) {
        // Null or fewer than sixteen bytes leave all fields as they were, and extra bytes are
        // ignored.
        if (rawValue != null && rawValue.length >= 16) {
            int[] intValue = NumberConvert.byteArray2IntArray(rawValue);
            this.m1 = intValue[0];
            this.h1 = intValue[1];

            this.m2 = intValue[2];
            this.h2 = intValue[3];

            this.m3 = intValue[4];
            this.h3 = intValue[5];

            this.m4 = intValue[6];
            this.h4 = intValue[7];

            this.m5 = intValue[8];
            this.h5 = intValue[9];

            this.m6 = intValue[10];
            this.h6 = intValue[11];

            this.m7 = intValue[12];
            this.h7 = intValue[13];

            this.m8 = intValue[14];
            this.h8 = intValue[15];
        }
        return this;
    }

    /**
     * 分为 0x80 或小时超出 0--24 的，则显示关闭
     */
    public static String hourMinuteToStr(Context ctx, int hour, int minute) {
        // Hour 24 is accepted so that a period can end at 24:00; minutes are not range-checked
        // beyond the 0x80 marker.
        return minute == 0x80 || hour < 0 || hour > 24 ?
                ctx.getString(R.string.toff_t) : String.format("%1$02d:%2$02d", hour, minute);
    }

    /**
     * 开关机时间数字转时间字符串
     */
    public static String numToTime(Context ctx, int num) {
        //数值以10分钟为单位，范围 00 -- 90，超出范围则显示关闭
        if (num >= 0x0 && num <= 0x90) {
            // Uses the same ten-minute scale as the switch-point values: 0x48 is 72 units, or 720
            // minutes, shown as 12:00.
            int minutes = num * 10;
            return String.format("%1$02d:%2$02d", minutes / 60, minutes % 60);
        } else {
            return ctx.getString(R.string.toff_t);
        }
    }

    /**
     * 每天开关机时间周期4个/1个
     */
    public void on4PeriodsPerDayChange(boolean isChecked) {
        if (isChecked) {
            // Only the minutes change and the hours keep their values, so enabling shows whatever
            // hours were stored, with :00 minutes.
            m5 = m6 = m7 = m8 = 0x00;
        } else {
            m5 = m6 = m7 = m8 = 0x80;
        }
    }

    /**
     * 每天是4个周期/1个周期
     */
    public boolean weatherIs4PeriodsPerDay() {
        // Any of the four minutes differing from 0x80 counts as four-period mode.
        return m5 != 0x80 || m6 != 0x80 || m7 != 0x80 || m8 != 0x80;
    }

    @Override
    public ProgtimeProgmaticSwitchPoint clone() {
        ProgtimeProgmaticSwitchPoint clone = new ProgtimeProgmaticSwitchPoint();
        clone.m1 = this.m1;
        clone.m2 = this.m2;
        clone.m3 = this.m3;
        clone.m4 = this.m4;
        clone.m5 = this.m5;
        clone.m6 = this.m6;
        clone.m7 = this.m7;
        clone.m8 = this.m8;

        clone.h1 = this.h1;
        clone.h2 = this.h2;
        clone.h3 = this.h3;
        clone.h4 = this.h4;
        clone.h5 = this.h5;
        clone.h6 = this.h6;
        clone.h7 = this.h7;
        clone.h8 = this.h8;
        return clone;
    }

    /**
     * 开关机时间是否相等
     *
     * @return 两个对象里的开关机时间是否相等
     */
    public boolean isEqualTo(ProgtimeProgmaticSwitchPoint another) {
        return another != null
                && this.m1 == another.m1
                && this.m2 == another.m2
                && this.m3 == another.m3
                && this.m4 == another.m4
                && this.m5 == another.m5
                && this.m6 == another.m6
                && this.m7 == another.m7
                && this.m8 == another.m8
                && this.h1 == another.h1
                && this.h2 == another.h2
                && this.h3 == another.h3
                && this.h4 == another.h4
                && this.h5 == another.h5
                && this.h6 == another.h6
                && this.h7 == another.h7
                && this.h8 == another.h8;
    }

    /**
     * 根据开始时间，计算得出开关机时间表环形进度
     */
    public static int calculateProgress(int hour, int min) {
        // Converts a time to ten-minute steps, truncating the minutes: 13:45 gives 78 + 4 = 82,
        // and 24:00 gives 144.
        return hour * 6 + min / 10;
    }

    /**
     * 随机生成一组合法时间的数值
     */
    public void generateRandomValue() {
        // The end minute is a multiple of ten and the end hour is 0--23, so the end never exceeds
        // 23:50.
        Random random = new Random();
        //结束分钟是十分钟的倍数
        int endMinute = random.nextInt(6) * 10;
        //小时在24内
        int endHour = random.nextInt(24);
        //开始时间不晚于结束时间，以10分钟为单位
        int start = random.nextInt(endHour * 6 + endMinute / 10 + 1);
        // start is drawn from 0 up to the end's ten-minute index inclusive, so the nextInt bound
        // is at least 1 and never throws. With an end of 08:30 (index 51), a draw of 37 gives
        // 06:10.
        int startH = start / 6;
        int remainder = start % 6;
        int startM = remainder * 10;
        // Only the chosen period is overwritten; the other three keep their values, including any
        // 0x80 off marker.
        int index = random.nextInt(4);
        switch (index) {
            case 0: {
                m1 = startM;
                h1 = startH;
                m2 = endMinute;
                h2 = endHour;
            }
            break;
            case 1: {
                m3 = startM;
                h3 = startH;
                m4 = endMinute;
                h4 = endHour;
            }
            break;
            case 2: {
                m5 = startM;
                h5 = startH;
                m6 = endMinute;
                h6 = endHour;
            }
            break;
            case 3: {
                m7 = startM;
                h7 = startH;
                m8 = endMinute;
                h8 = endHour;
            }
            break;
        }
    }
}
