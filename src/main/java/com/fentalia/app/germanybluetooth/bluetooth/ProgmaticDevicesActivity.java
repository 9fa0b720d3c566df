/*
 * Manages a list of named Progmatic profiles and transfers selected ones to connected Bluetooth
 * devices through bleService. On start it asks the service for the locally stored profile names
 * (PROFILE_LIST), builds one row per name, then requests their values (GET_PROFILE_DETAILS), which
 * replace mRoom.progmaticValueMap. Add, rename and delete keep three things in step: the rows in
 * profileBeanList, the keys of that map, and the service's stored files. The action button either
 * opens DeviceListActivity to find devices, whose result is added to the room and connected, or
 * starts a transfer of up to 10 selected profiles. loadData must run before fillView, which reads
 * mRoom.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.ProgmaticDevicesAdapter;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.ProfileBean;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.bleBluetooth.GermanyUuids;
import com.idelan.app.Util.ToastUtil;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.DialogUtils;
import utils.MyToastUtil;

public class ProgmaticDevicesActivity extends BleActivity {

    /**
     * Labels given to selected profiles in transfer order: the i-th selected name gets
     * allIndex[i]. The ten entries match the limit of 10 selected profiles checked in onClick.
     */
    private static final String[] allIndex = new String[]{"(P1)","(P2)","(P3)","(P4)","(P5)","(P6)","(P7)","(P8)","(P9)","(P10)"};
    private ImageView bluetoothIV;
    private ImageView settingsIV;
    private Button progmaticBTN;
    private ProgmaticDevicesAdapter adapter;
    /**
     * Rows backing the adapter; each simpleName must also be a key of mRoom.progmaticValueMap, so
     * every add, rename and delete updates both.
     */
    private ArrayList<ProfileBean> profileBeanList = new ArrayList<>();
    private ListView progmaticLV;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_device);
        bluetoothIV = (ImageView) findViewById(R.id.progmatic_bluetooth_iv);
        settingsIV = (ImageView) findViewById(R.id.progmatic_settings_iv);
        progmaticBTN = (Button) findViewById(R.id.progmatic_btn);
        progmaticLV = (ListView) findViewById(R.id.progmatic_lv);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A fresh room is created here and published app-wide and to the service, so every screen
        // and callback works on the same object; onDestroy clears all three references again.
        mRoom = new RoomBean(this,getString(R.string.progmatic_room));
        MyApplication.instance.mCurrentRoom = mRoom;
        // The service may not be bound yet at this point, and onStart checks for null in the same
        // way.
        if(bleService!=null){
            bleService.setCurrentRoom(mRoom);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(mRoom.getText());
        setActionBarLeft(R.mipmap.left_back);
        setActionBarRight(R.mipmap.right);
        settingsIV.setOnClickListener(this);
        progmaticBTN.setOnClickListener(this);
        adapter = new ProgmaticDevicesAdapter(this, profileBeanList);
        progmaticLV.setAdapter(adapter);
        // Index 1 renames and index 2 deletes the profile at position; the menu is closed before
        // either dialog opens.
        adapter.setOnRightMenuListener(new ProgmaticDevicesAdapter.onRightMenuListener() {
            @Override
            public void onRightMenuListener(int index, final int position) {
                adapter.closeMenu();
                switch (index){
                    case 1://修改profile名
                        if(!hasDialogShowing()) {
                            dialog = DialogUtils.showInputRoomDialog(ProgmaticDevicesActivity.this,
                                    getString(R.string.modify_profile_name), new DialogUtils.DialogCallBack<String>() {
                                        @Override
                                        public void onPositiveButton(String roomName) {
                                            String oldName = profileBeanList.get(position).simpleName;
                                            // The limit is 20 bytes, not 20 characters: under
                                            // Android's default UTF-8, a name of 11 letters like
                                            // "ä" is 22 bytes and is rejected.
                                            if(roomName.getBytes().length>20){
                                                MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, R.string.profile_name_too_long);
                                                return;
                                            }

                                            //是否名字重复
                                            if(mRoom.progmaticValueMap.get(roomName)!=null){
                                                MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,getString(R.string.room_already_exist));
                                                return;
                                            }

                                            super.onPositiveButton(roomName);
                                            // The service file is renamed first, then the row,
                                            // then the map entry; remove(oldName) returns the old
                                            // values, so they move under the new key unchanged.
                                            bleService.fileRename(oldName,roomName);
                                            profileBeanList.get(position).simpleName = roomName;
                                            mRoom.progmaticValueMap.put(roomName,mRoom.progmaticValueMap.remove(oldName));
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                        }
                        break;
                    case 2://删除profile
                        if(!hasDialogShowing()) {
                            dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_room), ProgmaticDevicesActivity.this, new DialogUtils.DialogCallBack() {
                                @Override
                                public void onPositiveButton(Object o) {
                                    super.onPositiveButton(o);
                                    // The removed row supplies the name used to delete both the
                                    // stored file and the map entry.
                                    String profileName = profileBeanList.remove(position).simpleName;
                                    bleService.deleteFile(profileName);
                                    mRoom.progmaticValueMap.remove(profileName);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 更新界面蓝牙状态图标，和蓝牙连接按钮
     */
    private void upDateUI(){
        if(mRoom.getHasConnected().size()>0&&mRoom.getNeedToTryConnect().size()==0) {
            bluetoothIV.setImageResource(R.mipmap.bluetooth);
        }else{
            bluetoothIV.setImageResource(R.mipmap.warning);
        }

        boolean hasAvailableDevice = false;
        ArrayList<DeviceDetailsBean> hasConnected = mRoom.getHasConnected();
        for (DeviceDetailsBean bean : hasConnected) {
            if(bean.chars!=null){
                hasAvailableDevice = true;
            }
        }

        if (hasAvailableDevice) {
            progmaticBTN.setText(R.string.transfer_progmatic_profiles);
        }else{
            progmaticBTN.setText(R.string.find_progmatic);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Profiles are loaded only while the list is empty, so returning to this screen does not
        // reload them; the names arrive later as a PROFILE_LIST message.
        if (bleService != null && (profileBeanList == null || profileBeanList.size() == 0)) {
            bleService.showProfileInLocal(uiHandler, PROFILE_LIST);
        }
    }

    @Override
    public void doClickRightAction() {
        super.doClickRightAction();
        // At most 30 profiles, counted from the adapter's rows.
        if(adapter.getCount()>=30){
            MyToastUtil.showToastShort(this,getString(R.string.profiles_over_30));
        }else {
            if (!hasDialogShowing()) {
                dialog = DialogUtils.showAddDialog(this, getString(R.string.new_profile), new DialogUtils.DialogCallBack<String>() {
                    @Override
                    public void onPositiveButton(String name) {
                        super.onPositiveButton(name);
                        // An empty name is ignored without a message; otherwise the name must be
                        // at most 20 bytes and not already a key of the map.
                        if (!TextUtils.isEmpty(name)) {
                            if(name.getBytes().length>20){
                                MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,R.string.Room_name_too_long);
                            }else if(mRoom.progmaticValueMap.get(name)!=null){
                                MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,getString(R.string.room_already_exist));
                            }else {
                                addNewProfile(name);
                                super.onPositiveButton(name);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * An empty ProgmaticChars is stored under the new name so the settings screens find an entry
     * for it, and the service is asked to write the profile.
     */
    private void addNewProfile(String name) {
        profileBeanList.add(new ProfileBean(name));
        adapter.notifyData(profileBeanList);
        mRoom.progmaticValueMap.put(name,new ProgmaticChars());
        bleService.writeProfile(name);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.progmatic_settings_iv:
                // Selected names are collected in list order and handed to the settings screen;
                // with none selected the screen is not opened.
                final ArrayList<String> profileNames = new ArrayList<>();
                for (ProfileBean bean : profileBeanList) {
                    if(bean.isSelected){
                        profileNames.add(bean.simpleName);
                    }
                }
                if(profileNames.size()==0){
                    MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,getString(R.string.no_profile_selected));
                    return;
                }
                gotoActivity(this, ProgmaticSettingsActivity.class,profileNames);
                break;
            case R.id.progmatic_btn:
                // The label set by upDateUI decides the action: the find label means no connected
                // device has chars yet.
                if(TextUtils.equals(progmaticBTN.getText() ,getString(R.string.find_progmatic))) {//搜索progmatic
                    if (weatherDeviceInRoomReachMax()) {
                        showUpperLimitMsg();
                    } else if (!hasDialogShowing()) {
                        this.dialog = DialogUtils.confirmDialog(getString(R.string.find_Progmatic_Blue_prompt), this, new DialogUtils.DialogCallBack() {
                            @Override
                            public void onPositiveButton(Object o) {
                                super.onPositiveButton(o);
                                // The devices chosen there come back in onActivityResult under
                                // DEVICE_LIST_ACTIVITY.
                                gotoActivityForResult(ProgmaticDevicesActivity.this, DeviceListActivity.class, mRoom.getText(), DEVICE_LIST_ACTIVITY);
                            }
                        });
                    }
                }else{
                    //判断是否有选中的 profile
                    final ArrayList<String> strings = new ArrayList<>();
                    for (ProfileBean bean : profileBeanList) {
                        if(bean.isSelected){
                            strings.add(bean.simpleName);
                        }
                    }

                    if(strings.size()==0){
                        MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,R.string.no_profile_selected);
                        return;
                    }else if(strings.size()>10){//大于10
                        MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,R.string.max_10_profiles_permitted);
                        return;
                    }

                    //设置dialog，点击传输
                    if(!hasDialogShowing()) {
                        dialog = DialogUtils.confirmDialog(getString(R.string.end_the_communication), this, new DialogUtils.DialogCallBack() {
                            @Override
                            public void onPositiveButton(Object o) {
                                super.onPositiveButton(o);
                                //需要等待完成的写入次数
                                waitWriteComplete = (strings.size() * GermanyUuids.profileUuids.length + 2);
                                bleService.saveProfile(strings);
                                // All labels are cleared first, then each selected profile gets
                                // the label of its place in the selection, e.g. the second
                                // selected name gets "(P2)". indexOf finds the right place because
                                // the duplicate checks keep names unique.
                                for (ProfileBean bean : profileBeanList) {
                                    bean.indexStr = null;
                                }
                                for (String str : strings) {
                                    for (ProfileBean bean : profileBeanList) {
                                        if(TextUtils.equals(bean.simpleName,str)){
                                            bean.indexStr = allIndex[strings.indexOf(str)];
                                            break;
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Tries the room's pending devices in order, retrying each up to MAX_TRY_CONNECT_TIME times.
     * The count is stored on the bean, so a device that used up its tries is skipped on later
     * calls. On the first connect() that returns true it returns at once, leaving the UI refresh
     * and the loading dialog as they are; only when no attempt succeeds does it refresh the UI and
     * dismiss the dialog here.
     */
    private void connectToDevices() {
        ArrayList<DeviceDetailsBean> needToTryConnect = mRoom.getNeedToTryConnect();
        for (DeviceDetailsBean bean : needToTryConnect) {
            if(bean.ble!=null) {
                while (bean.hasTryConnectTime < DeviceDetailsBean.MAX_TRY_CONNECT_TIME) {
                    bean.hasTryConnectTime++;//尝试连接的次数加1;
                    LogUtils.d("try connect to %s", bean.getAddress());
                    showReconnectToast(bean.showName,bean.hasTryConnectTime);
                    if (bleService.connect(bean.ble,bean.gatt)) {
                        return;
                    }else{
                        MyToastUtil.showToastShort(this,getString(R.string.connect_to_special_bluetooth_device_failed));
                    }
                }
            }else{
                ToastUtil.showShort(this,getString(R.string.special_device_disconnected));
            }
        }
        upDateUI();
        dismissLoadingDialog();
    }

    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        super.uiAvailableServices(gatt, device, services);
        // The refresh is not done directly but sent to uiHandler as an UPDATE_UI message.
        uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic chars, int status) {//写特征值成功调用
        // Writes are ignored after onDestroy has set mRoom to null, and for devices the room does
        // not know.
        if(mRoom==null||gatt==null||gatt.getDevice()==null||chars==null){
            return;
        }
        DeviceDetailsBean deviceBean = mRoom.getDeviceBean(gatt.getDevice().getAddress());
        if(deviceBean==null){
            return;
        }

        super.uiWriteComplete(gatt, chars, status);
        // Each completed write asks the service to write the device's next characteristic, so the
        // writes are chained one after another off these callbacks.
        bleService.writeNextCharacteristic(deviceBean);
        // When the write to this characteristic completes, all devices are disconnected 500 ms
        // later through a DELETE_ALL_DEVICES message.
        String insureUUID = "47e9ef41-47e9-11e4-8939-164230d1df67";
        if (TextUtils.equals(chars.getUuid().toString().toLowerCase(), insureUUID))
        {
            Message newMsg = new Message();
            newMsg.what = DELETE_ALL_DEVICES;
            uiHandler.sendMessageDelayed(newMsg, 500);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case UPDATE_UI:
                upDateUI();
                break;
            case CONNECT_TO_DEVICES:
                connectToDevices();
                break;
            case PROFILE_LIST:
                // The list is cleared and refilled rather than replaced, and the adapter is given
                // it again; the service is then asked for each profile's values, which come back
                // as GET_PROFILE_DETAILS.
                if(msg.obj instanceof  ArrayList) {
                    ArrayList<String> profileNames = (ArrayList<String>) msg.obj;
                    if (profileBeanList == null) {
                        profileBeanList = new ArrayList<>();
                    } else {
                        profileBeanList.clear();
                    }
                    for (String name : profileNames) {
                        profileBeanList.add(new ProfileBean(name));
                    }
                    adapter.notifyData(profileBeanList);
                    bleService.readProfiles(profileNames, uiHandler, GET_PROFILE_DETAILS);
                }
                break;
            case GET_PROFILE_DETAILS:
                if(msg.obj instanceof  HashMap){
                    // The whole map is replaced by the loaded name-to-values map.
                    mRoom.progmaticValueMap = (HashMap<String, ProgmaticChars>) msg.obj;
                }
                break;
            case DELETE_ALL_DEVICES:
                deleteAllDevice();
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Disconnects every connected device that has a gatt and sets the gatt to null, so onDestroy
     * does not disconnect it a second time, then resets the room with init() and refreshes the
     * icon and button.
     */
    private void deleteAllDevice() {
        ArrayList<DeviceDetailsBean> deviceDetailsBeens =  mRoom.getHasConnected();
        for (DeviceDetailsBean deviceDetailsBeen : deviceDetailsBeens) {
            if (deviceDetailsBeen.gatt != null)
            {
                BleService.disconnectGatt(deviceDetailsBeen.gatt);
                deviceDetailsBeen.gatt = null;
            }
        }

        mRoom.init();
        upDateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case DEVICE_LIST_ACTIVITY:
                    ArrayList<BluetoothDevice> newAddDevices = data.getParcelableArrayListExtra(getResources().getString(R.string.new_add_ble_devices));
                    //将新的蓝牙连接添加到room里
                    if(newAddDevices!=null&&newAddDevices.size()>0) {
                        // The chosen devices are added to the room, this activity is registered
                        // again as the service's callback and handler, and then connecting starts.
                        mRoom.addNewAddedDevices(this, newAddDevices);
                        bleService.setUiCallBackAndUiHandler(this, uiHandler);
                        connectToDevices();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any open row menu when the screen is left.
        adapter.closeMenu();
    }

    @Override
    protected void onDestroy() {
        // Open connections are closed before the room is dropped, because afterwards nothing here
        // still holds the gatt objects.
        if(mRoom!=null){
            ArrayList<DeviceDetailsBean> devices = mRoom.getHasConnected();
            for (DeviceDetailsBean bean : devices) {
                if (bean.gatt != null) {
                    BleService.disconnectGatt(bean.gatt);
                    bean.gatt = null;
                }
            }
        }
        // Setting mRoom to null also makes uiWriteComplete ignore any writes that complete later.
        MyApplication.instance.mCurrentRoom = mRoom = null;
        if(bleService!=null){
            bleService.setCurrentRoom(null);
        }
        super.onDestroy();
    }

    /**
     * Overridden only to carry the permission annotations; the proxy class calls this and the
     * method below for request code 83.
     */
    @Override
    @PermissionGrant(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationSuccess() {
        super.requestCoarseLocationSuccess();
    }

    @Override
    @PermissionDenied(ACCESS_COARSE_LOCATION)
    public void requestCoarseLocationFailed() {
        super.requestCoarseLocationFailed();
    }
}
