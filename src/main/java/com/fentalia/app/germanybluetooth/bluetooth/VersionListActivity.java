/*
 * Downloads two zipped firmware images, lists the stored devices whose recorded versions differ
 * from them, and sends one image at a time to the chosen device over BLE. onStart starts both
 * downloads, and each completed download is unpacked. Once both images are on disk, the stored
 * rooms and devices are fetched and filtered into the list. Tapping a device scans for it,
 * connects, reads its version characteristics and writes 47e9ee30; a successful write enables
 * notifications and sends a start packet. After that, every notification decides which cmdList
 * packet goes next, and service callbacks reach the views through uiHandler messages handled in
 * handleMessage.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.VersionUpdateAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.config.Common;
import com.fentalia.app.germanybluetooth.downloader.DownLoaderTask;
import com.fentalia.app.germanybluetooth.downloader.ZipExtractorTask;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.CRC;
import utils.DialogUtils;
import utils.MyToastUtil;

public class VersionListActivity extends BleActivity {

    private ListView updateLV;
    private VersionUpdateAdapter adapter;
    private File rfblFile;
    private File coblFile;
    /**
     * Set before the first download, so later onStart calls, such as on returning from the network
     * settings screen, do not download again.
     */
    private boolean hasDoDownLoadWork = false;
    private String coblFileName;
    private String rfblFileName;
    /**
     * Device being updated. Every BLE callback is compared against its address, so callbacks for
     * other devices are dropped.
     */
    public DeviceDetailsBean selectedDevice;
    /**
     * Packets for the image being sent. Entry 0 is the start packet and entry k for k of 1 or more
     * carries data packet number k-1. The list is rebuilt on every startUpdate call.
     */
    private ArrayList<byte[]> cmdList;
    /**
     * Position in cmdList of the next packet to send, set from each device notification.
     */
    private int index;
    private RelativeLayout backgroundRL;
    private TextView backgroundTV;
    private ImageView iv;
    /**
     * Created on first use by modRTU_CRC.
     */
    private CRC mCRC;
    /**
     * Status values the device reports in byte 2 of a notification; receivedNotification switches
     * on them.
     */
    private static final byte DATAOK = -69;
    private static final byte STARTOK = -86;
    private static final byte ACK = (byte) 0x01;
    private static final byte NACK = (byte) 0x00;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.version_update_activity);
        updateLV = (ListView) findViewById(R.id.version_update_lv);
        iv = (ImageView) findViewById(R.id.item_background_iv);
        backgroundTV = (TextView) findViewById(R.id.background_tv);
        backgroundRL = (RelativeLayout) findViewById(R.id.background_rl);
        adapter = new VersionUpdateAdapter(this);
        updateLV.setAdapter(adapter);
        updateLV.setOnItemClickListener(this);
    }

    /**
     * A fresh RoomBean becomes the current room both app-wide and in the BLE service, so device
     * updates land in this screen's room. Without a service there is nothing to talk to, and the
     * activity closes.
     */
    @Override
    protected void loadData() {
        super.loadData();
        mRoom = new RoomBean(this, null);
        MyApplication.instance.mCurrentRoom = mRoom;
        bleService = MyApplication.instance.bleService;
        if (bleService == null) {
            finish();
        } else {
            bleService.setCurrentRoom(mRoom);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.version_update));
        setActionBarLeft(R.mipmap.left_back);
        // The base content view is hidden, and this screen shows only its own list.
        baseView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a network the images cannot be fetched. The dialog either opens the wireless
        // settings or closes the screen, and the download waits for the next onStart.
        if (!isConnected(this)) {
            DialogUtils.confirmDialog(getString(R.string.open_network), this, new DialogUtils.DialogCallBack() {
                @Override
                public void onPositiveButton(Object obj) {
                    super.onPositiveButton(obj);
                    // 跳转到设置网络界面
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onNegativeButton(Object obj) {
                    super.onNegativeButton(obj);
                    finish();
                }
            });
        } else {
            if (!hasDoDownLoadWork) {
                hasDoDownLoadWork = true;
                doDownLoadWork();
            }
        }
    }

    /**
     * Runs when one download ends, and a negative result closes the screen. Otherwise, unpacked
     * files of the same kind (.DTA for a COBL URL, .img for an RFBL URL) are deleted from
     * updateFiles first. This keeps the later search for the unpacked image from picking up a
     * leftover from an earlier run.
     */
    public void downloadFinished(String url, Long result) {
        if (result < 0) {
            // 下载出错,无法完成
            finish();
            return;
        }
        File file = bleService.ifParentDirNotExistCreate("/updateFiles/");
        String[] files = file.list();
        String postStr = null;
        if (url.contains("COBL")) {
            postStr = ".DTA";
        } else if (url.contains("RFBL")) {
            postStr = ".img";
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(postStr)) {
                File f = new File(file.getPath() + File.separator + files[i]);
                f.delete();
            }
        }
        doZipExtractorWork(url);
    }

    /**
     * Runs after an archive is extracted, and any nonzero result closes the screen. The first file
     * with the matching extension is kept. Only when both the COBL and RFBL images are known are
     * their names, cut at the first dot (X12.img gives X12), taken as target versions and the
     * device list requested. Whichever extraction completes last triggers that request.
     */
    public void unzipFinished(String url, Long result) {
        if (result != 0) {
            finish();
            return;
        }
        File file = bleService.ifParentDirNotExistCreate("/updateFiles/");
        String[] files = file.list();
        if (url.contains("COBL")) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".DTA")) {
                    coblFile = new File(file.getPath() + File.separator + files[i]);
                    break;
                }
            }
        } else if (url.contains("RFBL")) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".img")) {
                    rfblFile = new File(file.getPath() + File.separator + files[i]);
                    break;
                }
            }
        }
        if (coblFile != null && rfblFile != null) {
            coblFileName = coblFile.getName();
            coblFileName = coblFileName.substring(0, coblFileName.indexOf("."));
            rfblFileName = rfblFile.getName();
            rfblFileName = rfblFileName.substring(0, rfblFileName.indexOf("."));
            bleService.getAllRoomAndDevices(uiHandler, GET_ALL_ROOM_AND_DEVICE);
        }
    }

    /**
     * Extracts the archive named by url into updateFiles, the folder the old images were just
     * deleted from.
     */
    public void doZipExtractorWork(String url) {
        File updateFileDir = bleService.ifParentDirNotExistCreate("/updateFiles/");
        String extractFolder = updateFileDir.getPath();
        ZipExtractorTask task = new ZipExtractorTask(url, extractFolder, this, true);
        task.execute();
    }

    /**
     * Both archives go to updateFiles. The two tasks are independent, so their completions may
     * arrive in either order.
     */
    private void doDownLoadWork() {
        File file = bleService.ifParentDirNotExistCreate("/updateFiles/");
        String destinationDir = file.getAbsolutePath();
        DownLoaderTask coblTask = new DownLoaderTask(Common.FIRMWARE_BASE_URL + "/SUOTA/COBL.zip", destinationDir, this);
        DownLoaderTask rfblTask = new DownLoaderTask(Common.FIRMWARE_BASE_URL + "/SUOTA/RFBL.zip", destinationDir, this);
        coblTask.execute();
        rfblTask.execute();
    }

    /**
     * Tapping a different device drops the old device's connection and scans for the new one.
     * Tapping the same device again starts the update directly when successSetPin is 1; otherwise
     * it disconnects and scans from scratch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceDetailsBean lastSelectedDevice = selectedDevice;
        selectedDevice = adapter.getItem(position);
        if (selectedDevice != lastSelectedDevice) {
            if (lastSelectedDevice != null) {
                BleService.disconnectGatt(lastSelectedDevice.gatt);
            }
            startScanning();
        } else if (selectedDevice.successSetPin == 1) {
            uiHandler.obtainMessage(START_UPDATE).sendToTarget();
        } else {
            BleService.disconnectGatt(selectedDevice.gatt);
            startScanning();
        }
    }

    /**
     * Retries by recursion until hasTryConnectTime reaches MAX_TRY_CONNECT_TIME, with one toast
     * per attempt. If the limit were 3 and every connect call returned false, three attempts would
     * run and then the method would stop without further action.
     */
    private void connectToDevices() {
        if (selectedDevice.hasTryConnectTime < DeviceDetailsBean.MAX_TRY_CONNECT_TIME) {
            selectedDevice.hasTryConnectTime++;
            showReconnectToast(selectedDevice.showName, selectedDevice.hasTryConnectTime);
            if (bleService.connect(selectedDevice.ble, selectedDevice.gatt)) {
                LogUtils.d("try connect to %s", selectedDevice.getAddress());
                dismissLoadingDialog();
            } else {
                MyToastUtil.showToastShort(this, getString(R.string.connect_to_special_bluetooth_device_failed));
                connectToDevices();
            }
        }
    }

    /**
     * The RF image goes first: it is sent whenever the device's rfblVersion differs from the
     * downloaded RFBL name. The COBL image is chosen only once the RF versions match, and if both
     * match nothing is sent.
     */
    private void startUpdate() {
        if (!TextUtils.equals(rfblFileName, selectedDevice.rfblVersion)) {
            startUpdate(rfblFile, "RF---SUOTA");
        } else if (!TextUtils.equals(coblFileName, selectedDevice.coblVersion)) {
            startUpdate(coblFile, "FENBEVIO");
        }
    }

    private void startUpdate(File file, String startOtaCmd) {
        if (cmdList != null) {
            cmdList.clear();
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            int fileLen = (int) file.length();
            // count is only a capacity hint: one start packet plus roughly one data packet per 16
            // bytes. A 40-byte file gives (40>>4)+1 = 3, while four entries are added.
            int count = (fileLen >> 4) + 1;
            cmdList = new ArrayList<>(count);
            // 1.发送开始的命令，并将文件总长度数据发送出去
            byte[] cmd = new byte[20];
            // Start packet layout in 20 bytes: the command text from byte 0, the file length as
            // two big-endian bytes right after it, and the file's base name right-aligned at the
            // end, with unused bytes left zero. For FENBEVIO (8 bytes) and a 40-byte file, byte 8
            // is 0 and byte 9 is 40. Only the low 16 bits of the length fit.
            byte[] bytes = startOtaCmd.getBytes();
            System.arraycopy(bytes, 0, cmd, 0, bytes.length);
            cmd[bytes.length] = (byte) (fileLen >> 8);
            cmd[bytes.length + 1] = (byte) fileLen;
            String fileName = file.getName();
            fileName = fileName.substring(0, fileName.indexOf("."));
            bytes = fileName.getBytes();
            System.arraycopy(bytes, 0, cmd, 20 - bytes.length, bytes.length);
            cmdList.add(cmd);
            // This local shadows the index field and numbers the data packets from 0.
            int index = 0;
            bytes = new byte[4096];
            int len;
            while ((len = fileInputStream.read(bytes)) != -1) {
                int offset = 0;
                // A last block shorter than 16 bytes is sent padded with zeros.
                while (offset < len) {
                    // Data packet layout: bytes 0-1 hold the packet number big-endian, bytes 2-17
                    // up to 16 file bytes, and bytes 18-19 the CRC of bytes 0-17, high byte first.
                    // A 40-byte file yields packets 0, 1 and 2, the last holding 8 file bytes and
                    // 8 zero bytes.
                    cmd = new byte[20];
                    cmd[0] = (byte) (index >> 8);
                    cmd[1] = (byte) index;
                    System.arraycopy(bytes, offset, cmd, 2, Math.min(16, len - offset));
                    offset += 16;
                    index++;
                    // Only the low 16 bits of the sign-extended short are stored, in the two slots
                    // the CRC skipped.
                    int crc16 = modRTU_CRC(cmd, cmd.length - 2);
                    cmd[cmd.length - 2] = (byte) (crc16 >> 8);
                    cmd[cmd.length - 1] = (byte) crc16;
                    cmdList.add(cmd);
                }
            }
            fileInputStream.close();
        } catch (IOException e) {
            // 出现异常结束
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // After a read error the transfer is not started.
            return;
        }
        // 发送文件
        if (cmdList != null && cmdList.size() > 0) {
            String uuid = "47e9ee40-47e9-11e4-8939-164230d1df67";
            BluetoothGattCharacteristic ch = selectedDevice.getCharacter(uuid);
            if (ch != null) {
                ch.setValue(cmdList.get(0));
                LogUtils.d(new String(cmdList.get(0)));
                LogUtils.d(cmdList.get(0));
                bleService.writeCharacteristic(selectedDevice, uuid);
            }
        }
    }

    /**
     * When the found device matches the selected address, it is stored, and handleMessage then
     * stops scanning and connects.
     */
    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        if (selectedDevice != null && TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
            selectedDevice.ble = device;
            uiHandler.obtainMessage(DEVICE_HAS_FOUND).sendToTarget();
        }
    }

    /**
     * Only the first result in the batch matching the selected address is used; the rest of the
     * batch is skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void uiDeviceFound(List<ScanResult> results) {
        if (results != null) {
            for (ScanResult result : results) {
                if (result.getDevice() != null) {
                    if (selectedDevice != null && TextUtils.equals(result.getDevice().getAddress(), selectedDevice.getAddress())) {
                        selectedDevice.ble = result.getDevice();
                        uiHandler.obtainMessage(DEVICE_HAS_FOUND).sendToTarget();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every connection change only refreshes the list after the base class has handled it.
     */
    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice device, boolean isConnected) {
        super.uiDeviceConnectionStatusChanged(gatt, device, isConnected);
        uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
    }

    /**
     * After a 2a28 value arrives, the 2a26 characteristic is requested, and the record is saved
     * after each. After a 2a26 value, 47e9ee30 is written: 3 seconds later if the
     * NAL_firmware_version string sorts after the device's coblVersion ignoring case, otherwise at
     * once. The completed write continues in uiWriteComplete.
     */
    @Override
    public void uiNewValueForCharacteristic(final BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, final BluetoothGattCharacteristic characteristic, byte[] rawValue, String timestamp) {
        super.uiNewValueForCharacteristic(gatt, device, service, characteristic, rawValue, timestamp);
        if (TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
            String uuid = characteristic.getUuid().toString().toLowerCase();
            switch (uuid) {
                case "00002a28-0000-1000-8000-00805f9b34fb":
                    bleService.readCharacteristic(selectedDevice, "00002a26-0000-1000-8000-00805f9b34fb");
                    updateRecord();
                    break;
                case "00002a26-0000-1000-8000-00805f9b34fb":
                    updateRecord();
                    String values = getString(R.string.NAL_firmware_version);
                    if (values.compareToIgnoreCase(selectedDevice.coblVersion) > 0) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bleService.writeCharacteristic(selectedDevice, "47e9ee30-47e9-11e4-8939-164230d1df67");
                            }
                        }, 3000);
                    } else {
                        bleService.writeCharacteristic(selectedDevice, "47e9ee30-47e9-11e4-8939-164230d1df67");
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the room stored for the device. If the returned address still matches the selected
     * device, the device is written back under that room. Errors are ignored.
     */
    public void updateRecord() {
        bleService.queryDeviceRoom(selectedDevice.ble, new DataBaseService.OnDbResult() {
            @Override
            public void onSuccess(Object room, Object address) {
                String roomName = (String) room;
                String deviceBleMacAddress = (String) address;
                if (TextUtils.equals(deviceBleMacAddress, selectedDevice.getAddress())) {
                    bleService.updateRecord(roomName, selectedDevice);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Only writes to the selected device are handled. A 47e9ee30 write with status 0 posts
     * SET_PIN_SUCCESS, which leads to the transfer; any other status only refreshes the list.
     */
    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt != null && gatt.getDevice() != null && characteristic != null) {
            if (TextUtils.equals(selectedDevice.getAddress(), gatt.getDevice().getAddress())) {
                String uuid = characteristic.getUuid().toString().toLowerCase();
                if (!TextUtils.isEmpty(uuid)) {
                    super.uiWriteComplete(gatt, characteristic, status);
                    switch (uuid) {
                        case "47e9ee30-47e9-11e4-8939-164230d1df67":
                            uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                            if (status == 0) {
                                uiHandler.obtainMessage(SET_PIN_SUCCESS).sendToTarget();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Notifications from the selected device reach receivedNotification through the handler, with
     * the characteristic as payload.
     */
    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.uiGotNotification(gatt, characteristic);
        if (gatt != null && characteristic != null) {
            if (TextUtils.equals(gatt.getDevice().getAddress(), selectedDevice.getAddress())) {
                uiHandler.obtainMessage(RECEIVED_NOTIFICATION, characteristic).sendToTarget();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_UI:
                adapter.notifyDataSetChanged();
                break;
            case CONNECT_TO_DEVICES:
                if (!selectedDevice.connected) connectToDevices();
                break;
            // The filtered list replaces the adapter content.
            case GET_ALL_ROOM_AND_DEVICE:
                if (msg.obj instanceof HashMap) {
                    HashMap<String, ArrayList<DataBaseBean>> allDevicesMap = (HashMap<String, ArrayList<DataBaseBean>>) msg.obj;
                    ArrayList<DeviceDetailsBean> needUpdateDevices = getCometBlueList(allDevicesMap);
                    adapter.setList(needUpdateDevices);
                }
                break;
            // Scanning is stopped before the connection attempts start.
            case DEVICE_HAS_FOUND:
                bleService.stopScanning(false);
                connectToDevices();
                break;
            // Notifications on 47e9ee40 are requested, and START_UPDATE follows 1 second later,
            // since every packet after the start packet is sent in response to those
            // notifications.
            case SET_PIN_SUCCESS:
                bleService.getBleWrapper().setNotificationForCharacteristic(selectedDevice.gatt, selectedDevice.getCharacter("47e9ee40-47e9-11e4-8939-164230d1df67"), true);
                uiHandler.sendEmptyMessageDelayed(START_UPDATE, 1000);
                break;
            case RECEIVED_NOTIFICATION:
                receivedNotification((BluetoothGattCharacteristic) msg.obj);
                break;
            case START_UPDATE:
                startUpdate();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Handles a device reply of at least 3 bytes: bytes 0-1 are a big-endian packet number n and
     * byte 2 a status. index becomes n+2, the cmdList position of data packet n+1, since position
     * 0 is the start packet. For example, a reply 00 05 with ACK sets index 7 and sends the packet
     * numbered 6. Once index passes the end of cmdList, the whole image has been sent.
     */
    private void receivedNotification(final BluetoothGattCharacteristic characteristic) {
        byte[] values = characteristic.getValue();
        if (values != null && values.length >= 3) {
            index = ((values[0] << 8) & 0xFF00) + (values[1] & 0xFF) + 2;
            LogUtils.d(values);
            // byte 2 carries the device's status for the last packet
            switch (values[2]) {
                case NACK:// resend the start command
                    // On NACK the start packet is sent again, whatever number the reply carried.
                    characteristic.setValue(cmdList.get(0));
                    bleService.writeCharacteristic(selectedDevice, "47e9ee40-47e9-11e4-8939-164230d1df67");
                    break;
                case ACK:
                    if (index < cmdList.size()) {
                        characteristic.setValue(cmdList.get(index));
                        updateProgress(index);
                        bleService.writeCharacteristic(selectedDevice, "47e9ee40-47e9-11e4-8939-164230d1df67");
                    } else {
                        showUpdateSuccess();
                    }
                    break;
                case DATAOK:// continue with the next packet after a delay
                    // DATAOK works like ACK, but the next write waits 3 seconds, and the runnable
                    // reads the index field when it runs.
                    if (index < cmdList.size()) {
                        updateProgress(index);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                characteristic.setValue(cmdList.get(index));
                                bleService.writeCharacteristic(selectedDevice, "47e9ee40-47e9-11e4-8939-164230d1df67");
                            }
                        }, 3000);
                    } else {
                        showUpdateSuccess();
                    }
                    break;
                // STARTOK sends the first data packet, at position 1; the number in bytes 0-1 is
                // not used.
                case STARTOK:
                    characteristic.setValue(cmdList.get(1));
                    bleService.writeCharacteristic(selectedDevice, "47e9ee40-47e9-11e4-8939-164230d1df67");
                    break;
            }
        }
    }

    /**
     * Shows the share of packets sent, as a percentage in the text and as a drawable level scaled
     * to 0-10000. At index 50 of 200 packets that is 25% and level 2500.
     */
    private void updateProgress(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backgroundRL.setVisibility(View.VISIBLE);
                int progress = (int) (index * 1.0 / cmdList.size() * 100.0);
                iv.getDrawable().setLevel((int) (index * 1.0 / cmdList.size() * 10000.0));
                backgroundTV.setText(progress + "%");
            }
        });
    }

    /**
     * Tells which image finished from the start packet, whose tail carries the image's base name.
     * If that text contains COBL, the COBL version is recorded and the device is removed from the
     * room and the list and disconnected. Otherwise only the RF version is recorded and the device
     * stays listed, so a later START_UPDATE picks the COBL image, because rfblVersion now matches.
     */
    private void showUpdateSuccess() {
        if (new String(cmdList.get(0)).contains("COBL")) {
            backgroundRL.setVisibility(View.GONE);
            MyToastUtil.showToastShort(this, getString(R.string.host_firmware_updated));
            selectedDevice.coblVersion = coblFileName;
            updateRecord();
            mRoom.remove(selectedDevice);
            adapter.removeItem(selectedDevice);
            adapter.notifyDataSetChanged();
            BleService.disconnectGatt(selectedDevice.gatt);
        } else {
            backgroundRL.setVisibility(View.GONE);
            MyToastUtil.showToastShort(this, getString(R.string.rf_firmware_updated));
            selectedDevice.rfblVersion = rfblFileName;
            updateRecord();
        }
    }

    /**
     * Returns null until both images are unpacked. From all stored devices, it keeps those whose
     * originalName equals NAL_comet_blue and whose rfblVersion starts with RFBL and sorts at or
     * after RFBL0012 as a plain string. The RF or COBL version must also differ from a downloaded
     * image, so RFBL0011 is skipped and RFBL0012 qualifies. The matches are loaded into the room,
     * and the room's to-connect list becomes the result.
     */
    private ArrayList<DeviceDetailsBean> getCometBlueList(HashMap<String, ArrayList<DataBaseBean>> allDevicesMap) {
        ArrayList<DeviceDetailsBean> needUpdateDevices = null;
        if (coblFile != null && rfblFile != null) {
            ArrayList<DataBaseBean> cometBlueDevices = new ArrayList<>();
            Set<Map.Entry<String, ArrayList<DataBaseBean>>> entries = allDevicesMap.entrySet();
            for (Map.Entry<String, ArrayList<DataBaseBean>> entry : entries) {
                ArrayList<DataBaseBean> deviceBeen = entry.getValue();
                if (deviceBeen == null) continue;
                for (DataBaseBean dataBaseBean : deviceBeen) {
                    if (TextUtils.equals(dataBaseBean.originalName, getString(R.string.NAL_comet_blue))) {
                        // 不为空的才需要检查
                        if (!TextUtils.isEmpty(dataBaseBean.rfblVersion) && dataBaseBean.rfblVersion.startsWith("RFBL") && dataBaseBean.rfblVersion.compareTo("RFBL0012") >= 0) {
                            if (!TextUtils.equals(rfblFileName, dataBaseBean.rfblVersion) || !TextUtils.equals(coblFileName, dataBaseBean.coblVersion)) {
                                cometBlueDevices.add(dataBaseBean);
                            }
                        }
                    }
                }
            }
            mRoom.updateDeviceListFromDB(this, cometBlueDevices);
            needUpdateDevices = new ArrayList<>();
            for (DeviceDetailsBean details : mRoom.getNeedToTryConnect()) {
                needUpdateDevices.add(details);
            }
        }
        return needUpdateDevices;
    }

    /**
     * Every connected device's GATT is disconnected and cleared. The shared current room is then
     * reset in both the application and the service, so neither keeps pointing at this screen's
     * room.
     */
    @Override
    protected void onDestroy() {
        if (mRoom != null) {
            for (int i = 0; i < mRoom.getHasConnected().size(); i++) {
                DeviceDetailsBean deviceDetailsBean = mRoom.getHasConnected().get(i);
                if (deviceDetailsBean != null && deviceDetailsBean.gatt != null) {
                    BleService.disconnectGatt(deviceDetailsBean.gatt);
                    deviceDetailsBean.gatt = null;
                }
            }
        }
        MyApplication.instance.mCurrentRoom = null;
        mRoom = null;
        if (bleService != null) {
            bleService.setCurrentRoom(null);
        }
        super.onDestroy();
    }


    /**
     * Creates the CRC helper on first call and passes buf and len to crcCompute. startUpdate
     * passes 18, leaving the last two bytes free for the result.
     */
    private short modRTU_CRC(byte[] buf, int len) {
        if (mCRC == null) {
            mCRC = new CRC();
        }
        return mCRC.crcCompute(buf, len);
    }

    /**
     * Reached through VersionListActivity$$PermissionProxy when the permission is granted; the
     * handling is left to BleActivity.
     */
    @PermissionGrant(ACCESS_COARSE_LOCATION)
    @Override
    public void requestCoarseLocationSuccess() {
        super.requestCoarseLocationSuccess();
    }

    /**
     * Reached through VersionListActivity$$PermissionProxy when the permission is denied; the
     * handling is left to BleActivity.
     */
    @PermissionDenied(ACCESS_COARSE_LOCATION)
    @Override
    public void requestCoarseLocationFailed() {
        super.requestCoarseLocationFailed();
    }
}
