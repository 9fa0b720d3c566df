/*
 * Captures the current local date and time and sends it as five bytes. The private constructor
 * formats the clock as yy:MM:dd:HH:mm and parses each part. getBytes is its only caller, so each
 * call takes a fresh reading. It emits minute, hour, day, month and year, the reverse of the
 * format order.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

    /**
     * 00--59
     */
    public int min;

    /**
     * 00--23
     */
    public int hour;

    /**
     * 月中的日 01--31
     */
    public int day;

    /**
     * 月 01--12
     */
    public int month;

    /**
     * 年 00--99
     */
    public int year;

    private Time() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy:MM:dd:HH:mm");
        String[] yymmddhhmm = dateFormat.format(new Date()).split(":");
        // If the split does not yield five parts, all fields stay 0.
        if (yymmddhhmm.length == 5) {
            year = Integer.parseInt(yymmddhhmm[0]);
            month = Integer.parseInt(yymmddhhmm[1]);
            day = Integer.parseInt(yymmddhhmm[2]);
            hour = Integer.parseInt(yymmddhhmm[3]);
            min = Integer.parseInt(yymmddhhmm[4]);
        }
    }

    public static byte[] getBytes() {
        byte[] bys = new byte[5];
        Time time = new Time();
        bys[0] = (byte) time.min;
        bys[1] = (byte) time.hour;
        bys[2] = (byte) time.day;
        bys[3] = (byte) time.month;
        bys[4] = (byte) time.year;
        return bys;

    }

}
