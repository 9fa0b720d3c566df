/*
 * Shows one room's devices, connects them over Bluetooth LE, runs their setup reads and writes,
 * and mirrors the room temperature on a dial. loadRegistry builds the shared DeviceRegistry.
 * loadDeviceData queues a database task keyed to message 104, and handleMessage turns messages 78
 * and 104–107 into connect attempts and view refreshes. GATT callbacks chain per-device steps: a
 * software revision read leads to a firmware read, whose result either schedules a DeviceRetryTask
 * or writes 47e9ee30, and that write's ack triggers further writes and reads. The flags
 * needsGattSetup and needsStatusCheck limit some reads to once per restart, and resumed limits
 * connecting to the visible phase.
 */
package com.fenbevio.europrog2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fenbevio.europrog2.MyApplication;
import com.fenbevio.europrog2.widgets.SeekArc;
import com.fenbevio.europrog2.widgets.swipe.SwipeLayout;

import receivers.ReceiverRegistrar;

import adapters.DeviceListAdapter;

import base.BaseBleActivity;
import base.DbCallback;

import model.DeviceSchedule;
import model.ManagedDevice;

import settings.TemperatureSetting;

import tasks.DatabaseSaveTask;

import uuids.UuidClassifier;

import room.DeviceRetryTask;
import room.FinishReceiver;
import room.SettingsListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import storage.DeviceRegistry;

import ui.UiHelper;

public class RoomDevicesActivity extends BaseBleActivity {

    public static final int zeroValue = 0;
    public DeviceListAdapter deviceAdapter;
    public ListView deviceListView;
    public SeekArc seekArc;
    public ImageView settingsIcon;
    public ImageView bluetoothIcon;
    public TextView temperatureText;
    public TextView temperatureUnitText;
    public ImageView arrowIcon;
    public Button setPinButton;
    public FinishReceiver finishReceiver;
    /**
     * True until loadDeviceData has queued the database task; onRestart sets it again when
     * Bluetooth is off, so the task is queued once more.
     */
    public boolean firstResume = true;
    /**
     * Cleared by the first successful 47e9ee30 ack, so 47e9ee2b is read once until onRestart
     * re-arms it.
     */
    public boolean needsGattSetup = true;
    /**
     * Cleared by the first ack whose UUID UuidClassifier puts in class 2, so 47e9ef59 is read once
     * until onRestart re-arms it.
     */
    public boolean needsStatusCheck = true;
    /**
     * True only between onResume and onPause; connectFoundDevices does nothing while it is false.
     */
    public boolean resumed;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other non-OK result leaves the registry unchanged.
        if(resultCode != RESULT_OK)
            return;

        switch(requestCode) {
            // 103 is the request code openDeviceList passes; the chosen devices come back under
            // the new_add_ble_devices string key.
            case 103:
                ArrayList selectedDevices = data.getParcelableArrayListExtra(
                        getResources().getString(R.string.new_add_ble_devices));
                // A null or empty selection adds nothing.
                if(selectedDevices != null && selectedDevices.size() > 0)
                    registry.addDevices(this, selectedDevices);
        }
    }

    /**
     * Maps the stored value onto the dial and label: 9 shows off at progress 0, 61 shows on at the
     * dial maximum, and 16–56 sets progress to value−15 and shows value/2. For example, 40 gives
     * progress 25 and the text 20.0. Any other value leaves both views as they were, and passing
     * false changes only the text.
     */
    public final void updateTemperatureView(boolean updateSeekArc) {
        DeviceSchedule settings = (DeviceSchedule)registry.schedule;
        TemperatureSetting temperature = settings.temperature;
        int currentTemp = temperature.value;

        if(currentTemp == 9) {
            TextView textView = temperatureText;
            SeekArc arcView = seekArc;
            if(updateSeekArc)
                arcView.setProgress(0);

            textView.setText(getString(R.string.off));
            temperatureUnitText.setVisibility(View.GONE);
        } else if(currentTemp == 61) {
            TextView textView = temperatureText;
            SeekArc arcView = seekArc;
            if(updateSeekArc)
                arcView.setProgress(arcView.getMax());

            textView.setText(getString(R.string.on));
            temperatureUnitText.setVisibility(View.GONE);
        } else if(currentTemp >= 16 && currentTemp <= 56) {
            TextView textView = temperatureText;
            SeekArc arcView = seekArc;
            if(updateSeekArc)
                arcView.setProgress(currentTemp - 15);

            textView.setText(String.valueOf(settings.temperature.value / 2.0D));
            temperatureUnitText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the bluetooth icon only when devices is empty and savedDevices is not, else the
     * warning icon. It then points the adapter at the registry's own primary or secondary list,
     * chosen by the arrow's selected state, so registry changes show after notifyDataSetChanged.
     */
    public final void updateDeviceIcon() {
        ImageView icon = bluetoothIcon;
        if(registry.devices.size() == 0 && registry.savedDevices.size() > 0)
            icon.setImageResource(R.mipmap.bluetooth);
        else
            icon.setImageResource(R.mipmap.warning);

        DeviceListAdapter adapter = deviceAdapter;
        if(arrowIcon.isSelected())
            adapter.items = registry.primaryDevices;
        else
            adapter.items = registry.secondaryDevices;


        adapter.notifyDataSetChanged();
    }

    @Override public final void bindViews() {
        setContentLayout(R.layout.room_devices_activity);
        bluetoothIcon = (ImageView) findViewById(R.id.bluetooth_icon_iv);
        settingsIcon = (ImageView)findViewById(R.id.settings_iv);
        seekArc = (SeekArc)findViewById(R.id.seekArc);
        temperatureText = (TextView)findViewById(R.id.temperature_tv);
        temperatureUnitText = (TextView)findViewById(R.id.temperature_unit);
        arrowIcon = (ImageView)findViewById(R.id.arrow_iv);
        setPinButton = (Button)findViewById(R.id.set_pin_btn);
        deviceListView = (ListView)findViewById(R.id.device_detial_lv);

        // FinishReceiver listens for the "finish" action that SettingActivity.finishSetting
        // broadcasts; onDestroy unregisters it.
        finishReceiver = new FinishReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        ReceiverRegistrar.register(this, finishReceiver, filter);
    }

    @Override public final void initViews() {
        setLeftIcon(R.mipmap.left_back);
        rightIcon.setImageDrawable(getResources().getDrawable(R.mipmap.right));

        setRoomTitle(registry.roomName);
        settingsIcon.setOnClickListener(this);
        arrowIcon.setOnClickListener(this);
        // The adapter starts with an empty list until updateDeviceIcon or the arrow click assigns
        // a registry list.
        deviceAdapter = new DeviceListAdapter();
        deviceAdapter.items = new ArrayList<>();
        deviceAdapter.context = this;
        deviceAdapter.inflater = LayoutInflater.from(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        setPinButton.setOnClickListener(this);
        // Item clicks, dial changes and adapter changes each get their own SettingsListener bound
        // to this activity.
        deviceAdapter.clickListener = new SettingsListener(this);
        seekArc.setOnSeekArcChangeListener(new SettingsListener(this));
        deviceAdapter.changeListener = new SettingsListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.settings_iv) {
            // Settings open only under the same condition that shows the bluetooth icon in
            // updateDeviceIcon.
            if(registry.devices.size() == 0 && registry.savedDevices.size() > 0)
                openActivity(this, SettingActivity.class);
        } else {
            if(view.getId() == R.id.set_pin_btn) {
                showPinDialog(null);
            } else if(view.getId() == R.id.arrow_iv) {
                // Flips the arrow first, then picks the list by the same rule as updateDeviceIcon,
                // so both places agree on which list is shown.
                view.setSelected(!view.isSelected());
                DeviceListAdapter adapter = deviceAdapter;
                if(view.isSelected())
                    adapter.items = registry.primaryDevices;
                else
                    adapter.items = registry.secondaryDevices;

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch((msg).what) {
            // If any device has been found, a connect pass runs; the icon and list refresh either
            // way.
            case 78:
                for(ManagedDevice device : registry.devices) {
                    if(device.device != null) {
                        connectFoundDevices();
                        break;
                    }
                }
                updateDeviceIcon();
                break;
            // 104 matches the action code handed to DatabaseSaveTask in loadDeviceData. A list
            // result updates the registry, and setup starts only when devices is then non-empty.
            case 104:
                if(msg.obj instanceof  ArrayList && registry != null) {
                    registry.updateDevices(this, (ArrayList<ManagedDevice>)msg.obj);

                    if(registry.devices.size() > 0)
                        startSetup();
                }
                break;
            // 105 is posted from onCharacteristicWritten after certain write acks.
            case 105:
                updateDeviceIcon();
                break;
            case 106:
                connectFoundDevices();
                break;
            // 107 carries a changed characteristic's UUID string: 47e9ee2b also moves the dial,
            // while 47e9ee2c only refreshes the list.
            case 107:
                String uuid = (String)msg.obj;
                switch(uuid) {
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        updateDeviceIcon();
                        updateTemperatureView(true);
                        break;
                    case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                        updateDeviceIcon();
                        deviceAdapter.notifyDataSetChanged();
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    // Connects the first found device that still has attempts left; the rest follow on later calls.
    public final void connectFoundDevices() {
        // While paused nothing is tried, so no connectAttempts are spent.
        if(!resumed)
            return;

        nextDevice:
        for(ManagedDevice device : registry.devices) {
            if(device.device != null) {
                // Retries the same device until connectDevice succeeds or connectAttempts reaches
                // 5, with a toast and one attempt spent per failure. A device already at 3 gets at
                // most two more tries, and one at 5 is skipped, because this method never lowers
                // the counter.
                while(true) {
                    int attempts = device.connectAttempts;
                    if(attempts >= 5)
                        continue nextDevice;
                    device.connectAttempts = (attempts + 1);
                    if(bleService.connectDevice(device.device, device.gatt))
                        break;
                    UiHelper.showToast(this, getString(R.string.connect_to_special_bluetooth_device_failed));
                }
                return;
            } else {
                // A registry entry with no scanned device only raises a toast, and the loop moves
                // on.
                UiHelper.showToast(this, getString(R.string.special_device_disconnected));
            }
        }

        // Reached only when nothing connected: every entry was unfound or out of attempts, or
        // devices was empty.
        updateDeviceIcon();
    }

    @Override
    public final void onUiDeviceFound(BluetoothDevice device) {
        // Attaches a scanned device to its registry entry by address, and only the first time it
        // is seen. Unknown addresses and repeat sightings change nothing. Once every entry in
        // devices has a device, a toast appears and scanning stops.
        if(device != null) {
            Log.i("RoomDevicesActivity", "kk uiDeviceFound()  " + device.getAddress());

            if(registry != null) {
                ManagedDevice special = registry.findDevice(device.getAddress());
                if(special != null && special.device == null) {
                    special.device = device;
                    for(ManagedDevice current : registry.devices) {
                        // Any entry still without a device returns early and leaves the scan
                        // running.
                        if(current.device == null)
                            return;
                    }
                    UiHelper.showToast(this, getString(R.string.device_IDs_were_found));
                    Log.i("RoomDeviceActivity", "handleFoundDevice() romm_been has found all device");
                    bleService.stopScanning(true);
                }
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothDevice gattDevice, BluetoothGattService service, BluetoothGattCharacteristic characteristic, byte[] value, String address) {
        super.onCharacteristicChanged(gatt, gattDevice, service, characteristic, value, address);

        ManagedDevice special = registry.findDevice(gattDevice.getAddress());
        Handler dbHandler;
        DeviceRetryTask retryTask;
        // Notifications from devices not in the registry are ignored after super has handled them.
        if(characteristic != null && special != null) {
            String uuid = characteristic.getUuid().toString().toLowerCase();
            switch(uuid) {
                case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                    // At firmwareCheckState −1, a DeviceRetryTask with argument 1 runs one second
                    // later on the dbCallback handler.
                    if (special.firmwareCheckState == -1) {
                        dbHandler = dbCallback;
                        retryTask = new DeviceRetryTask(this, special, 1);
                        dbHandler.postDelayed(retryTask, 1000L);
                    }
                    break;
                case "00002a26-0000-1000-8000-00805f9b34fb": // firmware revision
                    bleService.exportProfile(special, registry.roomName);

                    // The resource version and the device string are compared as text, ignoring
                    // case, not as numbers. A resource of "2.0" against a device reporting "1.5"
                    // is greater, so a DeviceRetryTask with argument 0 is scheduled. An equal or
                    // later version writes 47e9ee30 instead, and its ack continues in
                    // onCharacteristicWritten.
                    if(getString(R.string.NAL_firmware_version).compareToIgnoreCase(special.firmwareVersion) > 0) {
                        dbHandler = dbCallback;
                        retryTask = new DeviceRetryTask(this, special, 0);
                        dbHandler.postDelayed(retryTask, 1000L);
                    } else {
                        bleService.writeCharacteristicValue(special, "47e9ee30-47e9-11e4-8939-164230d1df67");
                    }
                    break;
                case "00002a28-0000-1000-8000-00805f9b34fb": // software revision
                    // A software revision result leads to the firmware revision read handled
                    // above.
                    bleService.readCharacteristicByUuid(special, "00002a26-0000-1000-8000-00805f9b34fb");
                    bleService.exportProfile(special, registry.roomName);
            }
        }
    }

    @Override
    public final void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int result) {
        // Acks with a null gatt, device or characteristic, or from an unknown address, return
        // without calling super.
        if(gatt != null && gatt.getDevice() != null && characteristic != null) {
            String uuid = characteristic.getUuid().toString().toLowerCase();
            ManagedDevice special = registry.findDevice(gatt.getDevice().getAddress());

            if(!TextUtils.isEmpty(uuid) && special != null) {
                super.onCharacteristicWritten(gatt, characteristic, result);
                DbCallback cb;
                switch(uuid) {
                    case "47e9ee01-47e9-11e4-8939-164230d1df67":
                        // A failed 47e9ee01 write is reissued at once. Only a success clears
                        // pendingWrite.
                        if(result == 0) {
                            special.pendingWrite = false;
                        } else {
                            bleService.writeCharacteristicValue(special, "47e9ee01-47e9-11e4-8939-164230d1df67");
                        }
                        break;
                    case "47e9ef51-47e9-11e4-8939-164230d1df67":
                        // A successful 47e9ef51 ack clears pendingWrite and chains to 47e9ef61. A
                        // failure ends the chain here.
                        if(result == 0) {
                            special.pendingWrite = false;
                            bleService.writeCharacteristicValue(special, "47e9ef61-47e9-11e4-8939-164230d1df67");
                        }
                        break;
                    case "47e9ef62-47e9-11e4-8939-164230d1df67":
                        cb = dbCallback;
                        // Posting 105 makes the icon and list refresh on the handler thread.
                        cb.obtainMessage(105).sendToTarget();
                        break;
                    case "47e9ee30-47e9-11e4-8939-164230d1df67":
                        cb = dbCallback;
                        cb.obtainMessage(105).sendToTarget();
                        if(result == 0) {
                            // needsRefresh is set for saved devices in onRestart. On a successful
                            // ack, such a device gets 47e9ee01 written and 47e9ee2c read.
                            if(special.needsRefresh)
                                bleService.writeCharacteristicValue(special, "47e9ee01-47e9-11e4-8939-164230d1df67");


                            // The flag is tested twice so both the write and the read run before
                            // it is cleared.
                            if(special.needsRefresh) {
                                special.needsRefresh = false;
                                bleService.readCharacteristicByUuid(special, "47e9ee2c-47e9-11e4-8939-164230d1df67");
                            }

                            if(needsGattSetup) {
                                needsGattSetup = false;
                                bleService.readCharacteristicByUuid(special, "47e9ee2b-47e9-11e4-8939-164230d1df67");
                            }
                        }
                        break;
                }

                // For class-2 UUIDs, a still-pending write is retried through 47e9ef51, and the
                // first such ack since restart reads 47e9ef59.
                if(UuidClassifier.classify(uuid) == 2) {
                    if(special.pendingWrite)
                        bleService.writeCharacteristicValue(special, "47e9ef51-47e9-11e4-8939-164230d1df67");


                    if(needsStatusCheck) {
                        needsStatusCheck = false;
                        bleService.readFirstCharacteristic("47e9ef59-47e9-11e4-8939-164230d1df67");
                    }
                }

            }
        }
    }

    @Override public final void openDeviceList() {
       // Past the device limit only a toast shows. Otherwise the picker gets the room name under
       // EXAR_DATA, and its result returns through onActivityResult with code 103.
       if(isDeviceLimitReached()) {
            UiHelper.showToast(this, R.string.devices_reached_upper_limit);
            return;
        }

        String name = registry.roomName;
        Intent intent = new Intent(this, DeviceListActivity.class);
        intent.putExtra("EXAR_DATA", (Serializable) name);
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public final void loadDeviceData() {
        super.loadDeviceData();

        if(firstResume) {
            firstResume = false;
            DataBaseService service = bleService;
            String room = registry.roomName;
            DbCallback cb = dbCallback;
            int action = 104;
            int limit = 3;
            // The task gets the service, the room name, this handler, action 104 and the value 3,
            // and runs on the service's executor.
            DatabaseSaveTask task = new DatabaseSaveTask(service, room, cb, action, limit);
            service.executor.execute(task);
        }
    }

    @Override
    public final void loadRegistry() {
        super.loadRegistry();

        // The room name comes from the launching intent's EXAR_DATA extra. The new registry is
        // shared through the application's prefsStore and the service's profiles, and onDestroy
        // clears both.
        String name = getIntent().getStringExtra("EXAR_DATA");
        MyApplication app = MyApplication.instance;
        registry = new DeviceRegistry(this, name);
        app.prefsStore = registry;

        bleService = MyApplication.instance.bleService;
        // Without a service the activity closes instead of attaching the registry.
        if(bleService == null) {
            this.finish();
        } else {
            bleService.profiles = registry;
        }
    }

    @Override
    public final void onRestart() {
        // Re-registers this activity and its handler with the service and re-arms the
        // once-per-restart reads.
        bleService.setCallbacks(this, dbCallback);
        needsGattSetup = true;
        needsStatusCheck = true;

        BluetoothManager manager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = null;
        if(manager != null) {
            adapter = manager.getAdapter();
            // With Bluetooth on, a reconnect pass is queued and every saved device gets
            // needsRefresh, so its next successful 47e9ee30 ack rewrites 47e9ee01 and rereads
            // 47e9ee2c.
            if(adapter != null && adapter.isEnabled()) {
                // Posted as 106, so it runs once onResume has set resumed.
                dbCallback.sendEmptyMessage(106);
                Iterator iterator = registry.savedDevices.iterator();

                while(iterator.hasNext()) {
                    ManagedDevice device = (ManagedDevice) iterator.next();
                    device.needsRefresh = true;
                }

                super.onRestart();
                updateDeviceIcon();
                return;
            }
        }

        // With no manager, no adapter or Bluetooth off, the registry is refreshed and firstResume
        // is set so loadDeviceData queues the database load again.
        firstResume = true;
        registry.refresh();
        super.onRestart();
        updateDeviceIcon();
    }

    @Override
    public final void onStop() {
        super.onStop();

        SwipeLayout swipeRow = deviceAdapter.swipeLayout;
        // Closes any swiped-open row so the list shows closed rows when the screen is seen again.
        if(swipeRow != null)
            swipeRow.close(true, true);
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(finishReceiver);
        if(registry != null) {
            int i = 0;

            // Each saved device's GATT is disconnected and dropped, then the calling thread sleeps
            // 500 ms. For example, three connected devices block for about 1.5 s.
            for(i = 0; i < registry.savedDevices.size(); ++i) {
                ManagedDevice device = registry.savedDevices.get(i);
                if(device != null) {
                    BluetoothGatt gatt = device.gatt;
                    if(gatt != null) {
                        BleService.disconnectGatt(gatt);
                        device.gatt = null;

                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        MyApplication application = MyApplication.instance;
        // The shared references are cleared after the disconnects, so the application and service
        // no longer point at this room's registry.
        registry = null;
        application.prefsStore = null;
        if(bleService != null)
            bleService.profiles = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
