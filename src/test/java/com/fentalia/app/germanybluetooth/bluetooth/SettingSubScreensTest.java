/*
 * Robolectric tests for the screens opened from rows of the room's settings: temperatures,
 * open-window protection and holidays. open walks the path the app takes, room then settings then
 * row, and gives the new screen time to read the thermostat. Wheel dialogs and the date popup are
 * driven through the latest dialog or popup Robolectric saw, and the last write to a
 * characteristic is compared byte for byte. Temperatures appear on the wire as half degrees.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.RoomFixture;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The temperature, open-window and holiday screens reached from the room's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingSubScreensTest {
    private Thermostat comet;
    private ActivityController<RoomDevicesActivity> room;
    private ActivityController<SettingActivity> settings;
    /**
     * Holds whichever sub-screen a test opened, so tearDown can finish it whatever its type.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        Thermostat.phoneReady();
        comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
    }

    @After
    public void tearDown() {
        // Finishes the topmost screen first, then the settings, then the room.
        RoomFixture.finish(screen, settings, room);
    }

    /** Opens the room, its settings, then the settings row with the given id, and lets it read. */
    private <T extends Activity> T open(Class<T> type, int rowId) {
        room = RoomFixture.openRoom("Kitchen", comet);
        settings = SettingActivityTest.openSettings(room, comet);
        settings.get().findViewById(rowId).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        // Fails early if the row starts a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Same pause, build, stop order that SettingActivityTest.openSettings uses for the room.
        settings.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        settings.stop();
        // 500 ms lets the sub-screen's reads come back before the test looks at its text.
        TestLoop.run(500);
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Turns a wheel of the open wheel dialog to the item and commits. */
    private static void pickOnWheel(int wheelId, int item) {
        // Always the most recent dialog, so each click that opens a wheel must come just before
        // this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
        dialog.findViewById(R.id.air_btn_commit).performClick();
    }

    /** Picks a date on the date popup: year, month and day as the wheels show them. */
    private static void pickDate(int year, int month, int day) {
        // The wheels count from item 0: the year wheel starts at 2000, and the month and day
        // wheels start at 1.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.wheelView01)).setCurrentItem(year - 2000);
        ((WheelView) popup.findViewById(R.id.wheelView02)).setCurrentItem(month - 1);
        ((WheelView) popup.findViewById(R.id.wheelView03)).setCurrentItem(day - 1);
        popup.findViewById(R.id.room1_confirm).performClick();
    }

    private static byte[] last(List<byte[]> writes) {
        // Earlier writes to the same characteristic may exist, so only the newest is compared.
        return writes.get(writes.size() - 1);
    }

    @Test
    public void temperatureScreenShowsAndWritesEcoComfortAndOffset() {
        SettingTemperature a = open(SettingTemperature.class, R.id.heating_temperature);
        int before = comet.writes.size();
        // Shown from the thermostat's ee2b: 0x22 (34 half degrees) is 17.0 and 0x2A (42) is 21.0.
        assertEquals("17.0°C", text(a, R.id.lower_temperature_tv));
        assertEquals("21.0°C", text(a, R.id.heat_temperature_tv));
        assertEquals("0.0°C", text(a, R.id.offset_temperature_tv));

        // Item 0 is "off"; item 1 + 2 * (t - 8) is t °C.
        a.findViewById(R.id.temperature_lower_rl).performClick();
        // Item 17 is 8 + 16 / 2 = 16.0 °C.
        pickOnWheel(R.id.wheelView, 17);
        a.findViewById(R.id.temperature_heat_rl).performClick();
        // Item 30 is 8 + 29 / 2 = 22.5 °C.
        pickOnWheel(R.id.wheelView, 30);
        // Offsets run from -5.0 °C in half degrees.
        a.findViewById(R.id.temperature_offset_rl).performClick();
        // Item 7 is -5.0 + 7 × 0.5 = -1.5 °C.
        pickOnWheel(R.id.wheelView, 7);
        assertEquals("16.0°C", text(a, R.id.lower_temperature_tv));
        assertEquals("22.5°C", text(a, R.id.heat_temperature_tv));
        assertEquals("-1.5°C", text(a, R.id.offset_temperature_tv));
        SettingActivityTest.waitForWrites(comet, before + 1);
        // Every change goes into one ee2b value. 0x20 is 32 half degrees (16.0), 0x2D is 45 (22.5)
        // and 0xFD is -3 (-1.5); the first two bytes and the last two are left as read.
        assertArrayEquals(new byte[]{0x2A, 0x2B, 0x20, 0x2D, (byte) 0xFD, 8, 30}, last(comet.written("ee2b")));
    }

    @Test
    public void offsetOutsideTenHalfDegreesShowsInvalid() {
        // 0xF5 is -11 half degrees, -5.5 °C, one step past the ±10 half-degree range the screen
        // accepts.
        comet.set("ee2b", new byte[]{0x2A, 0x2B, 0x22, 0x2A, (byte) 0xF5, 8, 30});
        SettingTemperature a = open(SettingTemperature.class, R.id.heating_temperature);
        assertEquals(a.getString(R.string.NAL_invalid), text(a, R.id.offset_temperature_tv));
    }

    @Test
    public void openWindowScreenShowsAndWritesThresholdAndTimer() {
        ProtectWindowActivity a = open(ProtectWindowActivity.class, R.id.open_protect);
        int before = comet.writes.size();
        // Read from the thermostat's default ee2b, whose last byte is 30.
        assertEquals(a.getString(R.string.middle), text(a, R.id.threshold_temperature_tv));
        assertEquals("30", text(a, R.id.time_temperature_tv));

        // Low, middle, high; then 10 to 60 minutes.
        a.findViewById(R.id.threshold_temperature_rl).performClick();
        // Item 0 is the first threshold, low.
        pickOnWheel(R.id.wheelView, 0);
        a.findViewById(R.id.time_temperature_rl).performClick();
        // Item 5 of 10 to 60 minutes in ten-minute steps is 60.
        pickOnWheel(R.id.wheelView, 5);
        assertEquals(a.getString(R.string.low), text(a, R.id.threshold_temperature_tv));
        SettingActivityTest.waitForWrites(comet, before + 1);
        // The temperatures 0x22 and 0x2A and the zero offset stay as read. Only the threshold byte
        // and the timer, now 60, change.
        assertArrayEquals(new byte[]{0x2A, 0x2B, 0x22, 0x2A, 0, 12, 60}, last(comet.written("ee2b")));
    }

    private View holidayRow(HolidayActivity a) {
        ListView list = a.findViewById(R.id.prog_lv);
        // Populates the list's child views; the single holiday period is row 0.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    @Test
    public void holidayScreenWritesStartEndAndTemperature() {
        HolidayActivity a = open(HolidayActivity.class, R.id.settings_holiday);
        int before = comet.writes.size();
        View row = holidayRow(a);
        row.findViewById(R.id.starting_time1_rl).performClick();
        // Item 7 of the hour wheel is 07:00 on the start date.
        pickDate(2024, 5, 11);
        // Selects the hour 07 on the start date's hour wheel.
        pickOnWheel(R.id.wheelView1, 7);
        row.findViewById(R.id.end_time1_rl).performClick();
        pickDate(2024, 5, 20);
        pickOnWheel(R.id.wheelView1, 18);
        // 20.0 °C is item 1 + 2 * (20 - 8).
        row.findViewById(R.id.temperature1_rl).performClick();
        // Item 25 maps to 20.0 °C by the rule above.
        pickOnWheel(R.id.wheelView, 25);

        assertEquals("2024.05.11", text(row, R.id.prog_starting_date_tv));
        assertEquals("18:00", text(row, R.id.prog_end_hour_tv));
        assertEquals("20.0°C", text(row, R.id.temperature));
        SettingActivityTest.waitForWrites(comet, before + 1);
        // Hour, day, month and two-digit year for the start (7, 11 May, 24), then the same for the
        // end (18, 20 May, 24), then 0x28 = 40 half degrees, 20.0 °C.
        assertArrayEquals(new byte[]{7, 11, 5, 24, 18, 20, 5, 24, 0x28}, last(comet.written("ee20")));
    }

    @Test
    public void holidayReadFromTheThermostatKeepsItsYears() {
        // Start 10:00 on day 3 of month 4 of year 0x1B = 27; end 18:00 on day 12 of month 4, year
        // 27; 0x24 is 36 half degrees, 18.0 °C.
        comet.set("ee20", new byte[]{0x0A, 0x03, 0x04, 0x1B, 0x12, 0x0C, 0x04, 0x1B, 0x24});
        HolidayActivity a = open(HolidayActivity.class, R.id.settings_holiday);
        int before = comet.writes.size();
        View row = holidayRow(a);
        // The year 27 is shown as 2027, not replaced by the current year.
        assertEquals("2027.04.03", text(row, R.id.prog_starting_date_tv));
        assertEquals("2027.04.12", text(row, R.id.prog_end_date_tv));

        row.findViewById(R.id.temperature1_rl).performClick();
        pickOnWheel(R.id.wheelView, 25);
        SettingActivityTest.waitForWrites(comet, before + 1);
        // Only the last byte changes, to 0x28 for 20.0 °C; the dates keep year 27.
        assertArrayEquals(new byte[]{0x0A, 0x03, 0x04, 0x1B, 0x12, 0x0C, 0x04, 0x1B, 0x28}, last(comet.written("ee20")));
    }

    @Test
    public void holidayStartAfterTheEndPushesTheEndAndAnEarlierEndIsRefused() {
        HolidayActivity a = open(HolidayActivity.class, R.id.settings_holiday);
        int before = comet.writes.size();
        View row = holidayRow(a);
        // The thermostat's end is this year's 1 January; a later start moves the end an hour on.
        row.findViewById(R.id.starting_time1_rl).performClick();
        // A start in 2099 is after the end read from the thermostat.
        pickDate(2099, 5, 11);
        pickOnWheel(R.id.wheelView1, 7);
        // The end moves to the start date, one hour after the 07:00 start.
        assertEquals("2099.05.11", text(row, R.id.prog_end_date_tv));
        assertEquals("08:00", text(row, R.id.prog_end_hour_tv));

        row.findViewById(R.id.end_time1_rl).performClick();
        pickDate(2099, 5, 10);
        // An end a day before the start is rejected with a toast and leaves the shown end
        // untouched.
        assertEquals(a.getString(R.string.end_time_should_not_early_than_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals("2099.05.11", text(row, R.id.prog_end_date_tv));
        SettingActivityTest.waitForWrites(comet, before + 1);
        // Both dates carry year 99. The end hour 8 comes from the push, and the temperature stays
        // at 0x28.
        assertArrayEquals(new byte[]{7, 11, 5, 99, 8, 11, 5, 99, 0x28}, last(comet.written("ee20")));
    }
}
