/*
 * Drives the Progmatic profile screen end to end under Robolectric. Each test opens it from
 * MainActivity's row and works its buttons, dialogs and list as a user would, then checks three
 * things: the serialized ProgmaticChars files under the external files directory, the toasts, and
 * the writes each simulated Thermostat recorded. Every screen started through start is kept in
 * controllers so tearDown can destroy it. openRoom fills room and screen, so every helper that
 * touches the list needs openRoom to run first. Screens reached from the settings icon write into
 * every ticked profile's file, and find plus the transfer button send the ticked profiles over
 * GATT.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.ThermostatGattShadow;
import com.fentalia.app.germanybluetooth.adapter.ProgmaticHolidayAdapter;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.chars.Time;
import com.fentalia.app.germanybluetooth.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Progmatic room: profiles created, renamed and deleted as files, Progmatic thermostats found
 * and the selected profiles transferred to them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgmaticDevicesActivityTest {
    /**
     * Controllers of every screen start built, in the order they started; close removes the ones
     * it has already destroyed, so no screen is destroyed twice.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Application app;
    private ActivityController<ProgmaticDevicesActivity> room;
    private ProgmaticDevicesActivity screen;

    @Before
    public void setUp() {
        Thermostat.phoneReady();
        app = RuntimeEnvironment.getApplication();
        // The app's BleService binds.
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes the flag synchronously, before any screen is started, so it is in place
        // from the first read.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isOpen", true).commit();
    }

    @After
    public void tearDown() {
        // Walks backwards so a screen opened later, such as settings over the room, is destroyed
        // before the screen beneath it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs the activity up to resumed and visible; the TestLoop run afterwards lets the
        // work those callbacks queued go ahead before the test looks at the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        TestLoop.run(300);
        return controller;
    }

    /** MainActivity's Progmatic row opens the room; its stored profiles load. */
    private void openRoom() {
        MainActivity main = start(MainActivity.class, null).get();
        View row = main.findViewById(R.id.progmatic_room_rl);
        // The row must be shown before it is clicked; the click only records the intent, which is
        // then started with its own controller so the room's rows are loaded when openRoom
        // returns.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        room = start(ProgmaticDevicesActivity.class, shadowOf(app).getNextStartedActivity());
        screen = room.get();
    }

    private void addProfile(String name) {
        screen.findViewById(R.id.action_bar_right_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.findViewById(R.id.btn_commit).performClick();
        TestLoop.run(100);
    }

    private View row(int position) {
        ListView list = (ListView) screen.findViewById(R.id.progmatic_lv);
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; a position that is not laid out gives null, which the delete
        // test relies on.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.item_devices_tv)).getText().toString();
    }

    private int rowCount() {
        // Counts the adapter's items rather than laid-out children, so the count holds for rows
        // out of view too.
        return ((ListView) screen.findViewById(R.id.progmatic_lv)).getAdapter().getCount();
    }

    private void renameFirst(String name) {
        row(0).findViewById(R.id.modification_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hint_text)).setText(name);
        dialog.findViewById(R.id.btn_commit).performClick();
        TestLoop.run(100);
    }

    private void tick(int position) {
        // The checkbox toggles, so ticking a position twice clears it again; the settings test
        // depends on this.
        row(position).findViewById(R.id.cb).performClick();
    }

    /** The screen the last click started, run as the app runs it. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails at once if the click started a different screen, before a controller is built for
        // it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Back in the bar: the screen finishes and is destroyed. */
    private void close(ActivityController<? extends Activity> controller) {
        controller.get().findViewById(R.id.action_bar_left_iv).performClick();
        TestLoop.run(300);
        // Back must have finished the screen; it is then destroyed here and dropped from
        // controllers, and the short run afterwards comes before any check that reads profile
        // files.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        controllers.remove(controller);
        TestLoop.run(100);
    }

    /** Opens the wheel dialog behind a row, turns the wheel to an item and commits. */
    private static void pick(Activity activity, int rowId, int item) {
        activity.findViewById(rowId).performClick();
        commitWheels(ShadowDialog.getLatestDialog(), R.id.wheelView, item);
    }

    private static void commitWheels(Dialog dialog, int wheelId, int item) {
        ((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
        dialog.findViewById(R.id.air_btn_commit).performClick();
    }

    /** The holiday date popup: year, month and day wheels, then confirm. */
    private static void pickDate(ProgmaticHolidayAdapter adapter, int year, int month, int day) {
        // Wheel items are zero-based offsets: the year item is the year minus 2000, month and day
        // are one less, so 2030-6-10 becomes items 30, 5 and 9.
        View popup = adapter.popupWindowUtil.getContentView();
        ((WheelView) popup.findViewById(R.id.wheelView01)).setCurrentItem(year - 2000);
        ((WheelView) popup.findViewById(R.id.wheelView02)).setCurrentItem(month - 1);
        ((WheelView) popup.findViewById(R.id.wheelView03)).setCurrentItem(day - 1);
        popup.findViewById(R.id.room1_confirm).performClick();
    }

    /** A tap on a view at a fraction of its width, across the middle. */
    private static void tap(View view, float fraction) {
        // Down and up land on the same point 50 ms apart, halfway down the view; on the
        // working-day bar a fraction of 0.5 shows 12:00 in the settings test.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Profiles opened earlier and edited elsewhere, as the app stores them. */
    private static void store(String name, int heat) throws Exception {
        ProgmaticChars chars = new ProgmaticChars();
        // Only heating is set; every other field keeps what a new ProgmaticChars holds. The folder
        // may not exist yet, so mkdirs runs before the stream opens at the same path profile
        // gives.
        chars.heatingTmperature = (byte) heat;
        profile(name).getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(profile(name)));
        out.writeObject(chars);
        out.close();
    }

    /**
     * "Find" → confirm → the device list, which returns the thermostats picked there as
     * DeviceListActivity returns them; the room screen is stopped meanwhile.
     */
    private void find(Thermostat... picked) {
        screen.findViewById(R.id.progmatic_btn).performClick();
        // The find button asks a question first; only a confirm starts the device list for a
        // result.
        confirm();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(103, request.requestCode);
        assertEquals(screen.getString(R.string.progmatic_room), request.intent.getSerializableExtra("EXAR_DATA"));
        // Pause and stop put the room in the background while the device list would be showing.
        room.pause().stop();

        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        for (Thermostat t : picked) {
            devices.add(t.device);
        }
        // The result copies the request and adds the picked devices under the key named by the
        // screen's own string resource. It is delivered between restart and resume, the order
        // Android uses on return, and the 500 run lets the connections proceed.
        Intent result = new Intent(request.intent);
        result.putExtra(screen.getString(R.string.new_add_ble_devices), devices);
        room.restart();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        room.resume();
        TestLoop.run(500);
    }

    /** The confirm button of the app's question dialog; its answer is posted. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String buttonText() {
        return ((Button) screen.findViewById(R.id.progmatic_btn)).getText().toString();
    }

    private static File profile(String name) {
        // Profiles are stored one file per profile under progmaticProfiles, named after the
        // profile alone; store, read and the existence checks all use this path.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "progmaticProfiles/" + name);
    }

    private static ProgmaticChars read(String name) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(profile(name)));
        try {
            // Throws if the file holds no serialized ProgmaticChars; the finally closes the stream
            // either way.
            return (ProgmaticChars) in.readObject();
        } finally {
            in.close();
        }
    }

    @Test
    public void createProfileWritesItsFileWithDefaults() throws Exception {
        store("Kitchen", 40);
        // A stored profile that can't be read is written anew with the defaults.
        profile("Broken").getParentFile().mkdirs();
        FileOutputStream broken = new FileOutputStream(profile("Broken"));
        broken.write(new byte[]{1, 2, 3});
        broken.close();
        // Broken and Kitchen are on disk before the room opens, so the added Living becomes row 2.
        openRoom();
        addProfile("Living");

        ProgmaticChars stored = read("Living");
        // The values a new profile gets: heating 42, saving 32, offset 0, mode 2, child proof off;
        // Broken is checked for the same 42 at the end.
        assertEquals(42, stored.heatingTmperature);
        assertEquals(32, stored.savingTemperature);
        assertEquals(0, stored.offset);
        assertEquals(2, stored.mFlag.mode);
        assertFalse(stored.mFlag.childProof);
        assertEquals("Living", rowText(2));

        // A taken name adds no row and leaves the stored profile as it is.
        addProfile("Kitchen");
        assertEquals(screen.getString(R.string.room_already_exist), ShadowToast.getTextOfLatestToast());
        // Still three rows: Broken, Kitchen and Living.
        assertEquals(3, rowCount());
        assertEquals(40, read("Kitchen").heatingTmperature);
        assertEquals(42, read("Broken").heatingTmperature);
    }

    @Test
    public void thirtyProfilesRefuseAnother() {
        openRoom();
        for (int i = 0; i < 30; i++) {
            addProfile("P" + i);
        }
        // Cleared so the toast read next can only come from the 31st attempt, not from one of the
        // adds.
        ShadowToast.reset();
        // The add icon is tapped directly, not through addProfile, since no name dialog should
        // come up.
        screen.findViewById(R.id.action_bar_right_iv).performClick();

        assertEquals(screen.getString(R.string.profiles_over_30), ShadowToast.getTextOfLatestToast());
        assertEquals(30, rowCount());
        // The folder count shows no 31st file was written.
        assertEquals(30, profile("P0").getParentFile().list().length);
    }

    @Test
    public void renameMovesTheFileAndRefusesATakenName() throws Exception {
        openRoom();
        addProfile("Living");
        addProfile("Kitchen");

        // Row 0 is Living because added profiles follow in the order they were added; renaming it
        // to the taken Kitchen is refused and its file stays.
        renameFirst("Kitchen");
        assertEquals(screen.getString(R.string.room_already_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(profile("Living").exists());

        // A free name moves the file: Living's is gone, Bath carries the default heating 42, and
        // the row keeps position 0.
        renameFirst("Bath");
        assertFalse(profile("Living").exists());
        assertEquals(42, read("Bath").heatingTmperature);
        assertEquals("Bath", rowText(0));

        // The old name is free again.
        renameFirst("Living");
        assertEquals("Living", rowText(0));
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() {
        openRoom();
        addProfile("Living");

        row(0).findViewById(R.id.delete_ll).performClick();
        // Delete asks first; only the confirm removes the file and the row.
        confirm();
        TestLoop.run(100);

        assertFalse(profile("Living").exists());
        assertEquals(0, rowCount());
        assertNull(row(0));
    }

    @Test
    public void settingsEditEverySelectedProfileAndNoOther() throws Exception {
        openRoom();
        addProfile("Living");
        addProfile("Kitchen");
        screen.findViewById(R.id.progmatic_settings_iv).performClick();
        // With nothing ticked, the settings icon only toasts and starts no screen.
        assertEquals(screen.getString(R.string.no_profile_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        tick(0);
        tick(1);
        screen.findViewById(R.id.progmatic_settings_iv).performClick();
        ActivityController<ProgmaticSettingsActivity> settings = next(ProgmaticSettingsActivity.class);
        ProgmaticSettingsActivity s = settings.get();
        s.findViewById(R.id.progmatic_toggle_child_lock).performClick();
        s.findViewById(R.id.progmatic_toggle_heating).performClick();
        // Child 0 of the point list is the working day; tapping the middle of its first start bar
        // shows 12:00.
        View workday = ((ListView) s.findViewById(R.id.progmatic_point_lv)).getChildAt(0);
        tap(workday.findViewById(R.id.seekbar_start1), 0.5f);
        String shown = ((TextView) workday.findViewById(R.id.start_time1_tv)).getText().toString();
        assertEquals("12:00", shown);
        close(settings);

        for (String name : new String[]{"Living", "Kitchen"}) {
            ProgmaticChars stored = read(name);
            assertTrue(stored.mFlag.childProof);
            assertFalse(stored.weatherIs4PeriodsPerDay());
            // The stored start hour and minute, formatted as the screen shows them, must equal the
            // shown text, and Friday must equal the working day in both files.
            assertEquals(shown, String.format("%02d:%02d", stored.mondayOrWorkingDay.h1, stored.mondayOrWorkingDay.m1));
            assertTrue(stored.mondayOrWorkingDay.isEqualTo(stored.friday));
        }

        // Kitchen edited alone afterwards; Living, transferred alone, keeps its own working day.
        Thermostat t = Thermostat.inRange(Thermostat.PROGMATIC, "AA:BB:CC:DD:EE:21", 0);
        // Both rows are still ticked from before, so tick(0) clears Living and leaves Kitchen
        // selected alone for the quarter-width tap.
        tick(0);
        screen.findViewById(R.id.progmatic_settings_iv).performClick();
        settings = next(ProgmaticSettingsActivity.class);
        workday = ((ListView) settings.get().findViewById(R.id.progmatic_point_lv)).getChildAt(0);
        tap(workday.findViewById(R.id.seekbar_start1), 0.25f);
        close(settings);
        find(t);
        // tick(1) clears Kitchen and tick(0) ticks Living, so the transfer carries Living alone;
        // its working day, not Kitchen's changed one, must be the first ef02 write.
        tick(1);
        tick(0);
        screen.findViewById(R.id.progmatic_btn).performClick();
        confirm();
        TestLoop.run(1000);
        assertFalse(read("Kitchen").mondayOrWorkingDay.isEqualTo(read("Living").mondayOrWorkingDay));
        assertArrayEquals(read("Living").mondayOrWorkingDay.getBytes(), t.written("ef02").get(0));
    }

    /** Two profiles, both ticked, and the settings screen they open. */
    private ProgmaticSettingsActivity settingsOfLivingAndKitchen() {
        openRoom();
        addProfile("Living");
        addProfile("Kitchen");
        tick(0);
        tick(1);
        screen.findViewById(R.id.progmatic_settings_iv).performClick();
        return next(ProgmaticSettingsActivity.class).get();
    }

    @Test
    public void temperaturesGoToEverySelectedProfile() throws Exception {
        settingsOfLivingAndKitchen().findViewById(R.id.progmatic_heating_temperature_tv).performClick();
        ActivityController<ProgmaticTemperatureActivity> temperatures = next(ProgmaticTemperatureActivity.class);
        ProgmaticTemperatureActivity t = temperatures.get();
        pick(t, R.id.temperature_heat_rl, 29);
        pick(t, R.id.temperature_lower_rl, 19);
        pick(t, R.id.temperature_offset_rl, 7);
        // Heat item 29 shows 22.0°C and is stored as 44, twice the shown value; lower item 19 ends
        // up as 34 and offset item 7 as -3 in both files.
        assertEquals("22.0°C", ((TextView) t.findViewById(R.id.progmatic_heat_temperature_tv)).getText().toString());
        close(temperatures);

        for (String name : new String[]{"Living", "Kitchen"}) {
            ProgmaticChars stored = read(name);
            assertEquals(44, stored.heatingTmperature);
            assertEquals(34, stored.savingTemperature);
            assertEquals(-3, stored.offset);
        }
    }

    @Test
    public void holidaysGoToEverySelectedProfile() throws Exception {
        settingsOfLivingAndKitchen().findViewById(R.id.progmatic_holiday_tv).performClick();
        ActivityController<ProgmaticHolidayActivity> holidays = next(ProgmaticHolidayActivity.class);
        ListView list = (ListView) holidays.get().findViewById(R.id.progmatic_holiday_lv);
        ProgmaticHolidayAdapter adapter = (ProgmaticHolidayAdapter) list.getAdapter();
        View first = list.getChildAt(0);

        // Each date is followed by its hour wheel; the end date 2030-6-9 lies before the start and
        // only toasts, so the end is picked again as 2030-6-12.
        first.findViewById(R.id.progmatic_starting_time1_rl).performClick();
        pickDate(adapter, 2030, 6, 10);
        commitWheels(ShadowDialog.getLatestDialog(), R.id.wheelView1, 8);
        first.findViewById(R.id.progmatic_end_time1_rl).performClick();
        pickDate(adapter, 2030, 6, 9);
        assertEquals(holidays.get().getString(R.string.end_time_should_not_early_than_start_time),
                ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.progmatic_end_time1_rl).performClick();
        pickDate(adapter, 2030, 6, 12);
        commitWheels(ShadowDialog.getLatestDialog(), R.id.wheelView1, 18);
        first.findViewById(R.id.progmatic_temperature1_rl).performClick();
        commitWheels(ShadowDialog.getLatestDialog(), R.id.wheelView, 25);
        close(holidays);

        for (String name : new String[]{"Living", "Kitchen"}) {
            byte[] holiday1 = read(name).holiday1.getBytes();
            // The bytes trace the picks: start hour 8, day 10, month 6, year 30 (2030 minus 2000),
            // then the end with hour 18 and day 12, then 40 from temperature item 25.
            assertArrayEquals(new byte[]{8, 10, 6, 30, 18, 12, 6, 30, 40}, holiday1);
        }
    }

    @Test
    public void findConnectsAProgmaticThermostat() {
        Thermostat t = Thermostat.inRange(Thermostat.PROGMATIC, "AA:BB:CC:DD:EE:21", 0);
        openRoom();
        // Before a thermostat is linked the button offers find; after find it offers transfer.
        assertEquals(screen.getString(R.string.find_progmatic), buttonText());

        find(t);

        assertFalse(shadowOf(t.device).getBluetoothGatts().isEmpty());
        // The first GATT opened on the device must report linked.
        assertTrue(((ThermostatGattShadow) Shadow.extract(shadowOf(t.device).getBluetoothGatts().get(0))).isLinked());
        assertEquals(screen.getString(R.string.transfer_progmatic_profiles), buttonText());
        assertEquals(R.mipmap.bluetooth, shadowOf(((ImageView) screen.findViewById(R.id.progmatic_bluetooth_iv))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void transferSendsTheSelectedProfilesInOrderThenDisconnects() throws Exception {
        store("A", 40);
        store("B", 42);
        store("C", 44);
        Thermostat one = Thermostat.inRange(Thermostat.PROGMATIC, "AA:BB:CC:DD:EE:21", 0);
        Thermostat two = Thermostat.inRange(Thermostat.PROGMATIC, "AA:BB:CC:DD:EE:22", 0);
        // A thermostat without the sixth holiday gets the rest.
        two.lacking.add("ef15");
        openRoom();
        find(one, two);
        // Rows 0 and 2 are ticked and the middle one is left out; their names are read from the
        // rows because tick order decides which becomes P1 and P2.
        tick(0);
        tick(2);
        String p1 = rowText(0);
        String p2 = rowText(2);
        ProgmaticChars first = read(p1);
        ProgmaticChars second = read(p2);
        // The clock is sampled before and after the transfer, so the ef01 write must match one of
        // them even if the clock bytes change during the run.
        byte[] clockBefore = Time.getBytes();
        screen.findViewById(R.id.progmatic_btn).performClick();
        confirm();
        TestLoop.run(1000);
        byte[] clockAfter = Time.getBytes();

        for (Thermostat t : new Thermostat[]{one, two}) {
            List<String> expected = new ArrayList<>();
            expected.add("ef3e");
            // Expected order per thermostat: ef3e once, then the nineteen-write block for each
            // ticked profile in tick order, then ef41. removeAll drops every ef15, so the
            // thermostat lacking it still gets the rest of each block.
            for (int i = 0; i < 2; i++) {
                expected.addAll(Arrays.asList("ef3f", "ef01", "ef02", "ef03", "ef04", "ef05", "ef06", "ef07", "ef08",
                        "ef10", "ef11", "ef12", "ef13", "ef14", "ef15", "ef20", "ef30", "ef31", "ef32"));
            }
            expected.add("ef41");
            expected.removeAll(t.lacking);
            List<String> sent = new ArrayList<>();
            for (Thermostat.Write w : t.writes) {
                // Characters 4 to 8 of the UUID string are the short four-hex-digit part, for
                // example "ef3e".
                sent.add(w.uuid.toString().substring(4, 8));
            }
            assertEquals(expected, sent);
            // ef3e carries 2 with two profiles ticked; ef3f carries 0 before the first profile
            // block and 1 before the second.
            assertArrayEquals(new byte[]{2}, t.written("ef3e").get(0));
            assertArrayEquals(new byte[]{0}, t.written("ef3f").get(0));
            assertArrayEquals(new byte[]{1}, t.written("ef3f").get(1));
            assertArrayEquals(new byte[]{first.heatingTmperature}, t.written("ef31").get(0));
            assertArrayEquals(new byte[]{second.heatingTmperature}, t.written("ef31").get(1));
            assertArrayEquals(first.mondayOrWorkingDay.getBytes(), t.written("ef02").get(0));
            assertArrayEquals(first.holiday1.getBytes(), t.written("ef10").get(0));
            assertArrayEquals(first.mFlag.getBytes(), t.written("ef20").get(0));
            byte[] clock = t.written("ef01").get(0);
            assertTrue(Arrays.equals(clockBefore, clock) || Arrays.equals(clockAfter, clock));
            assertEquals(1, t.written("ef41").get(0).length);
            assertFalse(((ThermostatGattShadow) Shadow.extract(shadowOf(t.device).getBluetoothGatts().get(0))).isLinked());
        }
        // Rows are labelled in transfer order, the unticked row gets no label, and the button goes
        // back to find once the thermostats are unlinked.
        assertEquals(p1 + "(P1)", rowText(0));
        assertFalse(rowText(1).contains("(P"));
        assertEquals(p2 + "(P2)", rowText(2));
        assertEquals(screen.getString(R.string.find_progmatic), buttonText());
    }

    @Test
    public void transferNeedsOneToTenSelectedProfiles() throws Exception {
        for (int i = 0; i < 11; i++) {
            store("P" + i, 42);
        }
        Thermostat t = Thermostat.inRange(Thermostat.PROGMATIC, "AA:BB:CC:DD:EE:21", 0);
        // A phone tall enough to show all eleven rows.
        RuntimeEnvironment.setQualifiers("h1200dp");
        openRoom();
        find(t);

        screen.findViewById(R.id.progmatic_btn).performClick();
        // With nothing ticked, the transfer button only toasts and opens no question.
        assertEquals(screen.getString(R.string.no_profile_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.hasDialogShowing());
        for (int i = 0; i < 11; i++) {
            tick(i);
        }
        screen.findViewById(R.id.progmatic_btn).performClick();
        // With all eleven ticked, it refuses with the ten-profile toast before any question.
        assertEquals(screen.getString(R.string.max_10_profiles_permitted), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.hasDialogShowing());
    }
}
