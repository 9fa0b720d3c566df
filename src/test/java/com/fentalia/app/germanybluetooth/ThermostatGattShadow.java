/*
 * Routes each BluetoothGatt call to the thermostat at the device's address. Each answer reaches
 * the app's callback through a later post on the main looper, so a test must advance that looper
 * (for example with TestLoop) for anything to arrive. Each client tracks three flags: linked from
 * connection until disconnect or close, closed permanently after close, and busy while one
 * characteristic read or write awaits its answer. Discovery replaces the service list that
 * getServices and getService search.
 */
package com.fentalia.app.germanybluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The phone's GATT client talking to a Thermostat stand-in: connection, discovery, reads, writes
 * and notifications reach the app's callback posted on the main looper, as the Bluetooth stack
 * delivers them. A link to an address with no thermostat in range never comes up. As on a phone, a
 * characteristic read or write asked while another one waits for its answer is refused.
 */
@Implements(BluetoothGatt.class)
public class ThermostatGattShadow extends ShadowBluetoothGatt {
    /**
     * The BluetoothGatt this shadow belongs to, passed back in every callback.
     */
    @RealObject
    BluetoothGatt gatt;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Empty until the first discovery answer runs, so getService returns null before then.
     */
    private ArrayList<BluetoothGattService> services = new ArrayList<>();
    private boolean linked;
    /**
     * Once set, no connection is made again, and queued connect and disconnect callbacks are
     * dropped.
     */
    private boolean closed;
    /**
     * Set by an accepted characteristic read or write and cleared when its answer runs. Descriptor
     * writes neither set nor check it.
     */
    private boolean busy;

    private Thermostat thermostat() {
        // Looked up on every use, so it is null after phoneReady clears the registry or for an
        // address never in range.
        return Thermostat.at(gatt.getDevice().getAddress());
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** Set by connectGatt: the new client starts connecting. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        // Starts connecting as soon as the callback is set, so a client from connectGatt comes up
        // without a separate connect call.
        connect();
    }

    @Implementation
    @Override
    protected boolean connect() {
        // With no thermostat in range, or after close, nothing is posted, yet true is returned, so
        // the app waits for a connection that never arrives.
        if (thermostat() != null && !closed) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, because close or phoneReady may have come
                    // in between.
                    if (!closed && thermostat() != null) {
                        linked = true;
                        // Each new link starts unauthenticated, so the app must write the PIN
                        // again after every reconnect.
                        thermostat().authenticated = false;
                        getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                                BluetoothProfile.STATE_CONNECTED);
                    }
                }
            });
        }
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        // Only a linked client reports a disconnect. linked drops at once, so reads and writes
        // asked before the callback arrives are already refused.
        if (linked) {
            linked = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                                BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            });
        }
    }

    @Implementation
    @Override
    protected void close() {
        // close posts no disconnect callback; any callbacks still queued check closed or linked
        // and are dropped.
        closed = true;
        linked = false;
        super.close();
    }

    public boolean isLinked() {
        return linked;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Fresh objects on each discovery, so characteristics held from an earlier
                // discovery no longer belong to the list.
                services = new ArrayList<>(thermostat().services());
                getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        // Returns a copy, so the app cannot change the stored list.
        return new ArrayList<>(services);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(final BluetoothGattCharacteristic ch) {
        // A refused read returns false and never produces a callback.
        if (!linked || busy) {
            return false;
        }
        busy = true;
        post(new Runnable() {
            @Override
            public void run() {
                // busy is cleared before the callback so the app can start its next operation from
                // inside it.
                busy = false;
                // If the link dropped while the read was queued, the answer is discarded with no
                // callback.
                if (linked) {
                    byte[] value = thermostat().read(ch.getUuid());
                    ch.setValue(value);
                    getGattCallback().onCharacteristicRead(gatt, ch, value, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
        // The older API maps onto the newer one; 0 is the success code there.
        return writeCharacteristic(ch, ch.getValue(), ch.getWriteType()) == 0;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(final BluetoothGattCharacteristic ch, byte[] value, int writeType) {
        if (!linked || value == null) {
            return BluetoothGatt.GATT_FAILURE;
        }
        if (busy) {
            // While another operation is pending, the write is refused with the busy status and no
            // callback follows.
            return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
        }
        busy = true;
        // Copied so the app changing its array after the call does not alter what the thermostat
        // takes.
        final byte[] sent = value.clone();
        post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                if (!linked) {
                    return;
                }
                Thermostat t = thermostat();
                // The thermostat's status, 0 or WRONG_PIN, reaches the app unchanged.
                int status = t.write(ch.getUuid(), sent);
                getGattCallback().onCharacteristicWrite(gatt, ch, status);
                // The notification is posted after the write callback has run, so the app always
                // sees the write's result before the ee40 answer, and only while notifying is set.
                byte[] notification = t.notificationAfter(ch.getUuid(), sent);
                if (notification != null && t.notifying) {
                    sendNotification(ch, notification);
                }
            }
        });
        return 0;
    }

    private void sendNotification(final BluetoothGattCharacteristic ch, final byte[] value) {
        post(new Runnable() {
            @Override
            public void run() {
                // Dropped if the link went down before the post ran.
                if (linked) {
                    ch.setValue(value);
                    getGattCallback().onCharacteristicChanged(gatt, ch, value);
                }
            }
        });
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
        // Reports success only; notifying changes through the descriptor write alone.
        return linked;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return writeDescriptor(descriptor, descriptor.getValue()) == 0;
    }

    @Implementation
    @Override
    protected int writeDescriptor(final BluetoothGattDescriptor descriptor, final byte[] value) {
        // Descriptor writes skip the busy check, so one can be queued while a characteristic
        // operation is pending.
        if (!linked || value == null) {
            return BluetoothGatt.GATT_FAILURE;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (Thermostat.CONFIG_DESCRIPTOR.equals(descriptor.getUuid())) {
                    // A nonzero first byte turns notifications on: {1, 0} sets notifying true and
                    // {0, 0} sets it false.
                    thermostat().notifying = value[0] != 0;
                }
                getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return 0;
    }
}
