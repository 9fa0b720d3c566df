/*
 * Test helpers that write a room and its thermostats into the app's database and open
 * RoomDevicesActivity on that room. They then pump the looper until each test thermostat reports
 * connected with its PIN accepted. openRoom chains store, start and waitUntilAuthenticated. finish
 * tears screens down at the end of a test. Progress is read only from
 * MyApplication.instance.mCurrentRoom, matched by device address.
 */
package com.fentalia.app.germanybluetooth;

import android.content.Intent;
import android.os.Looper;

import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bluetooth.RoomDevicesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * A room with thermostats, opened as the user opens it from the room list: the room and its
 * thermostats are stored as the app stores them, and the room screen runs until every thermostat
 * is connected and has accepted its PIN.
 */
public final class RoomFixture {

    private RoomFixture() {
    }

    /** Stores the room with each thermostat under its name and its PIN, as a pairing does. */
    public static void store(String room, Thermostat... thermostats) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (Thermostat t : thermostats) {
            // Each thermostat gets one row: the room, the address, the name in both of the next
            // two slots, the PIN, and two nulls.
            db.insert(room, t.device.getAddress(), t.name, t.name, t.pin, null, null);
        }
        db.close();
    }

    /** Starts the room screen as MainActivity does, once the service is bound. */
    public static ActivityController<RoomDevicesActivity> start(String room) {
        // Runs work already posted first, such as the service binding, so the screen starts after
        // what the app queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomDevicesActivity.class);
        // The room name travels under the EXAR_DATA extra, which must match the key the room
        // screen reads.
        intent.putExtra("EXAR_DATA", room);
        // setup() takes the screen through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(RoomDevicesActivity.class, intent).setup();
    }

    /** Stores the room, opens it and waits until every thermostat is connected and authenticated. */
    public static ActivityController<RoomDevicesActivity> openRoom(String room, Thermostat... thermostats) {
        store(room, thermostats);
        ActivityController<RoomDevicesActivity> controller = start(room);
        for (Thermostat t : thermostats) {
            waitUntilAuthenticated(t);
        }
        // The reads and writes that follow the PIN (clock, battery, temperatures) settle.
        TestLoop.run(500);
        return controller;
    }

    /** Finishes the screens as the app does, so a write still due reaches no screen of a later test. */
    public static void finish(ActivityController<?>... screens) {
        for (ActivityController<?> c : screens) {
            // Skips null entries and screens already destroyed, so a controller can be passed
            // twice or after a test ended it.
            if (c != null && !c.get().isDestroyed()) {
                c.get().finish();
                // finish() alone only marks the activity; these calls run its onPause, onStop and
                // onDestroy.
                c.pause().stop().destroy();
            }
        }
    }

    /** The thermostat's entry in the open room, or null. */
    public static DeviceDetailsBean bean(Thermostat t) {
        // Null while no room is open or when the address has no entry in it.
        return MyApplication.instance.mCurrentRoom == null ? null
                : MyApplication.instance.mCurrentRoom.getDeviceBean(t.device.getAddress());
    }

    /** Runs the loop until the thermostat is connected and has accepted a PIN; fails after 10 s. */
    public static void waitUntilAuthenticated(Thermostat t) {
        // Uses a wall-clock deadline, because each TestLoop.run spends real time (about 50 ms
        // here) as well as looper time.
        long end = System.currentTimeMillis() + 10000;
        // bean is looked up again on each check because the entry can appear or change while the
        // loop runs. Authentication counts only when successSetPin equals 1 on a connected entry.
        while (bean(t) == null || !bean(t).connected || bean(t).successSetPin != 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(t.name + " " + t.device.getAddress() + " not authenticated");
            }
            TestLoop.run(50);
        }
    }
}
