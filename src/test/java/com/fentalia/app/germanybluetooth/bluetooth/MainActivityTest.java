/*
 * Exercises the app's splash, room list, room create, rename and delete, the more screen and the
 * back key under Robolectric. Tests start screens through start, which lets 300 ms pass so the
 * lists reflect the database. They then click views and dialogs and check the outcome through
 * DatabaseHelper, toasts, started intents and shared preferences. Controllers are gathered so
 * tearDown ends every screen before the helper is closed.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.europrog2.bluetooth.WelcomeActivity;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.TestLoop;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fetched when the test object is built; JUnit builds a new object for each test, so each test
     * gets the application of its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // Lets the Application's service connection arrive, as it does before any screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        db.close();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        // 300 ms of time after setup lets the screen finish loading before the test reads its
        // views.
        TestLoop.run(300);
        return c.get();
    }

    private MainActivity roomList() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.room_lv);
        List<String> names = new ArrayList<>();
        // Reads only the child views the list has laid out, so it reports visible rows, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.room_tv)).getText().toString());
        }
        return names;
    }

    /**
     * Sets the text and clicks the button without letting time pass; callers run TestLoop
     * themselves when the click's work must finish.
     */
    private static void type(Dialog dialog, int editId, int buttonId, String text) {
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void startShowsSplashThenRoomList() {
        WelcomeActivity splash = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // Once the splash is set up, the Application's bleService is already set, and no screen
        // has been started yet because the splash waits before opening the list.
        assertNotNull(MyApplication.instance.bleService);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // 1500 ms of main-looper time is enough for the splash to start MainActivity and finish
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = start(MainActivity.class, next);
        assertEquals(main.getString(R.string.room),
                ((TextView) main.findViewById(R.id.action_bar_title_tv)).getText().toString());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensTheListOnlyOnceBack() {
        // Built directly rather than through start, so no time passes beyond what the test idles.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class)).setup();
        controllers.add(splash);
        // The splash is left 1000 ms in and kept stopped for another 1500 ms; nothing is started,
        // so leaving it holds back the pending start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // After restart and resume a fresh 1500 ms wait starts MainActivity exactly once; the
        // second read of started activities is null.
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void createRoomStoresTableAndRefusesDuplicate() {
        MainActivity main = roomList();
        // The right action-bar icon opens the dialog for a new room name.
        main.findViewById(R.id.action_bar_right_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edit_text, R.id.btn_commit, "Kitchen");
        TestLoop.run(300);

        assertTrue(db.getAllRoom().contains("Kitchen"));
        assertEquals(1, rows(main).size());
        assertEquals("Kitchen", rows(main).get(0));
        // A name that was accepted closes the dialog; the same name typed again is refused with
        // room_already_exist and no second room appears.
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.action_bar_right_iv).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.edit_text, R.id.btn_commit, "Kitchen");
        TestLoop.run(300);
        assertEquals(main.getString(R.string.room_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllRoom().size());
    }

    @Test
    public void renameRoomKeepsItsDevices() {
        // The insert alone creates Kitchen, with one record, before the list is opened.
        db.insert("Kitchen", "AA:BB:CC:DD:EE:01", "Comet Blue", "Comet Blue", 0, null, null);
        MainActivity main = roomList();
        assertEquals("Kitchen", rows(main).get(0));

        ListView list = (ListView) main.findViewById(R.id.room_lv);
        View rename = list.getChildAt(0).findViewById(R.id.modification_layout);
        assertEquals("1", rename.getTag());
        rename.performClick();
        // The rename dialog takes the new name in its hint_text field, not edit_text.
        type(ShadowDialog.getLatestDialog(), R.id.hint_text, R.id.btn_commit, "Bath");
        TestLoop.run(500);

        // Exactly one room remains after the rename, and its record is now read from Bath, so the
        // rename moves the room's records rather than copying them.
        assertEquals(1, db.getAllRoom().size());
        assertTrue(db.getAllRoom().contains("Bath"));
        assertEquals("AA:BB:CC:DD:EE:01", db.getRecordInRoom("Bath").get(0).address);
        assertEquals("Bath", rows(main).get(0));
    }

    @Test
    public void deleteRoomAfterConfirm() {
        db.createRoom("Kitchen");
        db.createRoom("Bath");
        MainActivity main = roomList();
        // The row is found by name, so the test does not depend on the order in which the two
        // rooms are listed.
        int kitchen = rows(main).indexOf("Kitchen");

        ListView list = (ListView) main.findViewById(R.id.room_lv);
        View delete = list.getChildAt(kitchen).findViewById(R.id.delete_layout);
        assertEquals("2", delete.getTag());
        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The room is deleted only after the confirm dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestLoop.run(300);

        assertEquals(1, db.getAllRoom().size());
        assertFalse(db.getAllRoom().contains("Kitchen"));
        assertEquals(1, rows(main).size());
    }

    @Test
    public void moreScreenSwitchShowsProgmaticRoomAndVersion() {
        // Built without an intent and not through start; the progmatic room row starts hidden
        // while the isOpen preference is unset.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        MainActivity main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.progmatic_room_rl).getVisibility());

        main.findViewById(R.id.action_bar_left_iv).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        MoreActivity moreScreen = start(MoreActivity.class, more);
        // The version text is the version_name string followed by " 1.0".
        assertEquals(moreScreen.getString(R.string.version_name) + " 1.0",
                ((TextView) moreScreen.findViewById(R.id.version_tv)).getText().toString());
        moreScreen.findViewById(R.id.switch_TB).performClick();
        // Clicking the switch stores isOpen true in the "config" preferences.
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isOpen", false));

        // Pausing and resuming the list makes it read the preference again, so the progmatic room
        // row becomes visible.
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progmatic_room_rl).getVisibility());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = roomList();
        // The first back press only shows confirm_back_program; a second press finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.confirm_back_program), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
