/*
 * Runs the room screen: it lists stored profiles, keeps a DeviceRegistry of added devices, and
 * drives their connections and queued writes. loadDevice creates the registry and publishes it to
 * MyApplication and the service, and onDestroy disconnects everything and clears those references
 * again. onStart asks the database for profile names (id 112), the handler turns them into list
 * items, and then it requests the profile map (id 113), which it stores on the registry for other
 * screens. Each notification from a registered device releases the next queued write for that
 * device. A notification on ef41 schedules id 114, which disconnects and resets the whole
 * registry.
 */
package com.fenbevio.europrog2.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fenbevio.europrog2.MyApplication;
import com.fenbevio.europrog2.widgets.swipe.SwipeLayout;

import adapters.ProfileAdapter;
import adapters.ProfileListAction;

import base.BaseBleActivity;
import base.DbCallback;

import model.ManagedDevice;
import model.ProfileItem;

import tasks.AckTimeoutTask;

import db.DatabaseListTask;

import support.DatabaseTask;
import support.PendingWrite;
import support.ProgmaticAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import dialogs.CommitClickListener;
import dialogs.DismissClickListener;

import registry.DeviceRegistry;

import ui.UiHelper;

public class ProgmaticDevicesActivity extends BaseBleActivity {
    public ImageView bluetoothIcon;
    public Button actionButton;
    public ImageView settingsIcon;
    /**
     * Created at field initialisation so the adapter has a list before the first database reply.
     * Id 112 refills this same list in place.
     */
    public ArrayList profiles = new ArrayList();
    public ListView profileList;
    public ProfileAdapter profileAdapter;
    /**
     * Ten labels, matching the cap of ten selected profiles that onClick allows for a transfer.
     */
    public static final String[] PROFILE_LABELS = {"(P1)", "(P2)", "(P3)", "(P4)", "(P5)", "(P6)", "(P7)", "(P8)", "(P9)", "(P10)"};

    @Override
    public final void findViews() {
        setContentLayout(R.layout.activity_progmatic_device);
        this.bluetoothIcon = (ImageView) findViewById(R.id.progmatic_bluetooth_iv);
        this.settingsIcon = (ImageView) findViewById(R.id.progmatic_settings_iv);
        this.actionButton = (Button) findViewById(R.id.progmatic_btn);
        this.profileList = (ListView) findViewById(R.id.progmatic_lv);
    }

    @Override
    public final void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Stops for a missing registry, GATT or characteristic, and for addresses the registry
        // does not know, before the base class sees anything.
        if (this.deviceRegistry == null || gatt == null || gatt.getDevice() == null || characteristic == null) {
            return;
        }
        ManagedDevice managedDevice = this.deviceRegistry.findDevice(gatt.getDevice().getAddress());
        if (managedDevice == null) {
            return;
        }
        super.onCharacteristicNotified(gatt, characteristic, status);
        BleService bleService = this.service;
        HashMap characteristicMap = bleService.characteristicMap;
        // Send the next queued write for this device
        if (characteristicMap != null && !characteristicMap.isEmpty()) {
            // Writes queued per device address in the service are sent one at a time. Each
            // notification from a device takes the head of its queue, puts the stored value on the
            // matching characteristic and writes it, so the next write waits for the next
            // notification.
            LinkedList pendingWrites = (LinkedList) bleService.characteristicMap.get(managedDevice.getAddress());
            if (pendingWrites != null && pendingWrites.size() != 0) {
                PendingWrite pendingWrite = (PendingWrite) pendingWrites.remove(0);
                BluetoothGattCharacteristic characteristicByUuid = managedDevice.getCharacteristic(pendingWrite.uuid);
                characteristicByUuid.setValue(pendingWrite.value);
                bleService.writeCharacteristic(managedDevice, characteristicByUuid);
            }
        }
        // After an ef41 notification, id 114 is posted with a 500 ms delay, and it disconnects and
        // resets every added device.
        if (TextUtils.equals(characteristic.getUuid().toString().toLowerCase(), "47e9ef41-47e9-11e4-8939-164230d1df67")) {
            Message message = new Message();
            message.what = 114;
            this.handler.sendMessageDelayed(message, 500L);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List deviceList) {
        super.onServicesDiscovered(gatt, device, deviceList);
        // Header refresh is routed through the handler (id 105) instead of being called directly
        // from the discovery callback.
        this.handler.obtainMessage(105).sendToTarget();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 105:
                updateHeaderState();
                return;
            case 106:
                connectPendingDevices();
                return;
            case 112:
                if (!(message.obj instanceof ArrayList)) {
                    return;
                }
                ArrayList profileNames = (ArrayList) message.obj;
                ArrayList currentProfiles = this.profiles;
                // The list is cleared and refilled instead of replaced, so the reference the
                // adapter holds stays valid. It is still assigned again below to cover a null
                // list.
                if (currentProfiles == null) {
                    this.profiles = new ArrayList();
                } else {
                    currentProfiles.clear();
                }
                Iterator it = profileNames.iterator();
                while (it.hasNext()) {
                    this.profiles.add(new ProfileItem((String) it.next()));
                }
                ProfileAdapter adapter = this.profileAdapter;
                adapter.items = this.profiles;
                adapter.notifyDataSetChanged();
                DataBaseService dataBaseService = this.service;
                DbCallback callback = this.handler;
                Log.i("DataBaseService", "kk readProfiles() ");
                // The same names are passed on so the follow-up database task can reply on id 113
                // with the profile map.
                DatabaseListTask task = new DatabaseListTask(dataBaseService, profileNames, callback, 113, 1);
                dataBaseService.executor.execute(task);
                return;
            case 113:
                if (!(message.obj instanceof HashMap)) {
                    return;
                }
                // The map stored here is what ProgmaticHolidayActivity looks up by profile key.
                this.deviceRegistry.profileMap = (HashMap) message.obj;
                return;
            case 114:
                // Every added device with an open GATT is disconnected and its reference cleared
                // before the registry is reset, so no stale connection survives the reset.
                Iterator deviceIterator = ((ArrayList) this.deviceRegistry.addedDevices).iterator();
                while (deviceIterator.hasNext()) {
                    ManagedDevice managedDevice = (ManagedDevice) deviceIterator.next();
                    BluetoothGatt bluetoothGatt = managedDevice.gatt;
                    if (bluetoothGatt != null) {
                        BleService.disconnectGatt(bluetoothGatt);
                        managedDevice.gatt = null;
                    }
                }
                this.deviceRegistry.reset();
                updateHeaderState();
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }

    @Override
    public final void setupViews() {
        setHeaderTitle(this.deviceRegistry.name);
        setLeftIcon(R.mipmap.left_back);
        this.rightImageView.setImageDrawable(getResources().getDrawable(R.mipmap.right));
        this.settingsIcon.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        ProfileAdapter adapter = new ProfileAdapter();
        adapter.activity = this;
        adapter.items = this.profiles;
        this.profileAdapter = adapter;
        this.profileList.setAdapter(adapter);
        this.profileAdapter.listener = new AckTimeoutTask(25, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 103) {
            ArrayList selectedDevices = intent.getParcelableArrayListExtra(getResources()
                              .getString(R.string.new_add_ble_devices));
            if (selectedDevices != null && selectedDevices.size() > 0) {
              this.deviceRegistry.addDevices(this, selectedDevices);
              this.service.setCallbacks(this, this.handler);
              connectPendingDevices();
            }
        }
    }

    public final void updateHeaderState() {
        ImageView imageView;
        int i;
        // Warning icon when no device has been added or any device is still pending connection;
        // the Bluetooth icon only when at least one is added and none is pending.
        if (((ArrayList) this.deviceRegistry.addedDevices).size() <= 0 || ((ArrayList) this.deviceRegistry.pendingDevices).size() != 0) {
            imageView = this.bluetoothIcon;
            i = R.mipmap.warning;
        } else {
            imageView = this.bluetoothIcon;
            i = R.mipmap.bluetooth;
        }
        imageView.setImageResource(i);
        Iterator it = ((ArrayList) this.deviceRegistry.addedDevices).iterator();
        boolean hasProfileData = false;
        while (it.hasNext()) {
            if (((ManagedDevice) it.next()).profileData != null) {
                hasProfileData = true;
            }
        }
        // The button's text doubles as state: onClick compares it against the find_progmatic
        // string to choose between searching for devices and transferring profiles.
        this.actionButton.setText(hasProfileData ? R.string.transfer_progmatic_profiles : R.string.find_progmatic);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only profiles ticked in the list are passed on. With none ticked a toast is shown
        // instead of opening the settings screen.
        if (view.getId() == R.id.progmatic_settings_iv) {
            ArrayList selectedNames = new ArrayList();
            Iterator it = this.profiles.iterator();
            while (it.hasNext()) {
                ProfileItem item = (ProfileItem) it.next();
                if (item.selected) {
                    selectedNames.add(item.name);
                }
            }
            if (selectedNames.size() != 0) {
                startActivityWithList(this, ProgmaticSettingsActivity.class, selectedNames);
                return;
            } else {
                UiHelper.showToast(this, getString(R.string.no_profile_selected));
                return;
            }
        } else if (view.getId() != R.id.progmatic_btn) {
            return;
        } else {
            // Search path: refused at the device limit, silently skipped while busy, and otherwise
            // confirmed through a dialog.
            if (TextUtils.equals(this.actionButton.getText(), getString(R.string.find_progmatic))) {
                if (isDeviceLimitReached()) {
                    UiHelper.showToastRes(this, R.string.devices_reached_upper_limit);
                } else if (isBusy()) {
                } else {
                    this.currentDialog = UiHelper.showConfirmDialog(getString(R.string.find_Progmatic_Blue_prompt), this, new ProgmaticAction(this, 1));
                }
            } else {
                ArrayList selectedNames = new ArrayList();
                Iterator it = this.profiles.iterator();
                while (it.hasNext()) {
                    ProfileItem item = (ProfileItem) it.next();
                    if (item.selected) {
                        selectedNames.add(item.name);
                    }
                }
                // Transfer path: needs between one and ten ticked profiles. For example, eleven
                // ticked gives the limit toast, and three ticked opens the confirmation dialog
                // unless the activity is busy.
                if (selectedNames.size() == 0) {
                    UiHelper.showToastRes(this, R.string.no_profile_selected);
                } else if (selectedNames.size() > 10) {
                    UiHelper.showToastRes(this, R.string.max_10_profiles_permitted);
                } else if (isBusy()) {
                } else {
                    this.currentDialog = UiHelper.showConfirmDialog(getString(R.string.end_the_communication), this, new ProfileListAction(3, this, selectedNames));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        DeviceRegistry deviceRegistry = this.deviceRegistry;
        if (deviceRegistry != null) {
            // Connections are closed while the registry is still reachable. The references set in
            // loadDevice are then cleared in reverse, so nothing outside keeps this room's
            // registry.
            Iterator it = ((ArrayList) deviceRegistry.addedDevices).iterator();
            while (it.hasNext()) {
                ManagedDevice managedDevice = (ManagedDevice) it.next();
                BluetoothGatt bluetoothGatt = managedDevice.gatt;
                if (bluetoothGatt != null) {
                  BleService.disconnectGatt(bluetoothGatt);
                  managedDevice.gatt = null;
                }
            }
        }
        MyApplication.instance.prefsStore = null;
        this.deviceRegistry = null;
        BleService bleService = this.service;
        if (bleService != null) {
            bleService.profiles = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.service != null) {
            ArrayList currentProfiles = this.profiles;
            // Profiles are loaded only when the list is empty. Returning to the screen with
            // profiles already shown does not query the database again.
            if (currentProfiles == null || currentProfiles.size() == 0) {
                DataBaseService dataBaseService = this.service;
                DbCallback callback = this.handler;
                DatabaseTask task = new DatabaseTask(dataBaseService, callback, 112, 0);
                dataBaseService.executor.execute(task);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // An open swipe row is closed when the screen stops, so it does not stay half-open on
        // return.
        SwipeLayout swipeLayout = this.profileAdapter.openLayout;
        if (swipeLayout != null) {
            swipeLayout.close(true, true);
        }
    }

    @Override
    public final void loadDevice() {
        super.loadDevice();
        MyApplication myApplication = MyApplication.instance;
        // The new registry is shared with the application and, if already bound, with the service.
        // onDestroy undoes all three references.
        DeviceRegistry registry = new DeviceRegistry(this, getString(R.string.progmatic_room));
        this.deviceRegistry = registry;
        myApplication.prefsStore = registry;
        BleService bleService = this.service;
        if (bleService != null) {
            bleService.profiles = registry;
        }
    }

    // Connects the first pending device that still has retries left; the rest follow on later messages
    public final void connectPendingDevices() {
        pending:
        for (ManagedDevice managedDevice : (ArrayList<ManagedDevice>) this.deviceRegistry.pendingDevices) {
            // A pending entry with no Bluetooth device only shows a toast, and the loop moves on
            // to the next entry.
            if (managedDevice.device != null) {
                while (true) {
                    // retryCount lives on the device and is never reset here, so a device gets
                    // five attempts in total across calls. For example, at retryCount 3 two failed
                    // attempts raise it to 5, and the device is skipped from then on.
                    if (managedDevice.retryCount >= 5) {
                        continue pending;
                    }
                    managedDevice.retryCount++;
                    if (this.service.connectDevice(managedDevice.device, managedDevice.gatt)) {
                        break;
                    }
                    UiHelper.showToast(this, getString(R.string.connect_to_special_bluetooth_device_failed));
                }
                // Returns right after the first accepted connection request, so the header is
                // refreshed here only when no pending device could be started.
                return;
            }
            UiHelper.showToast(this, getString(R.string.special_device_disconnected));
        }
        updateHeaderState();
    }

    @Override
    public final void showAddProfileDialog() {
        // New profiles are refused once the list holds 30. Nothing happens while the activity is
        // busy.
        if (this.profileAdapter.getCount() >= 30) {
            UiHelper.showToast(this, getString(R.string.profiles_over_30));
        } else if (isBusy()) {
        } else {
            String hint = getString(R.string.new_profile);
            ProgmaticAction onSubmit = new ProgmaticAction(this, 0);
            Dialog dialog = null;
            try {
                View view = getLayoutInflater().inflate(R.layout.dialog_add, null);
                Dialog inputDialog = new Dialog(this, R.style.add_dialog);
                inputDialog.setContentView(view);
                inputDialog.setCancelable(true);
                EditText editText = (EditText) view.findViewById(R.id.edit_text);
                TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
                TextView commitButton = (TextView) view.findViewById(R.id.btn_commit);
                editText.setHint(hint);
                Window window = inputDialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
                    attributes.width = (int) (displayMetrics.widthPixels * 0.8d);
                    window.setAttributes(attributes);
                    cancelButton.setOnClickListener(new DismissClickListener(inputDialog, 0));
                    commitButton.setOnClickListener(new CommitClickListener(editText, this, onSubmit, inputDialog, 1));
                    inputDialog.show();
                    // currentDialog is set only if the window existed and the dialog was shown;
                    // otherwise, or after an exception, it becomes null.
                    dialog = inputDialog;
                }
            } catch (Exception e) {
                Log.e("gw", "OneWheelDialog:activity is not running!");
            }
            this.currentDialog = dialog;
        }
    }

  }
