/*
 * Holds a holiday period and converts it to a nine-byte block and to display strings. Start and
 * end are each an hour, day, month and two-digit year byte, followed by a temperature in
 * half-degree steps. toObject accepts each received byte only when it lies in its range, so
 * defaults or earlier values survive bad bytes. Picker strings flow back through dateStringToNum
 * and timeStringToNum. ifStartTimeLaterSetEndTime1hLater uses the string getters and those parsers
 * to push the end one hour past a later start.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.germanybluetooth.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.NumberConvert;

public class HolidayTemperature implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 00--23
     * 0x80 表示时间无效
     */
    public int startHour = 0x80;

    /**
     * 01--31
     */
    public int startDay = 1;

    /**
     * 01--12
     */
    public int startMonth = 1;

    /**
     * 00--99 or 255
     */
    public int startYear = 255;

    public int endHour = 0x80;

    public int endDay = 1;

    public int endMonth = 1;

    public int endYear = 255;

    /**
     * 数值3C -> 60 ,那么实际温度为30℃，字段值为数据包中数值的二分之一。
     * 合法值为 0F--39 --> 15--57，
     * 0F --> 15和39 --> 57 为开关
     */
    public int holidayTemperature = 15;

    public byte[] getBytes() {
        // The order is start hour, day, month and year, then the same four for the end, then the
        // temperature; toObject reads the same positions.
        byte[] rawValue = {(byte) startHour, (byte) startDay, (byte) startMonth, (byte) startYear, (byte) endHour, (byte) endDay,
                (byte) endMonth, (byte) endYear, (byte) holidayTemperature};
        return rawValue;
    }

    public HolidayTemperature toObject(byte[] rawValue) {
        if (rawValue != null && rawValue.length >= 9) {
            int[] intValue = NumberConvert.byteArray2IntArray(rawValue);
            // 0x80 lies outside 0x00--0x17, so a received invalid hour leaves startHour at its
            // current value; the same holds for endHour.
            if (intValue[0] >= 0x00 && intValue[0] <= 0x17) {
                startHour = intValue[0];
            }
            if (intValue[1] >= 0x1 && intValue[1] <= 0x1F) {
                startDay = intValue[1];
            }
            if (intValue[2] >= 0x1 && intValue[2] <= 0xC) {
                startMonth = intValue[2];
            }
            // 0xFF is kept as a year value, and the date getters then show the current year for
            // it.
            if ((intValue[3] >= 0x00 && intValue[3] <= 0x63) || intValue[3] == 0xFF) {
                startYear = intValue[3];
            }

            if (intValue[4] >= 0x00 && intValue[4] <= 0x17) {
                endHour = intValue[4];
            }
            if (intValue[5] >= 0x1 && intValue[5] <= 0x1F) {
                endDay = intValue[5];
            }
            if (intValue[6] >= 0x1 && intValue[6] <= 0xC) {
                endMonth = intValue[6];
            }
            if ((intValue[7] >= 0x00 && intValue[7] <= 0x63) || intValue[7] == 0xFF) {
                endYear = intValue[7];
            }

            // The range 0x0F--0x39 includes the off and on markers, 15 and 57.
            if (intValue[8] >= 0xF && intValue[8] <= 0x39) {
                holidayTemperature = intValue[8];
            }
        }
        return this;
    }

    /**
     * 度假温度数字转字符串
     */
    public String tempNumToSheShiDu(Context ctx) {
        //0F --> 15 为关，39 --> 57 及以上为开
        String result;
        // Only exactly 0x0F means off, while every value from 0x39 up means on; 41 shows as
        // 20.5°C.
        if (holidayTemperature == 0x0F) {
            result = ctx.getString(R.string.off);
        } else if (holidayTemperature >= 0x39) {
            result = ctx.getString(R.string.on);
        } else {
            // Always with a point, as the picker's values and string2TempNum take it.
            result = String.format(Locale.US, "%1$,.1f°C", (double) holidayTemperature / 2);
        }
        return result;
    }

    /**
     * 度假温度字符换转数字
     */
    public static int string2TempNum(Context ctx, String str) {
        if (TextUtils.equals(str, ctx.getString(R.string.off))) {
            return 0x0F;
        } else if (TextUtils.equals(str, ctx.getString(R.string.on))) {
            return 0x39;
        } else {
            // Strips a suffix as long as NAL_temperature_unit, parses the rest and doubles it,
            // truncating. With a two-character unit, "20.5°C" gives 20.5 and so 41. Text that does
            // not parse throws NumberFormatException.
            return (int) (Double.valueOf(str.substring(0, str.length() - ctx.getString(R.string.NAL_temperature_unit).length())) * 2);
        }
    }

    /**
     * 解析日期字符串，如2020.05.11
     */
    public void dateStringToNum(String dateStr, boolean isStartTime) {
        // Expects the yyyy.MM.dd form that the date getters build, and keeps the year modulo 100,
        // so only its last two digits are stored. Fewer than three parts or non-digit text throw,
        // and no range check is made.
        String[] split = dateStr.split("\\.");
        int year = Integer.valueOf(split[0]) % 100;
        int month = Integer.valueOf(split[1]);
        int day = Integer.valueOf(split[2]);
        if (isStartTime) {
            startYear = year;
            startMonth = month;
            startDay = day;
        } else {
            endYear = year;
            endMonth = month;
            endDay = day;
        }
    }

    /**
     * 解析时间字符串
     */
    public void timeStringToNum(String timeStr, boolean isStartTime) {
        // Only the part before the colon is used, so minutes are dropped: "14:30" sets hour 14.
        int hour = Integer.valueOf(timeStr.split(":")[0]);
        if (isStartTime) {
            startHour = hour;
        } else {
            endHour = hour;
        }
    }

    /**
     * 开始日期字符串
     */
    public String getStartDateStr() {
        StringBuilder result = new StringBuilder();
        //年份为255时使用当前年份
        if (startYear == 255) {
            Calendar c = Calendar.getInstance();
            result.append(c.get(Calendar.YEAR));
        } else {
            // Two-digit years get a "20" prefix, so 7 becomes 2007. The fixed-width yyyy.MM.dd
            // result is the form that dateStringToNum and the parser below expect.
            result.append("20").append(String.format("%1$02d", startYear));
        }

        result.append(".").append(String.format("%1$02d", startMonth));
        result.append(".").append(String.format("%1$02d", startDay));

        return result.toString();
    }

    /**
     * 开始时间字符串
     */
    public String getStartTimeStr(Context ctx) {
        // Minutes always show as 00 because only the hour is stored.
        return startHour == 0x80 ? ctx.getString(R.string.NAL_invalid_time) : String.format("%1$02d:00", startHour);
    }

    /**
     * 结束日期字符串
     */
    public String getEndDateStr() {
        StringBuilder result = new StringBuilder();
        //年份为255时使用当前年份
        if (endYear == 255) {
            Calendar c = Calendar.getInstance();
            result.append(c.get(Calendar.YEAR));
        } else {
            result.append("20").append(String.format("%1$02d", endYear));
        }

        result.append(".").append(String.format("%1$02d", endMonth));
        result.append(".").append(String.format("%1$02d", endDay));

        return result.toString();
    }

    /**
     * 结束时间字符串
     */
    public String getEndTimeStr(Context ctx) {
        return endHour == 0x80 ? ctx.getString(R.string.NAL_invalid_time) : String.format("%1$02d:00", endHour);
    }

    @Override
    public HolidayTemperature clone() {
        HolidayTemperature clone = new HolidayTemperature();
        clone.startHour = this.startHour;
        clone.startDay = this.startDay;
        clone.startMonth = this.startMonth;
        clone.startYear = this.startYear;

        clone.endHour = this.endHour;
        clone.endDay = this.endDay;
        clone.endMonth = this.endMonth;
        clone.endYear = this.endYear;
        clone.holidayTemperature = this.holidayTemperature;
        return clone;
    }

    /**
     * 如果开始时间晚于结束时间，则设置结束时间为开始时间的后一个小时
     */
    public void ifStartTimeLaterSetEndTime1hLater(Context ctx) {

        String startTimeStr = getStartDateStr() + " " + getStartTimeStr(ctx);
        // This reset to hour 0 stays even when no adjustment follows, so an invalid end hour
        // leaves this method as midnight.
        if (endHour == 0x80) {
            endHour = 0x0;
        }
        String endTimeStr = getEndDateStr() + " " + getEndTimeStr(ctx);

        // Plain string comparison orders correctly because year, month, day and hour are
        // zero-padded, fixed-width and most significant first.
        if (startTimeStr.compareTo(endTimeStr) > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            try {
                Date date = sdf.parse(startTimeStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar rolls the day, month and year over, so a start of 23:00 on the last day
                // of a year gives an end of 00:00 on the first day of the next.
                calendar.add(Calendar.HOUR, 1);
                date = calendar.getTime();

                String dateStr = sdf.format(date);
                String[] strings = dateStr.split(" ");
                // Reuses the string parsers so the end fields are set in stored form, with the
                // year cut to two digits.
                dateStringToNum(strings[0], false);
                timeStringToNum(strings[1], false);

            } catch (ParseException e) {
                // If the start text does not parse, the end fields keep their values apart from
                // the hour reset above.
                e.printStackTrace();
            }
        }
    }

}
