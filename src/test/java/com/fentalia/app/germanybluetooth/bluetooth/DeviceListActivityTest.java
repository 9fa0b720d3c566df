/*
 * Drives the device scan screen under Robolectric with simulated thermostats in range. It checks
 * how a found device is stored in a room's table, either through the room chooser or through a
 * confirm dialog. It also checks that the screen refuses full rooms, already stored devices, empty
 * or taken names, and a refused Bluetooth or location request. Each test seeds the database
 * through DatabaseHelper, puts devices in range with Thermostat.inRange, opens the screen with
 * start or scan, taps rows with tap, then reads toasts, dialogs and stored records. Every
 * controller started is recorded so tearDown can end it before the database is closed.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.adapter.DeviceListAdapter;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;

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
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Addresses of the simulated devices; tap and assertStored find rows and records by comparing
     * these strings with each device's address.
     */
    private static final String FIRST = "AA:BB:CC:DD:EE:01";
    private static final String SECOND = "AA:BB:CC:DD:EE:02";
    private static final String THIRD = "AA:BB:CC:DD:EE:03";

    private Application app;
    private DatabaseHelper db;
    /**
     * Controllers of every activity a test started, in start order; tearDown walks each through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Thermostat.phoneReady();
        app = RuntimeEnvironment.getApplication();
        // Runs the work already queued on the main looper before the helper is built, so startup
        // tasks posted while the Application was created have finished first.
        shadowOf(Looper.getMainLooper()).idle();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Ending every started screen here keeps one test's activities from living into the
            // next; the database is closed only after all of them are destroyed.
            c.pause().stop().destroy();
        }
        db.close();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return; the controller is kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private DeviceListActivity scan(Intent intent) {
        DeviceListActivity activity = start(DeviceListActivity.class, intent);
        // Lets a second of time pass so the scan reports the in-range thermostats before the
        // caller reads the list.
        TestLoop.run(1000);
        return activity;
    }

    private static Intent roomIntent(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class);
        // The cast selects the putExtra overload taking a Serializable, so the room name is stored
        // as a serializable extra under "EXAR_DATA".
        intent.putExtra("EXAR_DATA", (Serializable) room);
        return intent;
    }

    private static DeviceListAdapter listed(DeviceListActivity activity) {
        return (DeviceListAdapter) ((ListView) activity.findViewById(R.id.device_list_lv)).getAdapter();
    }

    /** Taps the row of this address; returns false when it is not listed. */
    private static boolean tap(DeviceListActivity activity, String address) {
        ListView lv = (ListView) activity.findViewById(R.id.device_list_lv);
        DeviceListAdapter adapter = listed(activity);
        // Walks adapter positions in order; the first device whose address matches is clicked, so
        // duplicate addresses would only ever reach the first row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getDevice(i).getAddress().equals(address)) {
                // The click passes a null view with position and id both i; idling the main looper
                // afterwards runs what the click posted, so dialogs and toasts exist when tap
                // returns.
                lv.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private static Dialog chooser(DeviceListActivity activity) {
        // The chooser is looked up as a DialogFragment whose tag is the select_or_add_new_room
        // string; if no chooser was shown, f is null and getDialog throws.
        DialogFragment f = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.select_or_add_new_room));
        return f.getDialog();
    }

    /** Ticks "new room" in the chooser, types the name and confirms. */
    private static void newRoom(DeviceListActivity activity, String name) {
        Dialog d = chooser(activity);
        View newRoom = d.findViewById(R.id.add_new_room_gv);
        // The "new room" area is clicked before the name is typed, and the edit text is searched
        // inside that area, not in the whole dialog.
        newRoom.performClick();
        ((EditText) newRoom.findViewById(R.id.new_room_et)).setText(name);
        d.findViewById(R.id.confirm_btn).performClick();
    }

    /** The room's table holds (address, "Comet Blue", "Comet Blue", 0, ...). */
    private void assertStored(String room, String address) {
        // Only the first record with the address is checked; fail is reached only when the room
        // holds no record for it.
        for (DataBaseBean r : db.getRecordInRoom(room)) {
            if (r.address.equals(address)) {
                assertEquals(Thermostat.COMET, r.originalName);
                assertEquals(Thermostat.COMET, r.showName);
                assertEquals(0, r.pin);
                return;
            }
        }
        fail(address + " not in " + room);
    }

    @Test
    public void addFromRoomListToExistingOrNewRoom() {
        // Kitchen exists before the screens start, so it is the one existing room the chooser
        // offers.
        db.createRoom("Kitchen");
        Thermostat.inRange(Thermostat.COMET, FIRST, 1234);
        Thermostat.inRange(Thermostat.COMET, SECOND, 1234);
        Thermostat.inRange(Thermostat.COMET, THIRD, 1234);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.add_device).performClick();
        // The add_device click on the main screen starts the scan screen; its recorded intent is
        // taken and used to start and scan.
        DeviceListActivity activity = scan(shadowOf(app).getNextStartedActivity());
        // Three devices in range and none stored, so all three are listed.
        assertEquals(3, listed(activity).getCount());

        // An existing room: the chooser opens with its first room selected.
        assertTrue(tap(activity, FIRST));
        // Confirming without picking anything stores the device in the room that is selected by
        // default.
        chooser(activity).findViewById(R.id.confirm_btn).performClick();
        assertEquals(app.getString(R.string.add_to_special_room_success), ShadowToast.getTextOfLatestToast());
        // The toast is read at once, but the stored record only after 300 ms have passed.
        TestLoop.run(300);
        assertStored("Kitchen", FIRST);

        // A new room typed in the chooser.
        assertTrue(tap(activity, SECOND));
        newRoom(activity, "Bedroom");
        assertEquals(app.getString(R.string.add_to_special_room_success), ShadowToast.getTextOfLatestToast());
        TestLoop.run(300);
        assertStored("Bedroom", SECOND);

        // Table names ignore case: a typed "kitchen" is the Kitchen room.
        assertTrue(tap(activity, THIRD));
        newRoom(activity, "kitchen");
        TestLoop.run(300);
        assertStored("Kitchen", THIRD);
        // Every device stored leaves the list, so after all three are placed the list is empty.
        assertEquals(0, listed(activity).getCount());
    }

    @Test
    public void addFromInsideRoomReturnsTheDevice() {
        // Living exists with SECOND already stored; starting with roomIntent targets that room, so
        // a tap asks for confirmation instead of opening the chooser.
        db.insert("Living", SECOND, Thermostat.COMET, Thermostat.COMET, 0, null, null);
        Thermostat.inRange(Thermostat.COMET, FIRST, 1234);
        DeviceListActivity activity = scan(roomIntent("Living"));

        assertTrue(tap(activity, FIRST));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.weather_add_device_to_special_room),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.add_to_special_room_success), ShadowToast.getTextOfLatestToast());
        TestLoop.run(300);
        assertStored("Living", FIRST);

        // The left action-bar icon closes the screen with RESULT_OK and an intent whose
        // new_add_ble_devices list holds the devices added during this visit.
        activity.findViewById(R.id.action_bar_left_iv).performClick();
        TestLoop.run(300);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<BluetoothDevice> added = shadow.getResultIntent()
                .getParcelableArrayListExtra(app.getString(R.string.new_add_ble_devices));
        assertEquals(1, added.size());
        assertEquals(FIRST, added.get(0).getAddress());
    }

    @Test
    public void fullRoomStoredDeviceAndEmptyNameAreRefused() {
        // i from 0 to 5 stores six addresses, ending 00 to 05, in Full.
        for (int i = 0; i < 6; i++) {
            db.insert("Full", "AA:BB:CC:DD:00:0" + i, Thermostat.COMET, Thermostat.COMET, 0, null, null);
        }
        Thermostat.inRange(Thermostat.COMET, FIRST, 1234);
        // This address is one of the six already stored, so it is in range but must not be listed,
        // which leaves one row.
        Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:00:00", 1234);

        // A room with 6 devices takes no more; a stored device is not listed.
        DeviceListActivity full = scan(roomIntent("Full"));
        assertEquals(1, listed(full).getCount());
        assertTrue(tap(full, FIRST));
        assertEquals(app.getString(R.string.devices_reached_upper_limit), ShadowToast.getTextOfLatestToast());
        // The only alert dialog is the scan's loading dialog, gone once a thermostat showed.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest instanceof ProgressDialog);
        assertFalse(latest.isShowing());
        TestLoop.run(300);
        // The refusal stored nothing, so Full still has exactly its six records.
        assertEquals(6, db.getRecordInRoom("Full").size());

        // The chooser leaves the full room out; a new room needs a name.
        DeviceListActivity any = scan(new Intent(app, DeviceListActivity.class));
        assertTrue(tap(any, FIRST));
        Dialog d = chooser(any);
        // Full is the only room and it is full, so the chooser's room list is empty; confirming
        // with no name typed shows input_room_name, keeps the dialog open and creates no room.
        assertEquals(0, ((ListView) d.findViewById(R.id.room_lv)).getCount());
        d.findViewById(R.id.confirm_btn).performClick();
        assertEquals(app.getString(R.string.input_room_name), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(1, db.getAllRoom().size());

        // Typing the full room's name as a new room, while another room is listed, is refused too.
        db.createRoom("Kitchen");
        DeviceListActivity typed = scan(new Intent(app, DeviceListActivity.class));
        assertTrue(tap(typed, FIRST));
        newRoom(typed, "Full");
        assertEquals(app.getString(R.string.room_already_exist), ShadowToast.getTextOfLatestToast());
        TestLoop.run(300);
        assertEquals(6, db.getRecordInRoom("Full").size());
    }

    @Test
    public void bluetoothOrLocationRefusedClosesTheScreen() {
        // With Bluetooth off, the screen asks to enable it through an ACTION_REQUEST_ENABLE
        // request; answering it with RESULT_CANCELED shows bt_disabled and finishes the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceListActivity bt = start(DeviceListActivity.class, new Intent(app, DeviceListActivity.class));
        ShadowActivity.IntentForResult request = shadowOf(bt).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(0x51, request.requestCode);
        shadowOf(bt).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bt_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(bt.isFinishing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on but coarse location denied, the screen asks for that permission
        // instead.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceListActivity loc = start(DeviceListActivity.class, new Intent(app, DeviceListActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(loc).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric only records the permission request, so the denial is delivered by calling
        // onRequestPermissionsResult with the recorded code and permissions.
        loc.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny_access_coarse_location), ShadowToast.getTextOfLatestToast());
        assertTrue(loc.isFinishing());
    }
}
