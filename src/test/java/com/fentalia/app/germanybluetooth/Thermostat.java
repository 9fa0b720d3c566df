/*
 * Keeps a static registry of test thermostats by address, which both shadows use to answer scans
 * and GATT calls. Each instance holds characteristic values seeded by model, logs every write,
 * checks PIN writes against pin, and builds a firmware image from ee40 data packets. A test calls
 * phoneReady, then inRange for each device. Afterwards it inspects values, writes, written and
 * image to see what the app did.
 */
package com.fentalia.app.germanybluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import utils.NumberConvert;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Bluetooth LE radiator thermostats (Comet Blue, Progtime Blue, Progmatic Blue),
 * on Robolectric's Bluetooth shadows. A thermostat in range advertises its name while the phone
 * scans, offers the GATT services the app looks for, keeps the values written to it, answers reads
 * from them, refuses a wrong PIN (write status 3), takes a new PIN once the right one was given on
 * the link, and notifies on ee40 while it takes a firmware image. ThermostatGattShadow and
 * ThermostatAdapterShadow deliver every callback posted, as a real device does, never inside the
 * app's own call.
 */
public class Thermostat {
    public static final String COMET = "Comet Blue";
    public static final String PROGTIME = "Progtime Blue";
    public static final String PROGMATIC = "Progmatic Blue";
    public static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The GATT status a refused PIN write gets. The GATT shadow passes it unchanged to
     * onCharacteristicWrite.
     */
    public static final int WRONG_PIN = 3;

    /**
     * Insertion-ordered, so scans report thermostats in the order inRange added them. It is
     * static, so it outlives a single test until phoneReady clears it.
     */
    private static final Map<String, Thermostat> IN_RANGE = new LinkedHashMap<>();

    public final BluetoothDevice device;
    public final String name;
    /**
     * The signal strength reported with each scan result. A test may change it before the scan is
     * delivered.
     */
    public int rssi = -50;
    /**
     * Compared as a little-endian int with the 4 bytes written to ee30 or ef62. It is replaced
     * only by a PIN write on an authenticated link.
     */
    public int pin;
    /** The values the thermostat holds, by characteristic UUID. */
    public final Map<UUID, byte[]> values = new HashMap<>();
    /** Every value written to it, in order. */
    public final List<Write> writes = new ArrayList<>();
    /**
     * Set by the GATT shadow when a descriptor write on 2902 has a nonzero first byte. ee40
     * answers are sent only while it is true.
     */
    boolean notifying;
    /** The firmware image taken on ee40 since the last start packet. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /** Set to refuse the next firmware data packet (NACK), as after a bad CRC. */
    public boolean refuseNextPacket;
    /** The right PIN was written on the current link. */
    boolean authenticated;
    /** Characteristics this thermostat lacks, by short UUID. */
    public final List<String> lacking = new ArrayList<>();

    /**
     * One write as received. Its value is a copy, so later changes to the app's array do not alter
     * the log.
     */
    public static class Write {
        public final UUID uuid;
        public final byte[] value;

        Write(UUID uuid, byte[] value) {
            this.uuid = uuid;
            this.value = value;
        }
    }

    /** A phone with Bluetooth and location on, the location permission granted and storage mounted. */
    public static void phoneReady() {
        // Empties the static registry so no thermostat from an earlier test is still in range.
        IN_RANGE.clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A thermostat switched on near the phone. */
    public static Thermostat inRange(String name, String address, int pin) {
        Thermostat t = new Thermostat(name, address, pin);
        // A second thermostat at the same address replaces the first one.
        IN_RANGE.put(address, t);
        return t;
    }

    /**
     * Returns null for an address with no thermostat in range; the GATT shadow then never brings
     * the link up.
     */
    static Thermostat at(String address) {
        return IN_RANGE.get(address);
    }

    static List<Thermostat> all() {
        // Returns a copy, so a thermostat added while scan results are delivered does not disturb
        // that loop.
        return new ArrayList<>(IN_RANGE.values());
    }

    private Thermostat(String name, String address, int pin) {
        this.name = name;
        this.pin = pin;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Sets the remote device's name so scan results carry the model name that the services and
        // seeds depend on.
        shadowOf(device).setName(name);
        // Seeds values by model. Any name other than COMET or PROGTIME gets none, so reads of its
        // characteristics answer empty arrays.
        if (COMET.equals(name)) {
            set("2a26", "COBL0126".getBytes());
            set("2a28", "RFBL0013".getBytes());
            set("ee2a", new byte[]{0, 0, 0});
            set("ee2b", new byte[]{0x2A, 0x2B, 0x22, 0x2A, 0, 8, 30});
            set("ee2c", new byte[]{80});
            // ee10 to ee16 all start with the same 8-byte value.
            for (int day = 0; day < 7; day++) {
                set("ee1" + day, new byte[]{0x2A, 0x7E, -1, -1, -1, -1, -1, -1});
            }
            // ee20 to ee27 all start with the same 9-byte value; ee2a to ee2c were set above.
            for (int i = 0; i < 8; i++) {
                set("ee2" + i, new byte[]{(byte) 0x80, 1, 1, -1, (byte) 0x80, 1, 1, -1, 0x28});
            }
        } else if (PROGTIME.equals(name)) {
            set("ef59", new byte[]{2});
            // ef52 to ef58, seven entries, all start with the same 16-byte value.
            for (int day = 2; day <= 8; day++) {
                set("ef5" + day, new byte[]{0, 7, 0, 22, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0});
            }
        }
    }

    /** A characteristic's UUID from its short form, e.g. "ee2b" or "2a26". */
    public static UUID uuid(String shortId) {
        // Short IDs starting with 2a, and 180a, are expanded on the standard Bluetooth base UUID;
        // all others go into the thermostat base. For example, "2a26" gives
        // 00002a26-0000-1000-8000-00805f9b34fb and "ee2b" gives
        // 47e9ee2b-47e9-11e4-8939-164230d1df67.
        if (shortId.startsWith("2a") || shortId.equals("180a")) {
            return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
        }
        return UUID.fromString("47e9" + shortId + "-47e9-11e4-8939-164230d1df67");
    }

    public void set(String shortId, byte[] value) {
        // Stores the given array itself, so a caller that changes it afterwards changes what reads
        // return.
        values.put(uuid(shortId), value);
    }

    public byte[] get(String shortId) {
        return values.get(uuid(shortId));
    }

    /** The values written to one characteristic, in order. */
    public List<byte[]> written(String shortId) {
        // Matches on the full UUID and keeps the log's order, so refused PIN writes appear here
        // too.
        List<byte[]> result = new ArrayList<>();
        for (Write w : writes) {
            if (w.uuid.equals(uuid(shortId))) {
                result.add(w.value);
            }
        }
        return result;
    }

    /** The services a connected phone discovers, new objects for each discovery. */
    List<BluetoothGattService> services() {
        // Builds new service and characteristic objects on each call, so values set on one
        // discovery's objects do not carry into the next.
        List<BluetoothGattService> services = new ArrayList<>();
        // COMET exposes ee00 plus the device-information service 180a, PROGTIME exposes ef50, and
        // any other name exposes ef00.
        if (COMET.equals(name)) {
            String[] ids = {"ee01", "ee10", "ee11", "ee12", "ee13", "ee14", "ee15", "ee16", "ee20", "ee21",
                    "ee22", "ee23", "ee24", "ee25", "ee26", "ee27", "ee2a", "ee2b", "ee2c", "ee2e", "ee30", "ee40"};
            services.add(service("ee00", ids));
            services.add(service("180a", new String[]{"2a26", "2a28"}));
        } else if (PROGTIME.equals(name)) {
            services.add(service("ef50", new String[]{"ef51", "ef52", "ef53", "ef54", "ef55", "ef56", "ef57",
                    "ef58", "ef59", "ef60", "ef61", "ef62"}));
        } else {
            services.add(service("ef00", new String[]{"ef01", "ef02", "ef03", "ef04", "ef05", "ef06", "ef07",
                    "ef08", "ef10", "ef11", "ef12", "ef13", "ef14", "ef15", "ef20", "ef30", "ef31", "ef32",
                    "ef3e", "ef3f", "ef41"}));
        }
        return services;
    }

    private BluetoothGattService service(String id, String[] chars) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : chars) {
            // Leaves out characteristics listed in lacking, which lets a test model a thermostat
            // that misses one.
            if (lacking.contains(c)) {
                continue;
            }
            // Every characteristic is readable, writable and notifiable, whatever the app uses it
            // for.
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Only ee40 gets the 2902 configuration descriptor, which the app must write to switch
            // on the firmware answers.
            if (c.equals("ee40")) {
                ch.addDescriptor(new BluetoothGattDescriptor(CONFIG_DESCRIPTOR,
                        BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(ch);
        }
        return service;
    }

    byte[] read(UUID uuid) {
        byte[] value = values.get(uuid);
        // An unset characteristic reads as an empty array. A set one is copied, so the app cannot
        // change the stored value through the result.
        return value == null ? new byte[0] : value.clone();
    }

    /** Takes a written value; the answer is the GATT status of the write. */
    int write(UUID uuid, byte[] value) {
        // Logged before any check, so refused writes are recorded as well.
        writes.add(new Write(uuid, value.clone()));
        // PIN writes on ee30 or ef62 are checked and never stored in values, so reading them back
        // returns an empty array.
        if (uuid.equals(uuid("ee30")) || uuid.equals(uuid("ef62"))) {
            // A PIN that is not 4 bytes is refused and leaves authenticated as it was.
            if (value.length != 4) {
                return WRONG_PIN;
            }
            if (authenticated) {
                // On a link that gave the right PIN, a PIN write sets a new one.
                pin = NumberConvert.bytes2Int(value);
            }
            // Example with pin 1234: an unauthenticated write of 5678 leaves pin at 1234 and
            // answers 3. On an authenticated link the same write sets pin to 5678, the compare
            // holds, and it answers 0. Any wrong 4-byte PIN also ends an earlier authentication.
            authenticated = NumberConvert.bytes2Int(value) == pin;
            return authenticated ? 0 : WRONG_PIN;
        }
        // Every other write is stored as a copy and answers status 0.
        values.put(uuid, value.clone());
        return 0;
    }

    /**
     * What the thermostat notifies on a characteristic after a write to it, or null. On ee40 a
     * start packet ("FENBEVIO" or "RF---SUOTA", length, name) answers [0, 0, 0xAA]; a data packet
     * [idx_hi, idx_lo, 16 bytes, crc_hi, crc_lo] answers [idx_hi, idx_lo, 1] when its CRC holds,
     * else [idx_hi, idx_lo, 0].
     */
    byte[] notificationAfter(UUID uuid, byte[] value) {
        // Only ee40 ever answers with a notification.
        if (!uuid.equals(uuid("ee40"))) {
            return null;
        }
        // Decoded with the platform default charset; only the two start prefixes are checked, so
        // the rest of the packet is ignored.
        String command = new String(value);
        if (command.startsWith("FENBEVIO") || command.startsWith("RF---SUOTA")) {
            // A start packet discards any image taken before it.
            image.reset();
            return new byte[]{0, 0, (byte) 0xAA};
        }
        // A data packet is accepted only if it is exactly 20 bytes and its last two bytes, read
        // big-endian, equal the CRC of the first 18, index included. refuseNextPacket fails one
        // packet whatever it holds and is cleared by any data packet.
        boolean ok = !refuseNextPacket && value.length == 20
                && crc16(value, 18) == ((value[18] & 0xFF) << 8 | (value[19] & 0xFF));
        refuseNextPacket = false;
        if (ok) {
            // Appends the 16 payload bytes after the index in arrival order. The index does not
            // place them, so a packet sent twice is appended twice.
            image.write(value, 2, 16);
        }
        // Echoes the packet's two index bytes with 1 for accepted or 0 for refused.
        return new byte[]{value[0], value[1], (byte) (ok ? 1 : 0)};
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, initial 0xFFFF, not reflected, no final XOR. */
    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // Each byte is XORed into the high half, then shifted out bit by bit. Whenever a 1
            // leaves bit 15, the polynomial is XORed in, and & 0xFFFF keeps the result to 16 bits.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
