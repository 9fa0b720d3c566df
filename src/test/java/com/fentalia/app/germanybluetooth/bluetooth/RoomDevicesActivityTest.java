package com.fentalia.app.germanybluetooth.bluetooth;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.RoomFixture;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import utils.DatabaseHelper;
import utils.NumberConvert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomDevicesActivityTest {
    private static final String ROOM = "Kitchen";
    private ActivityController<RoomDevicesActivity> room;

    @Before
    public void setUp() {
        Thermostat.phoneReady();
    }

    @After
    public void tearDown() {
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
    }

    /** The thermostat's row in the room's table, or null. */
    private static DataBaseBean record(Thermostat t) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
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
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void openingTheRoomConnectsAuthenticatesAndShowsEveryThermostat() {
        Thermostat comet = Thermostat.inRange(Thermostat.COMET, "AA:BB:CC:DD:EE:01", 1234);
        Thermostat progtime = Thermostat.inRange(Thermostat.PROGTIME, "AA:BB:CC:DD:EE:02", 5678);
        room = RoomFixture.openRoom(ROOM, comet, progtime);
        RoomDevicesActivity a = room.get();

        assertArrayEquals(NumberConvert.int2Bytes(1234), comet.written("ee30").get(0));
        assertArrayEquals(NumberConvert.int2Bytes(5678), progtime.written("ef62").get(0));
        assertEquals(5, comet.written("ee01").get(0).length);
        assertEquals("21.5", ((TextView) a.findViewById(R.id.temperature_tv)).getText().toString());
        ImageView icon = a.findViewById(R.id.bluetooth_icon_iv);
        assertEquals(R.mipmap.bluetooth, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekArc).getVisibility());

        // The list starts on the Progtime thermostats; the arrow shows the Comets.
        assertEquals("Progtime Blue", ((TextView) row(0).findViewById(R.id.device_name)).getText().toString());
        a.findViewById(R.id.arrow_iv).performClick();
        View cometRow = row(0);
        assertEquals("Comet Blue", ((TextView) cometRow.findViewById(R.id.device_name)).getText().toString());
        assertEquals(R.drawable.bottom_oval_green,
                shadowOf(cometRow.findViewById(R.id.settings_color).getBackground()).getCreatedFromResId());
        assertEquals("80", ((TextView) cometRow.findViewById(R.id.battery_tv)).getText().toString());

        DataBaseBean record = record(comet);
        assertEquals("COBL0126", record.coblVersion);
        assertEquals("RFBL0013", record.rfblVersion);
        assertEquals(1234, record.pin);
    }
}
