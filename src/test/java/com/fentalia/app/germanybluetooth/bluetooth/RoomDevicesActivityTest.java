/*
 * Tests the single-room screen RoomDevicesActivity with simulated Comet and Progtime thermostats.
 * RoomFixture stores the thermostats in the room and opens the screen. Each test then checks what
 * reached the devices through their recorded characteristic writes, and what landed in the
 * DatabaseHelper records for the room. The tests cover connecting, PIN authentication, the arc
 * target, renaming, removing, adding through DeviceListActivity, and screen-off. room holds the
 * one screen per test, which tearDown hands to RoomFixture.finish.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.RoomFixture;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.fentalia.app.germanybluetooth.widget.SeekArc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import utils.DatabaseHelper;
import utils.NumberConvert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomDevicesActivityTest {
    /**
     * Every thermostat is stored in and looked up under this single room name.
     */
    private static final String ROOM = "Kitchen";
    private ActivityController<RoomDevicesActivity> room;

    @Before
    public void setUp() {
        Thermostat.phoneReady();
    }

    @After
    public void tearDown() {
        RoomFixture.finish(room);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static byte[] last(List<byte[]> values) {
        // The latest write; throws on an empty list.
        return values.get(values.size() - 1);
    }

    /** The thermostat's row in the room's table, or null. */
    private static DataBaseBean record(Thermostat t) {
        // A fresh helper per call reads the records as stored at that moment. Records are matched
        // by Bluetooth address, and null comes back when the room has no records or none match.
        DatabaseHelper db = new DatabaseHelper(app());
        ArrayList<DataBaseBean> records = db.getRecordInRoom(ROOM);
        db.close();
        for (int i = 0; records != null && i < records.size(); i++) {
            if (records.get(i).address.equals(t.device.getAddress())) {
                return records.get(i);
            }
        }
        return null;
    }

    private View row(int position) {
        ListView list = room.get().findViewById(R.id.device_detial_lv);
        // populateItems lays the rows out without a layout pass, so the position is used directly
        // as the child index.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void openingTheRoomConnectsAuthenticatesAndShowsEveryThermostat() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, comet, progtime);
        RoomDevicesActivity a = room.get();

        // The stand-in refuses an operation asked while another is pending on the device, so the
        // reads shown below arrive only when the app asks one at a time.
        assertArrayEquals(NumberConvert.int2Bytes(1234), comet.written("ee30").get(0));
        assertArrayEquals(NumberConvert.int2Bytes(5678), progtime.written("ef62").get(0));
        assertEquals(5, comet.written("ee01").get(0).length);
        assertEquals("21.5", ((TextView) a.findViewById(R.id.temperature_tv)).getText().toString());
        ImageView icon = a.findViewById(R.id.bluetooth_icon_iv);
        assertEquals(R.mipmap.bluetooth, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekArc).getVisibility());

        // The list starts on the Progtime thermostats; the arrow shows the Comets.
        assertEquals("Progtime Blue", ((TextView) row(0).findViewById(R.id.device_name)).getText().toString());
        // The arrow switches the list from the Progtime thermostats to the Comets, so row 0 is now
        // the Comet.
        a.findViewById(R.id.arrow_iv).performClick();
        View cometRow = row(0);
        assertEquals("Comet Blue", ((TextView) cometRow.findViewById(R.id.device_name)).getText().toString());
        assertEquals(R.drawable.bottom_oval_green,
                shadowOf(cometRow.findViewById(R.id.settings_color).getBackground()).getCreatedFromResId());
        assertEquals("80", ((TextView) cometRow.findViewById(R.id.battery_tv)).getText().toString());

        // The versions are stored on the service's database thread.
        DataBaseBean record = record(comet);
        // Re-reads the record every 50 until coblVersion is set or 5 s pass.
        for (long end = System.currentTimeMillis() + 5000;
             record.coblVersion == null && System.currentTimeMillis() < end; record = record(comet)) {
            TestLoop.run(50);
        }
        assertEquals("COBL0126", record.coblVersion);
        assertEquals("RFBL0013", record.rfblVersion);
        // The stored PIN stays the one the Comet was opened with.
        assertEquals(1234, record.pin);
    }

    /** A tap on the arc where it shows the given progress. */
    private static void touch(SeekArc arc, int progress) {
        // Progress 0 maps to 135° and the maximum to 405°, a 270° sweep. With y growing downward,
        // half the maximum gives 270°, straight above the centre, at 0.4 of the smaller side from
        // it.
        double angle = Math.toRadians(135 + 270.0 * progress / arc.getMax());
        float r = Math.min(arc.getWidth(), arc.getHeight()) * 0.4f;
        float x = arc.getWidth() / 2f + r * (float) Math.cos(angle);
        float y = arc.getHeight() / 2f + r * (float) Math.sin(angle);
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchingTheArcWritesTheNewTargetToEveryComet() {
        Thermostat first = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        Thermostat second = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:03", 1234);
        room = RoomFixture.openRoom(ROOM, first, second);

        SeekArc arc = room.get().findViewById(R.id.seekArc);
        TextView text = room.get().findViewById(R.id.temperature_tv);
        // The ends of the arc are off and on, shown without the unit.
        touch(arc, 0);
        assertEquals(app().getString(R.string.off), text.getText().toString());
        assertEquals(View.GONE, room.get().findViewById(R.id.temperature_unit).getVisibility());
        touch(arc, arc.getMax());
        assertEquals(app().getString(R.string.on), text.getText().toString());
        touch(arc, 27);
        assertEquals("21.0", text.getText().toString());
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.temperature_unit).getVisibility());
        TestLoop.run(500);
        // Nothing is written within the first 500 after the touches; the loop then waits up to 5 s
        // for both Comets.
        assertEquals(0, first.written("ee2b").size());
        // The service's countdown thread sends about 1 s after the touch.
        for (long end = System.currentTimeMillis() + 5000; (first.written("ee2b").isEmpty()
                || second.written("ee2b").isEmpty()) && System.currentTimeMillis() < end; ) {
            TestLoop.run(50);
        }
        // Byte 1 of the latest ee2b write is 0x2A, which is 42, twice the 21.0 shown, on both
        // Comets.
        assertEquals(0x2A, last(first.written("ee2b"))[1]);
        assertEquals(0x2A, last(second.written("ee2b"))[1]);
    }

    private static Dialog typeInDialog(int editId, String text, int commitId) {
        // Fills the latest dialog's field and commits; the dialog is returned so its title can be
        // checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(commitId).performClick();
        return dialog;
    }

    private void setPin(String pin) {
        room.get().findViewById(R.id.set_pin_btn).performClick();
        typeInDialog(R.id.edit_text_pin, pin, R.id.btn_commit_pin);
        TestLoop.run(500);
    }

    @Test
    public void oneNewPinIsWrittenToEveryThermostatAndStored() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, comet, progtime);

        setPin("4321");
        // One PIN reaches both devices, the Comet takes it as its PIN, and both records store it.
        assertEquals(app().getString(R.string.set_pin_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(NumberConvert.int2Bytes(4321), last(comet.written("ee30")));
        assertArrayEquals(NumberConvert.int2Bytes(4321), last(progtime.written("ef62")));
        assertEquals(4321, comet.pin);
        assertEquals(4321, record(comet).pin);
        assertEquals(4321, record(progtime).pin);

        setPin("1234567");
        // Seven digits and "12,5" are both refused with the length toast.
        assertEquals(app().getString(R.string.settings_pin_length), ShadowToast.getTextOfLatestToast());
        setPin("12,5");
        assertEquals(app().getString(R.string.settings_pin_length), ShadowToast.getTextOfLatestToast());
        // Two ee30 writes, the opening one plus 4321, show neither refused PIN reached the Comet.
        assertEquals(2, comet.written("ee30").size());
    }

    @Test
    public void aRefusedPinIsAskedForAndTheRightOneAuthenticates() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        RoomFixture.store(ROOM, comet);
        // The record keeps 1234 while the device now expects 4321, so the stored PIN is refused;
        // after the run the bean's successSetPin reads 2 and the PIN dialog is the latest one.
        comet.pin = 4321;
        room = RoomFixture.start(ROOM);
        TestLoop.run(1500);
        assertEquals(2, RoomFixture.bean(comet).successSetPin);
        Dialog dialog = typeInDialog(R.id.edit_text_pin, "4321", R.id.btn_commit_pin);
        assertEquals(app().getString(R.string.special_device_change_pin),
                ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());

        RoomFixture.waitUntilAuthenticated(comet);
        TestLoop.run(500);
        // Once the right PIN is typed, 4321 is the last ee30 write and is stored, and the arc is
        // shown again.
        assertArrayEquals(NumberConvert.int2Bytes(4321), last(comet.written("ee30")));
        assertEquals(4321, record(comet).pin);
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.seekArc).getVisibility());
    }

    /** Swipes the row to the left to uncover its menu and taps the menu entry. */
    private static void swipeAndTap(View row, int menuId) {
        // Presses 10 px from the right edge and moves left in ten steps of a tenth of the width
        // each. The release comes at x 10, and the run lets the menu settle before its container
        // must be shown.
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, 10, y, 0));
        TestLoop.run(300);
        View entry = row.findViewById(menuId);
        assertEquals(View.VISIBLE, ((View) entry.getParent()).getVisibility());
        entry.performClick();
    }

    @Test
    public void renamingAThermostatStoresAndShowsTheNewName() {
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, progtime);

        swipeAndTap(row(0), R.id.modification_rl);
        // Whitespace alone counts as empty and is refused.
        typeInDialog(R.id.hint_text, "  ", R.id.btn_commit);
        assertEquals(app().getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.hint_text, "Bathroom", R.id.btn_commit);
        TestLoop.run(300);
        assertEquals("Bathroom", record(progtime).showName);
        assertEquals("Bathroom", ((TextView) row(0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void removingAThermostatDropsItsRecordAndClosesItsLink() {
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, progtime);
        // The GATT is taken before the removal so its closing can be checked afterwards.
        BluetoothGatt gatt = RoomFixture.bean(progtime).gatt;

        swipeAndTap(row(0), R.id.delete_rl);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestLoop.run(300);
        // Cancelling leaves the record in place.
        assertEquals(progtime.device.getAddress(), record(progtime).address);

        swipeAndTap(row(0), R.id.delete_rl);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestLoop.run(300);
        assertNull(record(progtime));
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, ((ListView) room.get().findViewById(R.id.device_detial_lv)).getCount());
    }

    @Test
    public void aThermostatAddedFromTheRoomIsConnectedOnReturn() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        room = RoomFixture.openRoom(ROOM, comet);
        Thermostat added = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 0);

        room.get().findViewById(R.id.action_bar_right_iv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(room.get()).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        // The lifecycle follows Android's order: room paused, list created, room stopped. On
        // return the list finishes and pauses, and the room restarts, receives the list's own
        // result and resumes before the list is stopped and destroyed.
        room.pause();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class,
                request.intent).setup();
        room.stop();
        TestLoop.run(800);
        ListView devices = list.get().findViewById(R.id.device_list_lv);
        assertEquals(1, devices.getCount());
        shadowOf(devices).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestLoop.run(300);
        list.get().finish();
        list.pause();
        room.restart();
        shadowOf(room.get()).receiveResult(request.intent, shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
        room.resume();
        list.stop().destroy();

        RoomFixture.waitUntilAuthenticated(added);
        // The added thermostat authenticates and is stored with PIN 0.
        assertEquals(0, record(added).pin);
    }

    @Test
    public void screenOffDisconnectsTheRoomAndExits() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, comet, progtime);
        BluetoothGatt cometGatt = RoomFixture.bean(comet).gatt;
        BluetoothGatt progtimeGatt = RoomFixture.bean(progtime).gatt;

        // Screen-off closes both GATTs and finishes the room.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestLoop.run(100);
        assertTrue(shadowOf(cometGatt).isClosed());
        assertTrue(shadowOf(progtimeGatt).isClosed());
        assertTrue(room.get().isFinishing());
    }
}
