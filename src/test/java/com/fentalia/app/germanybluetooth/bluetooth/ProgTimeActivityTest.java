/*
 * Checks the Progtime program screen against simulated thermostats. It covers reading flags and
 * day schedules, writing changes back, keeping each end time after its start, copying a program to
 * the room's other thermostats, closing the screen and the room, and refusing a thermostat that
 * rejected its PIN. RoomFixture opens the room screen, and openProgram clicks a row's clock and
 * waits until every program value the room holds has been replaced. awaitTransferAfter waits until
 * the chosen characteristics were written and followed by a one-byte ef61 write, after which the
 * stored bytes are compared. tearDown hands both controllers to RoomFixture.finish.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.view.KeyEvent;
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
import com.fentalia.app.germanybluetooth.bean.ProgtimeChars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Progtime program screen, reached as the app reaches it: the clock icon of a Progtime row on
 * the room screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgTimeActivityTest {
    private static final String ROOM = "Kitchen";
    /**
     * Sixteen-byte value given to ef52 to ef56 by the tests; programsOneThermostat expects it
     * written back with only its first byte replaced.
     */
    private static final byte[] WEEKDAYS = {0, 6, 30, 8, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0};

    private ActivityController<RoomDevicesActivity> room;
    /**
     * Both controllers are kept for tearDown; screen stays null in a test that never opens the
     * program.
     */
    private ActivityController<ProgTimeActivity> screen;

    @Before
    public void setUp() {
        Thermostat.phoneReady();
    }

    @After
    public void tearDown() {
        RoomFixture.finish(screen, room);
    }

    /**
     * Clicks the clock of the room's first Progtime row, opens the screen it starts and lets time
     * pass, at most 5 s, until the screen has read ef59 and ef52..ef58 (each read gives the room a
     * new value object).
     */
    private ProgTimeActivity openProgram() {
        // The room's value object is taken before the click, so the loop below can compare the
        // values it held then with the ones present later.
        ProgtimeChars values = MyApplication.instance.mCurrentRoom.progtimeValues;
        List<Object> before = read(values);
        clickClock();
        screen = Robolectric.buildActivity(ProgTimeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The loop ends only when no value from before equals any current value; a field that is
        // still null in both lists also counts as shared, so every field must have been set. 50
        // rounds of 100 ms cap the wait at 5 s.
        for (int i = 0; i < 50 && !Collections.disjoint(before, read(values)); i++) {
            TestLoop.run(100);
        }
        assertTrue(Collections.disjoint(before, read(values)));
        return screen.get();
    }

    private static List<Object> read(ProgtimeChars v) {
        return Arrays.<Object>asList(v.flags, v.mondayOrWorkingDay, v.tuesday, v.wednesday, v.thursday,
                v.friday, v.saturdayOrWeekend, v.sunday);
    }

    private void clickClock() {
        ListView list = room.get().findViewById(R.id.device_detial_lv);
        // Lays out the adapter's rows so getChildAt can reach the first row and its clock.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.time1).performClick();
    }

    private static boolean checked(ProgTimeActivity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    /** The index of the thermostat's last write to shortId, or -1. */
    private static int lastIndexOf(Thermostat t, String shortId) {
        // Keeps overwriting the index on every match, so the last write to the characteristic
        // wins.
        int last = -1;
        for (int i = 0; i < t.writes.size(); i++) {
            if (t.writes.get(i).uuid.equals(Thermostat.uuid(shortId))) {
                last = i;
            }
        }
        return last;
    }

    /** The thermostat's writes to shortIds have been made and a one-byte ef61 came after them. */
    private static boolean transferStartedAfter(Thermostat t, String... shortIds) {
        int transfer = lastIndexOf(t, "ef61");
        for (String shortId : shortIds) {
            int written = lastIndexOf(t, shortId);
            // A characteristic never written fails, and so does one written after the last ef61;
            // with no ef61 at all, transfer is -1 and any written index is greater.
            if (written < 0 || transfer < written) {
                return false;
            }
        }
        // Only the last ef61 write is checked for being one byte long.
        return t.writes.get(transfer).value.length == 1;
    }

    /** Lets time pass, at most 5 s, until transferStartedAfter holds, and asserts it. */
    private static void awaitTransferAfter(Thermostat t, String... shortIds) {
        for (int i = 0; i < 50 && !transferStartedAfter(t, shortIds); i++) {
            TestLoop.run(100);
        }
        assertTrue(t.device.getAddress() + " ef61 after the writes", transferStartedAfter(t, shortIds));
    }

    @Test
    public void programsOneThermostat() {
        Thermostat t = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 1234);
        // day 2 to 6 gives the characteristics ef52 to ef56.
        for (int day = 2; day <= 6; day++) {
            t.set("ef5" + day, WEEKDAYS);
        }
        room = RoomFixture.openRoom(ROOM, t);
        ProgTimeActivity a = openProgram();

        // Read: auto mode, so "on" cannot be set; workdays 06:00-08:30, weekend 07:00-22:00
        assertFalse(checked(a, R.id.toggle_manual_progtime));
        assertFalse(a.findViewById(R.id.toggle_device_on).isClickable());
        assertFalse(checked(a, R.id.toggle_child_lock_progtime));
        assertFalse(checked(a, R.id.toggle_individual_progtime));
        ListView list = a.findViewById(R.id.progtime_lv);
        shadowOf(list).populateItems();
        // The read program gives two rows: workdays first, then the weekend.
        assertEquals(2, list.getChildCount());
        View workdays = list.getChildAt(0);
        assertEquals("06:00", ((TextView) workdays.findViewById(R.id.start_time1_tv)).getText().toString());
        assertEquals("08:30", ((TextView) workdays.findViewById(R.id.end_time1_tv)).getText().toString());
        assertEquals("22:00", ((TextView) list.getChildAt(1).findViewById(R.id.end_time1_tv)).getText().toString());

        // Flags: manual + on + lock
        a.findViewById(R.id.toggle_manual_progtime).performClick();
        a.findViewById(R.id.toggle_device_on).performClick();
        a.findViewById(R.id.toggle_child_lock_progtime).performClick();
        // The three flag toggles must end in an ef59 write followed by a transfer, leaving 0x0D
        // stored.
        awaitTransferAfter(t, "ef59");
        assertArrayEquals(new byte[]{0x0D}, t.get("ef59"));

        // One step of the workday start, by key as by finger: 06:00 -> 06:10 on every workday
        SeekBar start = workdays.findViewById(R.id.seekbar_start1);
        // With an increment of 1, one DPAD_RIGHT press moves the start by exactly one step.
        start.setKeyProgressIncrement(1);
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("06:10", ((TextView) workdays.findViewById(R.id.start_time1_tv)).getText().toString());
        // The one slider step is written to every workday characteristic, ef52 to ef56, before the
        // transfer.
        awaitTransferAfter(t, "ef52", "ef53", "ef54", "ef55", "ef56");
        byte[] moved = WEEKDAYS.clone();
        moved[0] = 10;
        // ef52's last write and ef56's stored value must both equal WEEKDAYS with only its first
        // byte replaced.
        List<byte[]> monday = t.written("ef52");
        assertArrayEquals(moved, monday.get(monday.size() - 1));
        assertArrayEquals(moved, t.get("ef56"));
    }

    /**
     * Holds a minus or plus button until the time shows a step, at most 2 s, and lets go before the
     * next step 300 ms later. A step that must not happen gets every repeat of the 2 s.
     */
    private static void press(View button, TextView time) {
        String before = time.getText().toString();
        // ACTION_DOWN at event time 0; the wait uses the wall clock, so it can last up to 2 s of
        // real time, running 20 ms of TestLoop per round.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + 2000;
        while (before.equals(time.getText().toString()) && System.currentTimeMillis() < end) {
            TestLoop.run(20);
        }
        // Lets go as soon as the text changed, so a held button makes one step rather than
        // repeats.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        TestLoop.run(20);
    }

    @Test
    public void theButtonsKeepEachEndAfterItsStart() {
        Thermostat t = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 1234);
        // The weekend starts and ends at the same time, so the end has no room to go below the
        // start.
        byte[] weekend = {0, 7, 0, 7, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0};
        t.set("ef57", weekend);
        t.set("ef58", weekend);
        room = RoomFixture.openRoom(ROOM, t);
        ListView list = openProgram().findViewById(R.id.progtime_lv);
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);

        // The weekend 07:00-07:00: the end cannot go below the start; a later start pushes the end
        press(row.findViewById(R.id.btn_sub_end1), (TextView) row.findViewById(R.id.end_time1_tv));
        assertEquals("07:00", ((TextView) row.findViewById(R.id.end_time1_tv)).getText().toString());
        press(row.findViewById(R.id.btn_add_start1), (TextView) row.findViewById(R.id.start_time1_tv));
        assertEquals("07:10", ((TextView) row.findViewById(R.id.start_time1_tv)).getText().toString());
        assertEquals("07:20", ((TextView) row.findViewById(R.id.end_time1_tv)).getText().toString());
        awaitTransferAfter(t, "ef57", "ef58");
        weekend[0] = 10;
        weekend[2] = 20;
        assertArrayEquals(weekend, t.get("ef57"));
        assertArrayEquals(weekend, t.get("ef58"));
        // A single write to ef57 is expected for the whole sequence of presses.
        assertEquals(1, t.written("ef57").size());
    }

    @Test
    public void copiesTheProgramToTheRoomsOtherThermostats() {
        Thermostat first = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 1234);
        Thermostat other = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:03", 1234);
        first.set("ef59", new byte[]{0x05});
        for (int day = 2; day <= 6; day++) {
            first.set("ef5" + day, WEEKDAYS);
        }
        room = RoomFixture.openRoom(ROOM, first, other);
        ProgTimeActivity a = openProgram();
        // ef61 writes the second thermostat had before the copy are counted, so exactly one more
        // transfer is expected from the synchronism button.
        int transfers = other.written("ef61").size();
        a.findViewById(R.id.synchronism_btn).performClick();
        awaitTransferAfter(other, "ef52", "ef53", "ef54", "ef55", "ef56", "ef57", "ef58", "ef59");
        TestLoop.run(300);

        // 0x52 to 0x59 become "ef52" to "ef59" through toHexString; each must match first's value
        // and have been written to the other thermostat exactly once.
        for (int id = 0x52; id <= 0x59; id++) {
            String shortId = "ef" + Integer.toHexString(id);
            assertArrayEquals(shortId, first.get(shortId), other.get(shortId));
            assertEquals(shortId, 1, other.written(shortId).size());
        }
        assertArrayEquals(new byte[]{0x05}, other.get("ef59"));
        assertEquals(transfers + 1, other.written("ef61").size());
    }

    @Test
    public void finishClosesTheScreenAndTheRoom() {
        Thermostat t = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 1234);
        room = RoomFixture.openRoom(ROOM, t);
        // The gatt is taken before the program opens, so the close can be checked after both
        // screens are destroyed.
        BluetoothGatt gatt = RoomFixture.bean(t).gatt;
        ProgTimeActivity a = openProgram();

        // The right action-bar text finishes both the program screen and the room screen; after
        // both are destroyed the gatt is closed and the application has no current room.
        a.findViewById(R.id.action_bar_right_tv).performClick();
        TestLoop.run(100);
        assertTrue(a.isFinishing());
        assertTrue(room.get().isFinishing());
        screen.pause().stop().destroy();
        room.pause().stop().destroy();
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(MyApplication.instance.mCurrentRoom);
    }

    @Test
    public void theClockOfAThermostatNotAuthenticatedOpensNothing() {
        // The PIN stored with the room is no longer the thermostat's: it refuses it
        Thermostat t = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 1234);
        RoomFixture.store(ROOM, t);
        // The PIN changes after the room was stored, so the PIN kept with the room no longer
        // matches when the room screen connects.
        t.pin = 5678;
        room = RoomFixture.start(ROOM);
        TestLoop.run(1000);
        // After a second of connecting, the bean's successSetPin holds 2, the value the test
        // expects after the PIN was refused.
        assertEquals(2, RoomFixture.bean(t).successSetPin);

        // Clicking the clock of that row shows device_is_not_online and starts no program screen.
        clickClock();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_is_not_online),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
