/*
 * Robolectric tests for the room's settings screen, driven against a simulated Comet thermostat.
 * Each test opens the room, then its settings through the shared openSettings helper. That helper
 * blocks until the schedule and flags the screen reads match what the thermostat holds. Tests then
 * drag seek bars, press buttons or toggles, and count and inspect the bytes the thermostat
 * receives. waitForWrites and openSettings are static so SettingSubScreensTest can open the same
 * screens the same way.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.RoomFixture;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.bean.CometChars;
import com.fentalia.app.germanybluetooth.bean.chars.CometSwitchPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Fills every switch-point slot that holds no time in the expected eight-byte day values.
     */
    private static final byte OFF = (byte) 0xFF;
    private Thermostat comet;
    private ActivityController<RoomDevicesActivity> room;
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() {
        // Runs before inRange, so the simulated thermostat comes up on a phone that is already
        // prepared.
        Thermostat.phoneReady();
        comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
    }

    @After
    public void tearDown() {
        // Finishes the settings screen before the room it was opened from.
        RoomFixture.finish(settings, room);
    }

    /** The room screen's settings icon starts the settings screen, which reads the thermostat. */
    static ActivityController<SettingActivity> openSettings(ActivityController<RoomDevicesActivity> room,
                                                            Thermostat comet) {
        room.get().findViewById(R.id.settings_iv).performClick();
        Intent intent = shadowOf(room.get()).getNextStartedActivity();
        // Pauses the room before the settings screen is built and stops it afterwards, the order
        // Android uses when one activity covers another.
        room.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        room.stop();
        // The eight reads take turns on the thermostat; wait until the room holds what it sent.
        long end = System.currentTimeMillis() + 10000;
        // Polls in 50 ms slices of TestLoop for at most 10 s. A screen that never finishes reading
        // fails here instead of in a later assertion.
        while (!holdsScheduleAndFlagsOf(comet)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the settings screen did not read the schedule and flags");
            }
            TestLoop.run(50);
        }
        return settings;
    }

    /**
     * The settings are only ready when all seven days match the thermostat byte for byte and the
     * flags have been read. A partial read therefore keeps openSettings waiting.
     */
    private static boolean holdsScheduleAndFlagsOf(Thermostat comet) {
        CometChars v = MyApplication.instance.mCurrentRoom.cometValues;
        CometSwitchPoint[] days = {v.mondayOrWorkingDay, v.tuesday, v.wednesday, v.thursday, v.friday,
                v.saturdayOrWeekend, v.sunday};
        for (int day = 0; day < 7; day++) {
            // Index 0 is Monday or the working day and index 6 is Sunday, matching characteristics
            // ee10 to ee16.
            if (!Arrays.equals(comet.get("ee1" + day), days[day].getBytes())) {
                return false;
            }
        }
        // Only presence is checked for the flags, not their contents.
        return v.flags.getBytes() != null;
    }

    /** Lets time pass until the thermostat has taken this many writes in all. */
    static void waitForWrites(Thermostat comet, int count) {
        // count is a total that includes writes made before the action, so callers pass before
        // plus the expected number. A timeout does not fail here; the caller's assertions report
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (comet.writes.size() < count && System.currentTimeMillis() < end) {
            TestLoop.run(50);
        }
    }

    private SettingActivity openSettings() {
        room = RoomFixture.openRoom("Kitchen", comet);
        settings = openSettings(room, comet);
        return settings.get();
    }

    private View row(int position) {
        ListView list = settings.get().findViewById(R.id.week_lv);
        // The ListView has no child views until the shadow populates them, so getChildAt would
        // return null without this.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Moves the bar as a finger does: the progress changes and the listener hears it from the user. */
    private static void drag(View row, int id, int progress) {
        SeekBar bar = row.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone is not treated as a drag. The listener is called directly with
        // fromUser true so the screen reacts as to a finger.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1,1) with no meta state; only the action matters to the plus
        // button.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void dragOnTheWorkingDayWritesMondayToFridayAfterTheDebounce() {
        SettingActivity a = openSettings();
        View monday = row(0);
        // Two rows (working day and weekend) because the individual-days toggle is off.
        assertEquals(2, ((ListView) a.findViewById(R.id.week_lv)).getCount());
        assertEquals("07:00", text(monday, R.id.start_time1_tv));
        assertEquals("21:00", text(monday, R.id.end_time1_tv));
        assertFalse(((ToggleButton) a.findViewById(R.id.toggle_individual)).isChecked());
        assertFalse(((ToggleButton) a.findViewById(R.id.toggle_heating)).isChecked());

        int before = comet.writes.size();
        // Progress 49 is step 48, 08:00.
        drag(monday, R.id.seekbar_start1, 49);
        assertEquals("08:00", text(monday, R.id.start_time1_tv));
        // 300 ms after the drag nothing has been written yet: the change waits out the debounce.
        TestLoop.run(300);
        assertEquals(before, comet.writes.size());
        waitForWrites(comet, before + 5);
        // Another 300 ms with no new write shows the drag causes exactly five writes and no
        // repeats.
        TestLoop.run(300);
        assertEquals(before + 5, comet.writes.size());
        for (String day : new String[]{"ee10", "ee11", "ee12", "ee13", "ee14"}) {
            // 0x30 is 48 and 48 ten-minute steps is 08:00. 0x7E is 126, which keeps the 21:00 end.
            assertArrayEquals(day, new byte[]{0x30, 0x7E, OFF, OFF, OFF, OFF, OFF, OFF}, comet.written(day).get(0));
        }
    }

    @Test
    public void endDraggedBelowItsStartSnapsBackToTheStart() {
        openSettings();
        View monday = row(0);
        int before = comet.writes.size();
        // Progress 10 lies before the 07:00 start, so the end may not stay there.
        drag(monday, R.id.seek_bar_end1, 10);
        // Progress 43 is step 42, which is 07:00, the same as the start.
        assertEquals(43, ((SeekBar) monday.findViewById(R.id.seek_bar_end1)).getProgress());
        assertEquals("07:00", text(monday, R.id.end_time1_tv));
        waitForWrites(comet, before + 5);
        // Start and end are both 0x2A, that is 42 steps or 07:00.
        assertArrayEquals(new byte[]{0x2A, 0x2A, OFF, OFF, OFF, OFF, OFF, OFF}, comet.written("ee10").get(0));
    }

    @Test
    public void plusOnTheWeekendRowStepsTheStartAndWritesSaturdayAndSunday() {
        openSettings();
        View weekend = row(1);
        View plus = weekend.findViewById(R.id.btn_add_start1);
        int before = comet.writes.size();
        // Held until the first step shows, then let go before the next one 300 ms later.
        touch(plus, MotionEvent.ACTION_DOWN);
        long end = System.currentTimeMillis() + 2000;
        // Waits at most 2 s for the first step, polling every 20 ms. The finger is released before
        // the repeat adds a second step.
        while ("07:00".equals(text(weekend, R.id.start_time1_tv)) && System.currentTimeMillis() < end) {
            TestLoop.run(20);
        }
        touch(plus, MotionEvent.ACTION_UP);
        // One step adds ten minutes: 07:00 becomes 07:10.
        assertEquals("07:10", text(weekend, R.id.start_time1_tv));
        waitForWrites(comet, before + 2);
        // 0x2B is 43 steps, 07:10. Only Saturday (ee15) and Sunday (ee16) are written, two writes
        // in all.
        byte[] expected = {0x2B, 0x7E, OFF, OFF, OFF, OFF, OFF, OFF};
        assertArrayEquals(expected, comet.written("ee15").get(0));
        assertArrayEquals(expected, comet.written("ee16").get(0));
    }

    @Test
    public void fourPeriodsToggleRewritesEveryDay() {
        SettingActivity a = openSettings();
        int before = comet.writes.size();
        // Switching to four periods shows the day_time_ll section and rewrites all seven days.
        a.findViewById(R.id.toggle_heating).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.day_time_ll).getVisibility());
        waitForWrites(comet, before + 7);
        for (int day = 0; day < 7; day++) {
            // The last four bytes change from OFF to 0, while the start, the end and the two slots
            // after them keep their values.
            assertArrayEquals("ee1" + day, new byte[]{0x2A, 0x7E, OFF, OFF, 0, 0, 0, 0}, comet.written("ee1" + day).get(0));
        }
    }

    @Test
    public void finishClosesTheSettingsAndTheRoom() {
        SettingActivity a = openSettings();
        BluetoothGatt gatt = RoomFixture.bean(comet).gatt;
        // The action bar's right text closes the settings screen and also finishes the room behind
        // it.
        a.findViewById(R.id.action_bar_right_tv).performClick();
        TestLoop.run(100);
        assertTrue(a.isFinishing());
        assertTrue(room.get().isFinishing());
        // Destroying both screens is what releases the thermostat's GATT link and clears the
        // current room.
        settings.pause().stop().destroy();
        room.destroy();
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(MyApplication.instance.mCurrentRoom);
    }

    @Test
    public void childLockTogglesBitSevenAndKeepsTheOtherBits() {
        // 0x85 has bit 7 set, which the screen shows as the child lock being on; 0x10 and 0x20
        // must come back unchanged.
        comet.set("ee2a", new byte[]{(byte) 0x85, 0x10, 0x20});
        SettingActivity a = openSettings();
        ToggleButton lock = a.findViewById(R.id.toggle_child_lock);
        assertTrue(lock.isChecked());

        int before = comet.writes.size();
        lock.performClick();
        waitForWrites(comet, before + 1);
        // The first click clears only bit 7: 0x85 becomes 0x05.
        assertArrayEquals(new byte[]{0x05, 0x10, 0x20}, comet.written("ee2a").get(0));
        lock.performClick();
        waitForWrites(comet, before + 2);
        // The second click sets bit 7 again and is the second write to ee2a.
        assertArrayEquals(new byte[]{(byte) 0x85, 0x10, 0x20}, comet.written("ee2a").get(1));
    }
}
