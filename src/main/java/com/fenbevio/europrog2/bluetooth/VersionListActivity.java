/*
 * Runs an over-the-air firmware update for nearby devices. onStart downloads a host and an RF
 * firmware archive once, and scan results (message 111) then list devices whose RF or host version
 * differs from the downloaded ones. Tapping a device selects it and scans; reading its revision
 * characteristics and writing one control characteristic leads, through messages 117 and 119, to
 * enabling notifications and sending a header block from buildImageBlocks. From then on each
 * notification from the device (message 118) says which block to send next, until
 * onFirmwareUpdated records the new version and reconnects. selectedDevice, imageBlocks and
 * blockIndex are the state all these steps share, so selectedDevice must be set before any device
 * callback arrives.
 */
package com.fenbevio.europrog2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fenbevio.europrog2.MyApplication;

import d1.ActivityClickListener;
import d1.ActivityRunnable;
import d1.VersionListAdapter;

import e1.BaseBleActivity;

import f1.ManagedDevice;
import f1.ScannedDevice;

import g.AckTimeoutTask;

import h.DeferredRunnable;

import h1.BleGattHelper;

import i1.ConnectTask;
import i1.ProgressRunnable;

import j1.FirmwareDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import k2.Crc16;

import r0.DeviceRegistry;

import w.PermissionHelper;

import w1.UiHelper;

public class VersionListActivity extends BaseBleActivity {
    public ListView versionListView;
    public VersionListAdapter versionAdapter;

    public ManagedDevice selectedDevice;

    /**
     * Blocks of 20 bytes, sent one write at a time. Index 0 is the header, and index k holds the
     * data block with counter k-1.
     */
    public ArrayList<byte[]> imageBlocks;
    /**
     * Index into imageBlocks of the next block to send, recomputed from each device notification.
     */
    public int blockIndex;
    /**
     * Only marks that this instance has filled the static Crc16.table; the object itself is not
     * otherwise used in this class.
     */
    public Crc16 crcHelper;

    public RelativeLayout backgroundLayout;
    public File coblFile, rfblFile;
    public static final int DEFAULT_INDEX = 0;
    public ImageView itemBackgroundImageView;
    public TextView backgroundTextView;

    /**
     * The firmware version for the {@link #coblFile}.
     */
    public String hostFirmwareVersion;

    /**
     * The firmware version for the {@link #rfblFile}.
     */
    public String rfFirmwareVersion;

    /**
     * Keeps the downloads from starting again when onStart runs a second time on the same
     * instance.
     */
    public boolean updateStarted = false;

    @Override
    public final void setupActionBar() {
        setTitleText(getString(R.string.version_update));
        setLeftIcon(R.mipmap.left_back);
        titleRightView.setVisibility(View.GONE);
    }

    @Override
    public final void initViews() {
        setContentLayout(R.layout.version_update_activity);

        versionListView = (ListView) findViewById(R.id.version_update_lv);
        itemBackgroundImageView = (ImageView) findViewById(R.id.item_background_iv);
        backgroundTextView = (TextView) findViewById(R.id.background_tv);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_rl);

        versionAdapter = new VersionListAdapter(this);
        versionListView.setAdapter(versionAdapter);
        versionListView.setOnItemClickListener(this);
    }

    @Override
    public final void onDestroy() {
        // Disconnects every managed device and drops its GATT reference before the registry is
        // released below.
        if (registry != null) {
            for (int i = 0; i < ((ArrayList) this.registry.managedDevices).size(); i++) {
                ManagedDevice device = (ManagedDevice) ((ArrayList) this.registry.managedDevices).get(i);
                if (device != null) {
                    if (device.gatt != null) {
                        BleService.disconnectGatt(device.gatt);
                        device.gatt = null;
                    }
                }
            }
        }

        // Undoes what attachBleService set up, so the application and the service stop holding
        // this activity's registry.
        MyApplication.instance.prefsStore = null;
        registry = null;
        if (bleService != null) {
            bleService.profiles = null;
        }

        super.onDestroy();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 106:
                // Message 106 triggers a bounded reconnect attempt for the selected device.
                retryConnect();
                break;

            case 118:
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                byte[] data = characteristic.getValue();
                // A notification needs two counter bytes and a status byte; shorter or null values
                // are ignored.
                if (data != null && data.length >= 3) {
                    // The counter is big-endian, and the +2 skips the header and moves past the
                    // acknowledged block. For example, bytes 0x00 0x05 give counter 5, held at
                    // index 6, so blockIndex becomes 7, the block with counter 6.
                    blockIndex = (data[0] << 8 & 0xFF00) + (data[1] & 0xFF);
                    blockIndex += 2;
                    switch (data[2]) {
                        case 1:
                            // Past the last block the image is complete; the break leaves the
                            // switch before any write.
                            if (blockIndex >= imageBlocks.size()) {
                                onFirmwareUpdated();
                                break;
                            } else {
                                characteristic.setValue(imageBlocks.get(blockIndex));
                                runOnUiThread(new ProgressRunnable(blockIndex, 0, VersionListActivity.this));
                            }
                            bleService.writeCharacteristicValue(selectedDevice,
                                    "47e9ee40-47e9-11e4-8939-164230d1df67");
                            break;

                        // Status 2 makes the device receive the header block again.
                        case 2:
                            characteristic.setValue(imageBlocks.get(0));
                            bleService.writeCharacteristicValue(selectedDevice,
                                    "47e9ee40-47e9-11e4-8939-164230d1df67");
                            break;

                        // This status starts the data phase with the first data block, counter 0,
                        // at index 1.
                        case -86:
                            characteristic.setValue(imageBlocks.get(1));
                            bleService.writeCharacteristicValue(selectedDevice,
                                    "47e9ee40-47e9-11e4-8939-164230d1df67");
                            break;

                        // Reports progress, then after 3 seconds hands the characteristic to a
                        // DeferredRunnable. Once blockIndex passes the last block, the update is
                        // treated as finished instead.
                        case -69:
                            if (blockIndex < imageBlocks.size()) {
                                runOnUiThread(new ProgressRunnable(blockIndex, 0, VersionListActivity.this));
                                handler.postDelayed(new DeferredRunnable(5, this, characteristic),
                                        3000);
                            } else {
                                onFirmwareUpdated();
                            }
                            break;
                    }
                }
                break;

            case 117: {
                // Enable notifications on the SUOTA memory characteristic before sending the image
                BleGattHelper gattHelper = bleService.gattHelper;
                ManagedDevice targetDevice = this.selectedDevice;
                BluetoothGatt targetGatt = targetDevice.gatt;
                BluetoothGattCharacteristic memoryCharacteristic =
                        targetDevice.getCharacteristic("47e9ee40-47e9-11e4-8939-164230d1df67");
                // Without the characteristic or an open GATT nothing is enabled, but message 119
                // below is still sent.
                if (memoryCharacteristic != null && targetGatt != null) {
                    Context helperContext = gattHelper.context;
                    // BLUETOOTH_CONNECT is checked only when BleGattHelper reports the runtime
                    // permission as required. If it is denied, both the local notification switch
                    // and the descriptor write are skipped.
                    if (!BleGattHelper.isConnectPermissionRequired()
                            || PermissionHelper.checkPermission(helperContext,
                            "android.permission.BLUETOOTH_CONNECT") == 0) {
                        targetGatt.setCharacteristicNotification(memoryCharacteristic, true);
                    }
                    BluetoothGattDescriptor descriptor = memoryCharacteristic
                            .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (!BleGattHelper.isConnectPermissionRequired()
                                || PermissionHelper.checkPermission(helperContext,
                                "android.permission.BLUETOOTH_CONNECT") == 0) {
                            targetGatt.writeDescriptor(descriptor);
                        }
                    }
                }
                // Message 119, which builds and sends the image, follows one second after the
                // descriptor write request.
                handler.sendEmptyMessageDelayed(119, 1000);
                break;
            }

            case 119:
                // The RF image goes first, and the host image is chosen only once the RF versions
                // match; when both match nothing is sent. After an RF update, onFirmwareUpdated
                // sets the device's RF version, so the next 119 picks the host image.
                if (!TextUtils.equals(this.rfFirmwareVersion, selectedDevice.rfFirmwareVersion)) {
                    buildImageBlocks(rfblFile, "RF---SUOTA");
                } else if (!TextUtils.equals(this.hostFirmwareVersion, selectedDevice.hostFirmwareVersion)) {
                    buildImageBlocks(coblFile, "ACMETHERMO");
                }
                break;

            case 116:
                // Posted by onDeviceAddressChanged once the selected device has been seen again.
                bleService.stopScanning(false);
                break;

            case 105:
                // Redraws the device list after connection or write events.
                versionAdapter.notifyDataSetChanged();
                break;

            case 111:
                if (msg.obj instanceof HashMap) {
                    HashMap<String, ArrayList<ScannedDevice>> scanResults = (HashMap<String, ArrayList<ScannedDevice>>) msg.obj;

                    // Without both downloaded files no update can be offered, so the list is
                    // emptied.
                    if (coblFile == null || rfblFile == null) {
                        this.versionAdapter.devices = null;
                    } else {
                        // Collect Comet Blue devices whose firmware differs from the downloaded one
                        ArrayList<ScannedDevice> cometDevices = new ArrayList<>();

                        for (Map.Entry<String, ArrayList<ScannedDevice>> entry : scanResults.entrySet()) {
                            ArrayList<ScannedDevice> ownDevices = entry.getValue();
                            for (ScannedDevice device : ownDevices) {
                                // Only devices named like the NAL_comet_blue string, with an RF
                                // version that starts with RFBL and is not below RFBL0012, are
                                // candidates.
                                if (TextUtils.equals(device.name, getString(R.string.NAL_comet_blue))) {
                                    // Only devices with an RF firmware of RFBL0012 or newer
                                    if (!TextUtils.isEmpty(device.rfVersion) && device.rfVersion.startsWith("RFBL")) {
                                        // Plain string comparison, which orders same-length
                                        // zero-padded numbers correctly. "RFBL0013" gives a
                                        // positive result and is kept, while "RFBL0011" gives a
                                        // negative one and is skipped.
                                        int versionCompare = device.rfVersion.compareTo("RFBL0012");
                                        if (versionCompare >= 0) {
                                            // A device is listed when either its RF or its host
                                            // version differs from the downloaded versions; a
                                            // device already on both is left out.
                                            if (!TextUtils.equals(this.rfFirmwareVersion, device.rfVersion) ||
                                                    !TextUtils.equals(this.hostFirmwareVersion, device.hostVersion)) {
                                                cometDevices.add(device);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // After the registry loads the candidates, its updatableDevices are copied
                        // into a new list, so removals in onFirmwareUpdated touch only the
                        // adapter's list.
                        this.registry.loadScannedDevices(this, cometDevices);

                        ArrayList<ManagedDevice> updateDevices = new ArrayList<>();

                        for (ManagedDevice managedDevice : (ArrayList<ManagedDevice>) this.registry.updatableDevices) {
                            updateDevices.add(managedDevice);
                        }

                        this.versionAdapter.devices = updateDevices;
                    }

                    versionAdapter.notifyDataSetChanged();
                }

                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Tells which image was sent by looking for "COBL" in the header block, whose tail carries the
     * image file name. A host update saves the version, reconnects, updates the registry, removes
     * the device from the list and disconnects. An RF update only saves the version and
     * reconnects, leaving the device listed for its host update.
     */
    public final void onFirmwareUpdated() {
        if (new String(imageBlocks.get(0)).contains("COBL")) {
            backgroundLayout.setVisibility(View.GONE);
            UiHelper.showToast(VersionListActivity.this, getString(R.string.host_firmware_updated));
            selectedDevice.hostFirmwareVersion = hostFirmwareVersion;
            startDeviceConnect();
            this.registry.updateDevice(this.selectedDevice);

            ArrayList adapterDevices = versionAdapter.devices;
            if (adapterDevices != null && adapterDevices.remove(selectedDevice)) {
                versionAdapter.notifyDataSetChanged();
            }
            versionAdapter.notifyDataSetChanged();

            BleService.disconnectGatt(selectedDevice.gatt);
            return;
        }
        backgroundLayout.setVisibility(View.GONE);
        UiHelper.showToast(VersionListActivity.this, getString(R.string.rf_firmware_updated));
        selectedDevice.rfFirmwareVersion = rfFirmwareVersion;
        startDeviceConnect();
    }

    /**
     * Splits fwfile into a header plus 20-byte data blocks, each a 2-byte counter, 16 payload
     * bytes and a 2-byte CRC, then writes the header to start the transfer. Any IOException
     * returns without writing anything.
     */
    public final void buildImageBlocks(final File fwfile, String boardFwVersion) {
        FileInputStream fileInputStream = null;
        try {
            if (imageBlocks != null) {
                imageBlocks.clear();
            }
            fileInputStream = new FileInputStream(fwfile);
            // Reads up to 4096 bytes, i.e. 256 blocks' worth, per pass.
            byte[] dataBuffer = new byte[16 * 256];
            int readSize;

            int fileSize = (int) fwfile.length();
            // This is only the initial capacity: one slot per 16 bytes plus the header, so 1000
            // bytes gives 63.
            imageBlocks = new ArrayList<>((fileSize >> 4) + 1);
            {
                // Header block: version string, file size and the file name right-aligned.
                byte[] data = new byte[20];
                byte[] strByteArray = boardFwVersion.getBytes();
                System.arraycopy(strByteArray, 0, data, 0, strByteArray.length);
                // The size follows the tag as two big-endian bytes, so only its low 16 bits are
                // sent: 0x1234 is written as 0x12, 0x34. A 10-byte tag puts them at bytes 10 and
                // 11.
                data[strByteArray.length] = (byte) ((fileSize >> 8) & 0xFF);
                data[strByteArray.length + 1] = (byte) (fileSize & 0xFF);

                // File name without its extension.
                String fileName = fwfile.getName();
                // Cuts at the first dot, so "fw.v2.bin" becomes "fw". A name without a dot makes
                // substring throw, and the IOException handler does not catch that.
                fileName = fileName.substring(0, fileName.indexOf("."));
                byte[] nameTmpByteArray = fileName.getBytes();
                // The name is right-aligned in the last bytes; it must fit beside the tag and size
                // or it overwrites them.
                System.arraycopy(nameTmpByteArray, 0, data, data.length - nameTmpByteArray.length,
                        nameTmpByteArray.length);

                imageBlocks.add(data);
            }

            int preambleCount = 0;
            while ((readSize = fileInputStream.read(dataBuffer)) != -1) {
                int dataOffset = 0;

                // A last block shorter than 16 bytes is sent padded with zeros.
                while (dataOffset < readSize) {
                    byte[] data = new byte[20];
                    // Block counter, big-endian, starting at 0 for the first data block.
                    data[0] = (byte) ((preambleCount >> 8) & 0xFF);
                    data[1] = (byte) (preambleCount & 0xFF);
                    // Copies at most 16 bytes; the rest of data stays zero until the CRC is added.
                    System.arraycopy(dataBuffer, dataOffset, data, 2, Math.min(16, readSize - dataOffset));

                    // Build the CRC-16 lookup table (polynomial 0x1021) on first use
                    if (crcHelper == null) {
                        Crc16 newCrcHelper = new Crc16();
                        for (int index = 0; index < 256; index++) {
                            short entry = (short) (index << 8);
                            for (int bit = 0; bit < 8; bit++) {
                                entry = (short) ((0x8000 & entry) != 0 ? entry << 1 ^ 0x1021 : entry << 1);
                            }
                            // The table is static and shared by all instances, so rebuilding it
                            // for a new instance yields the same values.
                            Crc16.table[index] = entry;
                        }
                        crcHelper = newCrcHelper;
                    }
                    // CRC over the counter and payload, initial value 0xFFFF
                    short value = -1;
                    // Covers bytes 0 to 17 only, the counter and payload, MSB first with no final
                    // XOR. Together with the polynomial and start value, this is
                    // CRC-16/CCITT-FALSE.
                    for (int index = 0; index < data.length - 2; index++) {
                        value = (short) (value << 8 ^ Crc16.table[(byte) (value >> 8 ^ data[index]) & 0xFF]);
                    }

                    // The CRC is stored big-endian in the last two bytes.
                    data[data.length - 2] = (byte) (value >> 8);
                    data[data.length - 1] = (byte) value;

                    imageBlocks.add(data);

                    preambleCount++;
                    // The loop ends once dataOffset reaches readSize, so a short tail still gets
                    // one padded block.
                    dataOffset += 16;
                }
            }

        } catch (IOException e) {

            // Closing here and nulling the reference keeps the finally block from closing the
            // stream a second time.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    fileInputStream = null;
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Only the header is written here; further blocks are sent from message 118 as the device
        // acknowledges them. Without the characteristic nothing is sent.
        if (imageBlocks != null && imageBlocks.size() > 0) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = selectedDevice
                    .getCharacteristic("47e9ee40-47e9-11e4-8939-164230d1df67");
            if (bluetoothGattCharacteristic == null) {
                return;
            }
            bluetoothGattCharacteristic.setValue(imageBlocks.get(0));
            bleService.writeCharacteristicValue(selectedDevice, "47e9ee40-47e9-11e4-8939-164230d1df67");
        }
    }

    public final void startDeviceConnect() {
        // Queues a ConnectTask on the service's executor, paired with an AckTimeoutTask built for
        // this activity.
        AckTimeoutTask timeoutTask =
                new AckTimeoutTask(29, VersionListActivity.this);

        ConnectTask command =
                new ConnectTask(bleService, selectedDevice.device, timeoutTask);
        bleService.executor.execute(command);
    }

    @Override
    public final void onDeviceConnected(BluetoothDevice device, BluetoothGatt gatt, boolean connected) {
        super.onDeviceConnected(device, gatt, connected);
        // Any connection change refreshes the list.
        handler.obtainMessage(105).sendToTarget();
    }

    @Override
    public final void onDeviceAddressChanged(BluetoothDevice device) {
        if (selectedDevice != null) {
            // Only the selected device matters. Its new BluetoothDevice object replaces the stored
            // one and scanning stops.
            if (TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
                selectedDevice.device = device;
                handler.obtainMessage(116).sendToTarget();
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != null && characteristic != null) {
            // Notifications from other devices are dropped; selectedDevice must be non-null when
            // one arrives.
            if (TextUtils.equals(gatt.getDevice().getAddress(), selectedDevice.getAddress())) {
                handler.obtainMessage(118, characteristic).sendToTarget();
            }
        }
    }

    @Override
    public final void onDeviceInfoRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService gattService, BluetoothGattCharacteristic characteristic, byte[] bytes, String s) {
        super.onDeviceInfoRead(gatt, device, gattService, characteristic, bytes, s);

        if (TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
            String characteristicUUID = characteristic.getUuid().toString().toLowerCase();

            switch (characteristicUUID) {
                // Reading the first revision characteristic chains a read of the second, and both
                // steps also start a connect.
                case "00002a28-0000-1000-8000-00805f9b34fb":
                    bleService.readCharacteristicByUuid(selectedDevice, "00002a26-0000-1000-8000-00805f9b34fb");
                    startDeviceConnect();
                    break;

                case "00002a26-0000-1000-8000-00805f9b34fb":
                    startDeviceConnect();
                    // When the device's host version sorts below the NAL_firmware_version string
                    // (ignoring case), ActivityRunnable 28 runs after 3 seconds. Otherwise the
                    // control characteristic is written, and its write callback continues the
                    // update.
                    if (getString(R.string.NAL_firmware_version)
                            .compareToIgnoreCase(selectedDevice.hostFirmwareVersion) > 0) {
                        handler.postDelayed(new ActivityRunnable(28, this), 3000);
                    } else {
                        bleService.writeCharacteristicValue(selectedDevice, "47e9ee30-47e9-11e4-8939-164230d1df67");
                    }
                    break;
            }
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt == null || gatt.getDevice() == null) {
            return;
        }

        // Writes from other devices, or without a characteristic, are ignored and not passed to
        // the superclass.
        if (characteristic != null &&
                TextUtils.equals(selectedDevice.getAddress(), gatt.getDevice().getAddress())) {

            String characteristicUUID = characteristic.getUuid().toString().toLowerCase();

            if (TextUtils.isEmpty(characteristicUUID)) {
                return;
            }

            super.onCharacteristicWrite(gatt, characteristic, status);

            switch (characteristicUUID) {
                case "47e9ee30-47e9-11e4-8939-164230d1df67":
                    handler.obtainMessage(105).sendToTarget();
                    // The list refreshes on any result, but notifications are enabled (message
                    // 117) only after a successful write.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        handler.obtainMessage(117).sendToTarget();
                    }
                    break;
            }

        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Comparison is by reference, so tapping the same list entry twice counts as the same
        // device.
        ManagedDevice previousSelectedDevice = selectedDevice;

        selectedDevice = (ManagedDevice) versionAdapter.devices
                .get(position);

        // If already selected, start the update
        if (selectedDevice == previousSelectedDevice) {
            // A second tap on a device in updateState 1 starts sending the image; in any other
            // state it is disconnected and scanned for again.
            if (selectedDevice.updateState == 1) {
                handler.obtainMessage(119).sendToTarget();
                return;
            }
            BleService.disconnectGatt(selectedDevice.gatt);
        } else {
            // DISCONNECT PREVIOUS
            if (previousSelectedDevice != null) {
                // Switching devices disconnects the previous one first.
                BleService.disconnectGatt(previousSelectedDevice.gatt);
            }
        }

        // A fresh scan follows every tap that does not start the update.
        startScan();
    }

    @Override
    public final void onStart() {
        super.onStart();

        ConnectivityManager cm =
                (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        // A null ConnectivityManager is treated as offline, so the network dialog is shown.
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        boolean isConnected = (activeNetwork != null) &&
                (activeNetwork.isConnected());

        if (isConnected && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            if (!updateStarted) {
                // Set before the tasks run, so a later onStart never starts them again, even if a
                // download fails.
                updateStarted = true;

                // Both archives go to the same updateFiles folder under the service's storage
                // directory.
                File firmwareFolder = bleService.getStorageDirectory("/updateFiles/");
                String folderPath = firmwareFolder.getAbsolutePath();
                AsyncTask coblTask =
                        new FirmwareDownloadTask(
                                "https://updates.example/SUOTA/COBL.zip",
                                folderPath, this);
                AsyncTask rfblTask =
                        new FirmwareDownloadTask("https://updates.example/SUOTA/RFBL.zip",
                                folderPath, this);
                coblTask.execute(new Void[0]);
                rfblTask.execute(new Void[0]);
            }
        } else {
            UiHelper.showConfirmDialog(getString(R.string.open_network), this,
                    new ActivityClickListener(this, 3));
        }
    }

    @Override
    public final void attachBleService() {
        super.attachBleService();

        DeviceRegistry registry = new DeviceRegistry(this, null);
        // The new registry becomes both the application's prefsStore and the service's profiles,
        // and onDestroy clears both.
        MyApplication.instance.prefsStore = registry;
        this.registry = registry;
        bleService = MyApplication.instance.bleService;

        // Without a running service the activity closes itself.
        if (this.bleService == null) {
            finish();
        } else {
            this.bleService.profiles = this.registry;
        }
    }

    public final void retryConnect() {
        ManagedDevice device =
                this.selectedDevice;
        // retryCount is not reset here, so a device gets at most five attempts in total; at count
        // 3 it tries twice more. A failed attempt shows a toast and retries at once.
        if (device.retryCount < 5) {
            device.retryCount++;
            if (!bleService.connectDevice(device.device, device.gatt)) {
                UiHelper.showToast(this,
                        getString(R.string.connect_to_special_bluetooth_device_failed));
                this.retryConnect();
            }
        }
    }
}
