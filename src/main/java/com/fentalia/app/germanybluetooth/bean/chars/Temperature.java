/*
 * Holds a seven-byte temperature block, plus static helpers that turn its values into display
 * strings and back. The block carries the current, desired, energy-saving and heating
 * temperatures, an offset, and the window-detection threshold and timer. toObject decodes the
 * offset byte as signed. The threshold helpers map the numbers 4, 8 and 12 to the high, middle and
 * low labels.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.germanybluetooth.R;

import java.util.Locale;

import utils.NumberConvert;

public class Temperature {
    /**
     * 当前温度
     */
    public int currentTemp = 0x50;

    /**
     * 期望温度
     */
    public int desiredTemp = 0x80;

    /**
     * 节能温度
     */
    public int energySavingTemp = 0x80;

    /**
     * 取暖温度
     */
    public int heatingTemp = 0x80;

    /**
     * 校正温度，大于0x80时按负值处理
     */
    public int offsetsTemp = 0x80;

    /**
     * 风口检测的阈值,4 -- 12
     */
    public int windowsDetectionThreshold = 0x80;

    /**
     * 风口检测的计时
     */
    public int windowsDetectionTimer = 0x80;

    /**
     * 把温度数值 转换成 摄氏度
     */
    public static double TempNumToSheShiDu(int temperature) {
        // Each unit is half a degree, so 43 gives 21.5.
        return (double) temperature / 2;
    }

    /**
     * 把温度数值 转换成 摄氏度字符串
     */
    public static String TempNumToString(Context ctx, int temperature) {
        //0F --> 15为关，39 --> 57为开，合法温度值为 10--38
        //数值3C -> 60 ,那么实际温度为30℃，字段值为数据包中数值的二分之一。
        String result;
        if (temperature == 0x0F) {
            result = ctx.getString(R.string.off);
        } else if (temperature == 0x39) {
            result = ctx.getString(R.string.on);
        } else if (temperature >= 0x10 && temperature <= 0x38) {
            // Always with a point, as the pickers' values and String2TempNum take it.
            result = String.format(Locale.US, "%.1f%s", ((double) temperature / 2), ctx.getString(R.string.NAL_temperature_unit));
        } else {
            // Reached for any value below 0x0F or above 0x39; inside the range, 43 would show as
            // 21.5 followed by the unit.
            result = ctx.getString(R.string.NAL_invalid);
        }
        return result;
    }

    /**
     * 把摄氏度 转换成数值
     */
    public static int SheShiDuTpTempNum(double sheShiDu) {
        // The cast truncates: 21.3 doubles to 42.6 and gives 42.
        return (int) (sheShiDu * 2);
    }

    /**
     * 摄氏度字符换转数字
     */
    public static int String2TempNum(Context ctx, String str) {
        if (TextUtils.equals(str, ctx.getString(R.string.off))) {
            return 0x0F;
        } else if (TextUtils.equals(str, ctx.getString(R.string.on))) {
            return 0x39;
        } else {
            // Drops exactly the last two characters before parsing, so it assumes a two-character
            // unit: "21.5°C" gives 43. Text that does not parse throws NumberFormatException.
            return (int) (Double.valueOf(str.substring(0, str.length() - 2)) * 2);
        }
    }


    public byte[] getBytes() {
        byte[] rawValue = {(byte) currentTemp, (byte) desiredTemp, (byte) energySavingTemp, (byte) heatingTemp, (byte) offsetsTemp, (byte) windowsDetectionThreshold, (byte) windowsDetectionTimer};
        return rawValue;
    }

    public Temperature toObject(byte[] value) {
        // Null or short input returns null rather than this, so callers must check the result.
        if (value != null && value.length >= 7) {
            int[] intValue = NumberConvert.byteArray2IntArray(value);
            currentTemp = intValue[0];
            desiredTemp = intValue[1];
            energySavingTemp = intValue[2];
            heatingTemp = intValue[3];
            offsetsTemp = intValue[4];
            // Offsets above 0x80 are two's-complement negatives: 0xFE (254) becomes -2, and the
            // byte cast in getBytes turns -2 back into 0xFE. 0x80 itself stays 128.
            if (offsetsTemp > 0x80) {
                offsetsTemp = offsetsTemp - 0x100;
            }

            windowsDetectionThreshold = intValue[5];
            windowsDetectionTimer = intValue[6];
            return this;
        } else {
            return null;
        }
    }

    /**
     * 风口检测阈值字符串转数字
     */
    public static int DetectionThresholdStr2Num(Context ctx, String str) {
        if (TextUtils.equals(str, ctx.getString(R.string.middle))) {
            return 8;
        } else if (TextUtils.equals(str, ctx.getString(R.string.low))) {
            return 12;
        } else {
            // Anything that matches neither middle nor low, including the high label and unknown
            // text, maps to 4.
            return 4;
        }

    }

    /**
     * 风口检测阈值数字转字符串
     */
    public static String DetectionThresholdNum2Str(Context ctx, int num) {
        // 9--12 reads as low, 5--8 as middle and 4 as high, so 4, 8 and 12 round-trip with
        // DetectionThresholdStr2Num. Numbers outside 4--12 give null.
        if (num >= 4 && num <= 12) {
            if (num > 8) {
                return ctx.getString(R.string.low);
            } else if (num > 4) {
                return ctx.getString(R.string.middle);
            } else {
                return ctx.getString(R.string.high);
            }
        }
        return null;
    }

}
