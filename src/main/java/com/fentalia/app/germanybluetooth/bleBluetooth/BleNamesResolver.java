/*
 * Maps a GATT characteristic's UUID to a readable label for three device families: COMET, PROGTIME
 * and PROGMATIC. The public overload turns the characteristic's UUID into a lowercase string and
 * passes it to the private string overload, which looks it up in a single switch. Nothing is
 * stored between calls, so each result depends only on the UUID given.
 */
package com.fentalia.app.germanybluetooth.bleBluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;

/**
 * A static lookup only. Keep every case label lowercase, because lookups are made only after the
 * UUID string has been lowercased.
 */
public class BleNamesResolver {
	/**
	 * Returns null when ch is null, and otherwise either a label or the "unknown character"
	 * fallback, so callers must handle both. For example, a characteristic with UUID
	 * 47e9ee2b-47e9-11e4-8939-164230d1df67 yields "COMET_TEMPERATURE".
	 */
	public static String getName(BluetoothGattCharacteristic ch) {
		String retrunName = null;
		if (null != ch) {
			// Lowercasing keeps the string matching the all-lowercase case labels; the conversion
			// uses the device's default locale.
			retrunName = getName(ch.getUuid().toString().toLowerCase(Locale.getDefault()));
		}
		return retrunName;
	}


	/**
	 * Matches the full 36-character UUID string exactly, with no trimming or prefix matching, so
	 * any other form falls through to the fallback. A null argument would throw at the switch, but
	 * the public overload never passes one.
	 */
	private static String getName(String uuid) {
		// The fallback returned for any UUID that has no case below.
		String name = "unknown character";
		// Java rejects duplicate case labels at compile time, so each UUID maps to exactly one
		// name. COMET entries start with 47e9ee, while PROGTIME and PROGMATIC both start with
		// 47e9ef and differ only in the last two digits of the first group; all of them share the
		// remaining groups.
		switch (uuid) {
			/*
			 * 以下为COMET 部分
			 */
			case "47e9ee01-47e9-11e4-8939-164230d1df67":
				name = "COMET_TIME";
				break;
			case "47e9ee10-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_MONDAY";
				break;
			case "47e9ee11-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_TUESDAY";
				break;
			case "47e9ee12-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_WEDNESDAY";
				break;
			case "47e9ee13-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_THURSDAY";
				break;
			case "47e9ee14-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_FRIDAY";
				break;
			case "47e9ee15-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_SATURDAY";
				break;
			case "47e9ee16-47e9-11e4-8939-164230d1df67":
				name = "COMET_SWITCH_POINT_SUNDAY";
				break;
			case "47e9ee20-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_1";
				break;
			case "47e9ee21-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_2";
				break;
			case "47e9ee22-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_3";
				break;
			case "47e9ee23-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_4";
				break;
			case "47e9ee24-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_5";
				break;
			case "47e9ee25-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_6";
				break;
			case "47e9ee26-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_7";
				break;
			case "47e9ee27-47e9-11e4-8939-164230d1df67":
				name = "COMET_HOLIDAY_8";
				break;
			case "47e9ee2a-47e9-11e4-8939-164230d1df67":
				name = "COMET_FLAGS";
				break;
			case "47e9ee2b-47e9-11e4-8939-164230d1df67":
				name = "COMET_TEMPERATURE";
				break;
			case "47e9ee2c-47e9-11e4-8939-164230d1df67":
				name = "COMET_BATTERY";
				break;
			// These two entries use the "-0000-1000-8000-00805f9b34fb" suffix instead of the
			// shared one. A PROGTIME or PROGMATIC device exposing the same UUID would therefore
			// also get a COMET label here.
			case "00002a28-0000-1000-8000-00805f9b34fb":
				name = "COMET_READ_RFBL_VER";
				break;
			case "00002a26-0000-1000-8000-00805f9b34fb":
				name = "COMET_READ_COBL_VER";
				break;
			case "47e9ee2e-47e9-11e4-8939-164230d1df67":
				name = "COMET_LCD_TIMER";
				break;
			case "47e9ee30-47e9-11e4-8939-164230d1df67":
				name = "COMET_PIN";
				break;

			/*
			 * 下面是PROGTIME 部分
			 */
			case "47e9ef51-47e9-11e4-8939-164230d1df67":
				// PROGTIME uses first-group endings 51 to 62, so its codes never overlap the
				// PROGMATIC ones.
				name = "PROGTIME_TIME";
				break;
			case "47e9ef52-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_MONDAY";
				break;
			case "47e9ef53-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_TUESDAY";
				break;
			case "47e9ef54-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_WEDNESDAY";
				break;
			case "47e9ef55-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_THURSDAY";
				break;
			case "47e9ef56-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_FRIDAY";
				break;
			case "47e9ef57-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_SATURDAY";
				break;
			case "47e9ef58-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_SWITCH_POINT_SUNDAY";
				break;
			case "47e9ef59-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_FLAGS";
				break;
			case "47e9ef60-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_RESULT";
				break;
			case "47e9ef61-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_START_DATENTRANSFER";
				break;
			case "47e9ef62-47e9-11e4-8939-164230d1df67":
				name = "PROGTIME_PIN";
				break;

			/*
			 * 下面是PROGMATIC 部分
			 */
			case "47e9ef01-47e9-11e4-8939-164230d1df67":
				// PROGMATIC has six holiday entries against eight for COMET, and its first-group
				// endings skip values (08 to 10, 20, 30 to 32, 3e, 3f, 41). New entries must be
				// copied exactly rather than inferred from a sequence.
				name = "PROGMATIC_TIME";
				break;
			case "47e9ef02-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_MONDAY";
				break;
			case "47e9ef03-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_TUESDAY";
				break;
			case "47e9ef04-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_WEDNESDAY";
				break;
			case "47e9ef05-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_THURSDAY";
				break;
			case "47e9ef06-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_FRIDAY";
				break;
			case "47e9ef07-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_SATURDAY";
				break;
			case "47e9ef08-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SWITCH_POINT_SUNDAY";
				break;
			case "47e9ef10-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_1";
				break;
			case "47e9ef11-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_2";
				break;
			case "47e9ef12-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_3";
				break;
			case "47e9ef13-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_4";
				break;
			case "47e9ef14-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_5";
				break;
			case "47e9ef15-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HOLIDAY_6";
				break;
			case "47e9ef20-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_FLAGS";
				break;
			case "47e9ef30-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_SAVE_TEMPERATURE";
				break;
			case "47e9ef31-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_HEAT_TEMPERATURE";
				break;
			case "47e9ef32-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_OFFSET";
				break;
			case "47e9ef3e-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_NUMBER_OF_PROFILES";
				break;
			case "47e9ef3f-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_PROFILE_INDEX";
				break;
			case "47e9ef41-47e9-11e4-8939-164230d1df67":
				name = "PROGMATIC_START_DATENTRANSFER";
				break;

		}
		// This overload always returns a non-null label.
		return name;
	}



}
