/*
 * Robolectric tests of the Comet firmware update screen. An in-process HTTP server on a random
 * localhost port serves two zipped images, and the app's static firmware base URL points at it for
 * the duration of each test. Tests seed the room database with stored versions, open the screen
 * through the More screen, and poll the main loop until the list fills or a toast appears. They
 * then check the unzipped files, the 20-byte start packets and the image bytes the thermostat
 * assembles on ee40.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.TestLoop;
import com.fentalia.app.germanybluetooth.Thermostat;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.config.Common;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import utils.DatabaseHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update of Comet thermostats, reached from the More screen: the two zips come from a
 * local HTTP server, the thermostat stand-in takes the images on ee40.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionListActivityTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * The host image is 40 bytes, which is not a multiple of the packet size, so the test can
     * check the padding.
     */
    private static final byte[] COBL_IMAGE = image(40, 1);
    /**
     * The RF image is 48 bytes, three whole data packets.
     */
    private static final byte[] RF_IMAGE = image(48, 7);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every screen a test builds, kept so tearDown can destroy them newest first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private String defaultBaseUrl;
    private HttpServer server;
    /**
     * Counts requests served; volatile because the server's handler thread increments it and the
     * test thread reads it.
     */
    private volatile int requests;

    @Before
    public void setUp() throws IOException {
        Thermostat.phoneReady();
        final Map<String, byte[]> zips = new HashMap<>();
        zips.put("/SUOTA/COBL.zip", zip("COBL0127.DTA", COBL_IMAGE));
        zips.put("/SUOTA/RFBL.zip", zip("RFBL0014.img", RF_IMAGE));
        // Port 0 lets the system pick a free port, read back below when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                byte[] body = zips.get(exchange.getRequestURI().getPath());
                // Unknown paths get 404 with length -1, meaning no response body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        // The static URL is saved here and restored in tearDown, so other tests see the app's own
        // value.
        defaultBaseUrl = Common.FIRMWARE_BASE_URL;
        Common.FIRMWARE_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Destroys screens in reverse order of creation, the screen on top first.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        // Delay 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
        Common.FIRMWARE_BASE_URL = defaultBaseUrl;
    }

    @Test
    public void downloadsUnzipsAndListsTheCometsToUpdate() throws IOException {
        DatabaseHelper db = new DatabaseHelper(context);
        db.createRoom("Empty");
        // Of the three Comets only this one is expected in the list; the others and the Progtime
        // device must be left out.
        db.insert("Living", ADDRESS, Thermostat.COMET, "Window", 0, "COBL0127", "RFBL0012");
        db.insert("Living", "AA:BB:CC:DD:EE:02", Thermostat.COMET, "Too old", 0, "COBL0126", "RFBL0011");
        db.insert("Living", "AA:BB:CC:DD:EE:03", Thermostat.COMET, "Up to date", 0, "COBL0127", "RFBL0014");
        db.insert("Kitchen", "AA:BB:CC:DD:EE:04", Thermostat.PROGTIME, "Progtime", 0, null, null);
        db.close();

        // No thermostat is placed in range here; the list comes from the database and the
        // downloaded files alone.
        ListView list = (ListView) openScreen().findViewById(R.id.version_update_lv);
        runUntilListed(list);

        // The screen unzips into updateFiles under the app's external files directory, under the
        // entry names inside the zips.
        File dir = new File(context.getExternalFilesDir(null), "updateFiles");
        assertArrayEquals(COBL_IMAGE, Files.readAllBytes(new File(dir, "COBL0127.DTA").toPath()));
        assertArrayEquals(RF_IMAGE, Files.readAllBytes(new File(dir, "RFBL0014.img").toPath()));
        assertEquals(1, list.getCount());
        assertEquals(ADDRESS, ((DeviceDetailsBean) list.getItemAtPosition(0)).getAddress());
    }

    @Test
    public void updatesTheTappedThermostatImageByImage() {
        Thermostat t = listedComet();
        VersionListActivity activity = openScreen();
        ListView list = (ListView) activity.findViewById(R.id.version_update_lv);
        runUntilListed(list);

        // The RF image goes first: start packet, then 3 data packets, each on the last one's ACK
        list.performItemClick(null, 0, 0);
        // The RF image goes first because RFBL0013 is older than the downloaded RFBL0014.
        runUntilToast(R.string.rf_firmware_updated);
        // Command text, the image length 48 as two big-endian bytes, and the file name aligned to
        // the end of 20 bytes.
        assertArrayEquals(packet("RF---SUOTA", 48, "RFBL0014"), t.written("ee40").get(0));
        // The thermostat joins the data packets into image, so this checks order and content
        // together.
        assertArrayEquals(RF_IMAGE, t.image.toByteArray());
        assertEquals("75%", ((TextView) activity.findViewById(R.id.background_tv)).getText().toString());

        // A second tap sends the host image, its last 8 bytes padded to a whole packet; the
        // thermostat then leaves the list
        list.performItemClick(null, 0, 0);
        runUntilToast(R.string.host_firmware_updated);
        // Index 4 follows the RF start packet and its three data packets (indexes 0 to 3).
        assertArrayEquals(packet("FENBEVIO", 40, "COBL0127"), t.written("ee40").get(4));
        // copyOf pads the 40-byte image with zeros to 48, the whole final packet the screen sends.
        assertArrayEquals(Arrays.copyOf(COBL_IMAGE, 48), t.image.toByteArray());
        // With both images sent, the thermostat is no longer offered.
        assertEquals(0, list.getCount());
        // Gives the screen time to store the new versions before the database is read.
        TestLoop.run(500);
        DataBaseBean row = new DatabaseHelper(context).getRecordInRoom("Living").get(0);
        assertEquals("COBL0127", row.coblVersion);
        assertEquals("RFBL0014", row.rfblVersion);
    }

    @Test
    public void checkedMistakes() {
        // A refused data packet: the start packet goes again and the image still arrives whole
        Thermostat t = listedComet();
        // The thermostat refuses one data packet, and the screen must recover from the start
        // packet again.
        t.refuseNextPacket = true;
        ListView list = (ListView) openScreen().findViewById(R.id.version_update_lv);
        runUntilListed(list);
        list.performItemClick(null, 0, 0);
        runUntilToast(R.string.rf_firmware_updated);
        List<byte[]> sent = t.written("ee40");
        // Writes 0 and 2 are both the start packet: the first start, the refused data packet, then
        // the start again.
        assertArrayEquals(sent.get(0), sent.get(2));
        assertArrayEquals(RF_IMAGE, t.image.toByteArray());

        // No network: the screen asks to open it, downloads nothing, and Cancel closes it
        int downloads = requests;
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VersionListActivity activity = openScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.open_network), shadowOf(dialog).getMessage());
        // The negative button is Cancel, which finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestLoop.run(100);
        assertTrue(activity.isFinishing());
        // No request reached the server while the network was off.
        assertEquals(downloads, requests);
    }

    /** A Comet in range whose stored versions are older than the files. */
    private Thermostat listedComet() {
        // The thermostat is in range so the screen can connect when a row is tapped.
        Thermostat t = Thermostat.inRange(Thermostat.COMET, ADDRESS, 1234);
        DatabaseHelper db = new DatabaseHelper(context);
        // Versions COBL0126 and RFBL0013 are below COBL0127 and RFBL0014, so both images are due.
        db.insert("Living", ADDRESS, Thermostat.COMET, "Window", 1234, "COBL0126", "RFBL0013");
        db.close();
        return t;
    }

    /** The update screen, opened as the app opens it: the update row of the More screen. */
    private VersionListActivity openScreen() {
        // The More screen is kept in controllers too, so it is destroyed after the update screen.
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
        controllers.add(more);
        more.get().findViewById(R.id.update_rl).performClick();
        // Builds the screen from the intent the update row started, with its extras.
        ActivityController<VersionListActivity> screen = Robolectric.buildActivity(VersionListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        controllers.add(screen);
        return screen.get();
    }

    /** Lets time pass until the list is filled, at most 10 s. */
    private static void runUntilListed(ListView list) {
        // Does not fail on timeout; the assertion that follows reports an empty list.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            TestLoop.run(100);
        }
    }

    /** Lets time pass until the toast shows, at most 10 s. */
    private void runUntilToast(int text) {
        // Compares with the newest toast only, so a later toast with other text keeps the loop
        // waiting.
        for (int i = 0; i < 100 && !context.getString(text).equals(ShadowToast.getTextOfLatestToast()); i++) {
            TestLoop.run(100);
        }
    }

    /**
     * Builds the expected 20-byte start packet. The command comes first, then the image length as
     * a big-endian 16-bit value, and the name fills the last bytes; everything between stays zero.
     * For "RF---SUOTA", length 48 lands in bytes 10 and 11 as 0 and 48, and "RFBL0014" takes bytes
     * 12 to 19.
     */
    private static byte[] packet(String command, int length, String name) {
        byte[] packet = new byte[20];
        System.arraycopy(command.getBytes(), 0, packet, 0, command.length());
        packet[command.length()] = (byte) (length >> 8);
        packet[command.length() + 1] = (byte) length;
        System.arraycopy(name.getBytes(), 0, packet, 20 - name.length(), name.length());
        return packet;
    }

    private static byte[] image(int length, int seed) {
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) {
            // Multiplying by 37 makes neighbouring bytes differ, so a shifted or reordered packet
            // shows up; the cast keeps only the low 8 bits.
            image[i] = (byte) (i * 37 + seed);
        }
        return image;
    }

    /**
     * Produces a zip with one entry under the given name, the form the screen downloads and
     * unzips.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
