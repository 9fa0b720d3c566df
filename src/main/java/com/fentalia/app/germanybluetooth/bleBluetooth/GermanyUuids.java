/*
 * Collects the UUID strings for three families of BLE thermostats, integer codes naming those
 * families, and one static lookup that tells the family from a characteristic UUID string. Every
 * 128-bit characteristic string here differs from the others only in characters 4 to 7.
 * getDeviceTypeFromChar sorts on exactly those four hex digits: below ee50 is Comet, from ee50 up
 * to but not including ef50 is Progmatic, and ef50 and above is Progtime. A new characteristic
 * therefore has to take its four digits from inside its family's range, or the lookup will report
 * the wrong family.
 */
package com.fentalia.app.germanybluetooth.bleBluetooth;

import android.text.TextUtils;

public class GermanyUuids {
    /**
     * Short four-digit service numbers, not full UUID strings; 180a is the Bluetooth SIG Device
     * Information service. Strings this short always give UNKNOWN from getDeviceTypeFromChar
     * because of its length check.
     */
    public static final String COMET_DeviceInfoService = "180a";
    public static final String COMET_SpecialService = "ee00";
    public static final String COMET_TIME = "47e9ee01-47e9-11e4-8939-164230d1df67";
    /**
     * Monday to Sunday use consecutive digits ee10 to ee16. Every Comet digit group in this class
     * sorts below ee50 and so maps to COMET_BLUE.
     */
    public static final String COMET_SWITCH_POINT_MONDAY = "47e9ee10-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_TUESDAY = "47e9ee11-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_WEDNESDAY = "47e9ee12-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_THURSDAY = "47e9ee13-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_FRIDAY = "47e9ee14-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_SATURDAY = "47e9ee15-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_SUNDAY = "47e9ee16-47e9-11e4-8939-164230d1df67";


    /**
     * Eight holiday slots with digits ee20 to ee27; Progmatic has only six.
     */
    public static final String COMET_HOLIDAY_1 = "47e9ee20-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_2 = "47e9ee21-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_3 = "47e9ee22-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_4 = "47e9ee23-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_5 = "47e9ee24-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_6 = "47e9ee25-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_7 = "47e9ee26-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_8 = "47e9ee27-47e9-11e4-8939-164230d1df67";

    /**
     * The group ee2d, skipped in this run, is the COBL characteristic declared further down in
     * upper case.
     */
    public static final String COMET_FLAGS = "47e9ee2a-47e9-11e4-8939-164230d1df67";
    public static final String COMET_TEMPERATURE = "47e9ee2b-47e9-11e4-8939-164230d1df67";
    public static final String COMET_BATTERY = "47e9ee2c-47e9-11e4-8939-164230d1df67";
    public static final String COMET_LCD_TIMER = "47e9ee2e-47e9-11e4-8939-164230d1df67";
    public static final String COMET_PIN = "47e9ee30-47e9-11e4-8939-164230d1df67";
    /**
     * ee40 is the highest Comet digit group and still sorts below ee50.
     */
    public static final String COMET_WRITE_AND_NOTIFY_FW = "47e9ee40-47e9-11e4-8939-164230d1df67";


    ///////////////////////////////////       PROG MATIC        ///////////////////////////////////////////////
    public static final String PROGMATIC_SpecialService = "df67";
    /**
     * Progmatic digits run from ef01 to ef41, all inside the range from ee50 inclusive to ef50
     * exclusive that getDeviceTypeFromChar reports as PROGMATIC_BLUE.
     */
    public static final String PROGMATIC_TIME = "47e9ef01-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_MONDAY = "47e9ef02-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_TUESDAY = "47e9ef03-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_WEDNESDAY = "47e9ef04-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_THURSDAY = "47e9ef05-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_FRIDAY = "47e9ef06-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_SATURDAY = "47e9ef07-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_SUNDAY = "47e9ef08-47e9-11e4-8939-164230d1df67";

    /**
     * Six holiday slots, ef10 to ef15.
     */
    public static final String PROGMATIC_HOLIDAY_1 = "47e9ef10-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_2 = "47e9ef11-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_3 = "47e9ef12-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_4 = "47e9ef13-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_5 = "47e9ef14-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_6 = "47e9ef15-47e9-11e4-8939-164230d1df67";

    public static final String PROGMATIC_FLAGS = "47e9ef20-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SAVE_TEMPERATURE = "47e9ef30-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HEAT_TEMPERATURE = "47e9ef31-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_OFFSET = "47e9ef32-47e9-11e4-8939-164230d1df67";

    /**
     * These three are out of sequence: ef41, ef3f and ef3e. Of them only PROGMATIC_PROFILE_INDEX
     * is part of profileUuids, where it comes first.
     */
    public static final String PROGMATIC_START_DATENTRANSFER = "47e9ef41-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_PROFILE_INDEX = "47e9ef3f-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_NUMBER_OF_PROFILES = "47e9ef3e-47e9-11e4-8939-164230d1df67";
    /**
     * progtime
     */
    public static final String PROGTIME_SpecialService = "ef50";
    /**
     * Progtime digits run from ef51 to ef62, all at or above ef50, so they map to PROGTIME_BLUE.
     * The flags group ef59 comes right after the seven weekday groups ef52 to ef58.
     */
    public static final String PROGTIME_FLAGS = "47e9ef59-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_TIME = "47e9ef51-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_RESULT = "47e9ef60-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_PIN = "47e9ef62-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_START_DATENTRANSFER = "47e9ef61-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_MONDAY = "47e9ef52-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_TUESDAY = "47e9ef53-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_WEDNESDAY = "47e9ef54-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_THURSDAY = "47e9ef55-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_FRIDAY = "47e9ef56-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_SATURDAY = "47e9ef57-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_SUNDAY = "47e9ef58-47e9-11e4-8939-164230d1df67";
    /**
     * These are the type codes returned by getDeviceTypeFromChar. UNKNOWN is also its result for
     * null, empty or short input.
     */
    public static final int UNKNOWN = 0;
    public static final int COMET_BLUE = 1;
    public static final int PROGTIME_BLUE = 2;
    public static final int PROGMATIC_BLUE = 3;
    /**
     * cobl uuid
     */
    public final static String COBL = "47e9EE2D-47E9-11E4-8939-164230D1DF67";
    /**
     * Both use the Bluetooth SIG base UUID, with the 16-bit numbers 2a26 and 2a28 (Firmware and
     * Software Revision String). Only the first is matched by name in getDeviceTypeFromChar, but
     * 2a28 also sorts below ee50 and so yields COMET_BLUE as well.
     */
    public final static String COMET_READ_COBL_VER = "00002a26-0000-1000-8000-00805f9b34fb";
    public final static String COMET_READ_RFBL_VER = "00002a28-0000-1000-8000-00805f9b34fb";
    /**
     * progmatic profile characteristic uuids
     */
    public static String[] profileUuids = {PROGMATIC_PROFILE_INDEX,PROGMATIC_TIME,PROGMATIC_SWITCH_POINT_MONDAY,
            PROGMATIC_SWITCH_POINT_TUESDAY,PROGMATIC_SWITCH_POINT_WEDNESDAY,PROGMATIC_SWITCH_POINT_THURSDAY,
            PROGMATIC_SWITCH_POINT_FRIDAY,PROGMATIC_SWITCH_POINT_SATURDAY,PROGMATIC_SWITCH_POINT_SUNDAY,
            PROGMATIC_HOLIDAY_1,PROGMATIC_HOLIDAY_2,PROGMATIC_HOLIDAY_3,
            PROGMATIC_HOLIDAY_4,PROGMATIC_HOLIDAY_5,PROGMATIC_HOLIDAY_6,
            PROGMATIC_FLAGS,PROGMATIC_SAVE_TEMPERATURE,PROGMATIC_HEAT_TEMPERATURE,
            PROGMATIC_OFFSET};

    /**
     * get device type by its COBL characteristic uuid
     *
     * @param uuid uuid of BluetoothGattCharacteristic
     * @return one of UNKNOWN,COMET_BLUE,PROGTIME_BLUE,PROGMATIC_BLUE
     */
    public static int getDeviceTypeFromChar(String uuid) {
        // Starts as UNKNOWN and stays so unless the input passes the checks below.
        int result = UNKNOWN;
        // Null, empty, or fewer than 20 characters, such as the service numbers 180a or ef50,
        // gives UNKNOWN. The length check also keeps substring(4, 8) in range.
        if (!TextUtils.isEmpty(uuid) && uuid.length() >= 20) {
            // Characters 4 to 7 hold the family digits, and lower-casing makes COBL's EE2D compare
            // like ee2d. String compareTo on four lower-case hex digits orders them as numbers,
            // since 0-9 sort before a-f in ASCII.
            String coblUuid = uuid.substring(4, 8).toLowerCase();
            // The whole lower-cased string is first checked against COMET_READ_COBL_VER. Its
            // digits 2a26 would also fall below ee50.
            if (TextUtils.equals(uuid.toLowerCase(), COMET_READ_COBL_VER))
                result = COMET_BLUE;
            else {
                // Worked cases: ee2b is below ee50, giving COMET_BLUE; ef10 is at least ee50 and
                // below ef50, giving PROGMATIC_BLUE; ef51 is at least ef50, giving PROGTIME_BLUE.
                // Any other string of 20 or more characters, even one from an unrelated service,
                // lands in one of the three families and never gets UNKNOWN.
                if (coblUuid.compareTo("ee50") >= 0)
                    if (coblUuid.compareTo("ef50") < 0)
                        result = PROGMATIC_BLUE;
                    else
                        result = PROGTIME_BLUE;
                else
                    result = COMET_BLUE;
            }
        }
        return result;
    }
}
