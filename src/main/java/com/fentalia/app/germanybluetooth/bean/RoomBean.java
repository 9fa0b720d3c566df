/*
 * Keeps the devices of one room in two connection lists, pending and connected, plus per-type
 * lists sorted by each device's original name, and stores the characteristic values read from
 * those devices. Devices enter the pending list from database records or fresh scans, and each
 * entry triggers a pass that files pending beans into the CometBlue, Progtime Blue or Progmatic
 * Blue list. Connection callbacks move a bean between the pending and connected lists.
 * Characteristic callbacks are accepted only for addresses found in either list. Schedules, flags
 * and temperatures go to room-wide value objects, while battery, pin and version strings go to the
 * sending device's own bean.
 */
package com.fentalia.app.germanybluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.bean.chars.CometFlag;
import com.fentalia.app.germanybluetooth.bean.chars.CometSwitchPoint;
import com.fentalia.app.germanybluetooth.bean.chars.HolidayTemperature;
import com.fentalia.app.germanybluetooth.bean.chars.LcdTimer;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeFlag;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;

import java.util.ArrayList;
import java.util.HashMap;

import utils.NumberConvert;

/**
 * Description：房间实体类
 */
public class RoomBean {
    /**
     * Set by the constructor before init runs; setText does not change it, so the lists and value
     * objects created stay as chosen at construction.
     */
    private boolean isProgmaticRoom = false;
    private final Context ctx;
    /**
     * Devices of the room that are not connected now; after deviceConnectionStatusChanged a known
     * bean sits in this list or in mHasConnected, never in both.
     */
    private ArrayList<DeviceDetailsBean> mNeedToTryConnect;
    private ArrayList<DeviceDetailsBean> mHasConnected;
    /**
     * Per-type lists filled by updateDeviceList from the pending beans; a bean stays here across
     * connection changes and leaves only through remove or init.
     */
    private ArrayList<DeviceDetailsBean> mCometBlueList;
    private ArrayList<DeviceDetailsBean> mProgtimeBlueList;
    private ArrayList<DeviceDetailsBean> mProgmaticBlueList;
    private String text;
    /**
     * Room-wide value objects: newValueForCharacteristic overwrites their fields for any device in
     * the room, so the latest value from any device wins.
     */
    public CometChars cometValues;
    public ProgtimeChars progtimeValues;
    public HashMap<String,ProgmaticChars> progmaticValueMap;

    /**
     * The room counts as progmatic only when its label equals the progmatic_room string exactly;
     * the flag must be set before init, because init reads it to decide which lists and value
     * objects to create.
     */
    public RoomBean(Context context,String text) {
        ctx = context;
        this.text = text;
        if(TextUtils.equals(this.text,ctx.getString(R.string.progmatic_room))){
            isProgmaticRoom = true;
        }
        init();
    }

    //update the device list from the database records
    public void updateDeviceListFromDB(Context context,ArrayList<DataBaseBean> devices) {
        // Each record is appended as a new bean with no check for an address already present, then
        // the whole pending list is sorted into the type lists again; a null list changes nothing
        // and skips the sort.
        if(devices != null){
            for(DataBaseBean bean : devices){
                DeviceDetailsBean details = new DeviceDetailsBean(bean.address,bean.showName, bean.originalName,
                        bean.pin,bean.coblVersion, bean.rfblVersion);
                mNeedToTryConnect.add(details);
            }
            updateDeviceList(context);
        }
    }

    //update the device list from the newly added devices
    public void addNewAddedDevices(Context context,ArrayList<BluetoothDevice> newDevices){
        // Same flow as the database path, but each bean is built from the scanned BluetoothDevice;
        // a null list also skips the sort.
        if(newDevices != null){
            for(BluetoothDevice ble : newDevices){
                DeviceDetailsBean bean = new DeviceDetailsBean(ble);
                mNeedToTryConnect.add(bean);
            }
            updateDeviceList(context);
        }
    }

    /**
     * The getters return the live lists, not copies, so changes made by a caller alter the room's
     * state directly.
     */
    public ArrayList<DeviceDetailsBean> getNeedToTryConnect() {
        return mNeedToTryConnect;
    }

    public ArrayList<DeviceDetailsBean> getHasConnected() {
        return mHasConnected;
    }

    public ArrayList<DeviceDetailsBean> getCometBlueList() {
        return mCometBlueList;
    }

    public ArrayList<DeviceDetailsBean> getProgtimeBlueList() { return mProgtimeBlueList;}

    public String getText() {
        return text;
    }

    /**
     * Changes only the label; the progmatic flag and the lists created at construction keep their
     * state.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * get the device bean by the address
     *
     * @param address device address
     * @return device bean
     */
    public DeviceDetailsBean getDeviceBean(String address) {
        // Connected beans are searched first, then pending ones, and the first address match wins;
        // a null or empty address returns null without searching.
        if (!TextUtils.isEmpty(address)) {
            for (DeviceDetailsBean bl : mHasConnected) {
                if (TextUtils.equals(address, bl.getAddress())) {
                    return bl;
                }
            }

            for (DeviceDetailsBean bl : mNeedToTryConnect) {
                if (TextUtils.equals(address, bl.getAddress())) {
                    return bl;
                }
            }
        }
        return null;
    }

    /**
     * update the device connection status changed
     * @param device
     * @param gatt
     * @param connected
     */
    public void deviceConnectionStatusChanged(BluetoothDevice device,BluetoothGatt gatt, boolean connected) {
        // Devices not held by this room are ignored. For a known device clear runs first and ble,
        // connected and gatt are assigned after it, so these three always hold this call's values.
        if(device != null){
            DeviceDetailsBean deviceBean = getDeviceBean(device.getAddress());
            if(deviceBean != null){
                deviceBean.clear();
                deviceBean.ble = device;
                deviceBean.connected = connected;
                deviceBean.gatt = gatt;
                // Example: a pending bean that connects leaves mNeedToTryConnect and joins
                // mHasConnected; the contains checks keep a repeated callback from adding it
                // twice, and a disconnect makes the reverse move.
                if(connected){
                    if(mNeedToTryConnect.contains(deviceBean)){
                        mNeedToTryConnect.remove(deviceBean);
                    }
                    if(!mHasConnected.contains(deviceBean)){
                        mHasConnected.add(deviceBean);
                    }
                }else{
                    if(mHasConnected.contains(deviceBean)){
                        mHasConnected.remove(deviceBean);
                    }
                    if(!mNeedToTryConnect.contains(deviceBean)){
                        mNeedToTryConnect.add(deviceBean);
                    }
                }
            }
        }
    }

    /**
     * Called by the constructor and public, so it can also reset the room later. Existing lists
     * are cleared in place, so references handed out by the getters stay valid. A progmatic room
     * gets only the Progmatic list, other rooms get the CometBlue and Progtime lists; cometValues,
     * progtimeValues and the map are rebuilt only for non-progmatic rooms.
     */
    public void init(){
        if (mNeedToTryConnect == null) {
            mNeedToTryConnect = new ArrayList<>();
        } else {
            mNeedToTryConnect.clear();
        }
        if (mHasConnected == null) {
            mHasConnected = new ArrayList<>();
        } else {
            mHasConnected.clear();
        }

        if (!isProgmaticRoom) {
            if (mCometBlueList == null) {
                mCometBlueList = new ArrayList<>();
            } else {
                mCometBlueList.clear();
            }
        }

        if (!isProgmaticRoom) {
            if (mProgtimeBlueList == null) {
                mProgtimeBlueList = new ArrayList<>();
            } else {
                mProgtimeBlueList.clear();
            }
        }

        if (isProgmaticRoom) {
            if (mProgmaticBlueList == null) {
                mProgmaticBlueList = new ArrayList<>();
            } else {
                mProgmaticBlueList.clear();
            }
        }

        if(!isProgmaticRoom){
            //init the characteristic data object
            cometValues = new CometChars();
            progtimeValues = new ProgtimeChars();
            progmaticValueMap = new HashMap<>();
        }
    }

    //update the device list for CometBlue, Progtime Blue and Progmatic Blue devices
    private void updateDeviceList(Context context) {
        // Walks every pending bean, so beans added by earlier calls are checked again and contains
        // keeps them from being listed twice. Matching compares originalName exactly with the
        // three string resources, and a bean matching none of them goes into no type list.
        for (DeviceDetailsBean bean : mNeedToTryConnect) {
            if (TextUtils.equals(bean.originalName, context.getString(R.string.NAL_comet_blue))) {
                if(!mCometBlueList.contains(bean)){
                    mCometBlueList.add(bean);
                }
            }else if (TextUtils.equals(bean.originalName, context.getString(R.string.NAL_progtime_blue))) {
                if(!mProgtimeBlueList.contains(bean)){
                    mProgtimeBlueList.add(bean);
                }
            }else if (TextUtils.equals(bean.originalName, context.getString(R.string.NAL_progmatic_blue))) {
                if(!mProgmaticBlueList.contains(bean)){
                    mProgmaticBlueList.add(bean);
                }
            }
        }
    }

    /**
     * get the devices which have set successfully the pin
     * @param list the need to check devices
     * @return available devices
     */
    public ArrayList<DeviceDetailsBean> getAvailableDevices(ArrayList<DeviceDetailsBean> list){
        // A null input gives null; otherwise a new list holds the beans whose successSetPin equals
        // 1, so an empty input or one with no such bean gives an empty list, and the input is left
        // unchanged.
        if(list == null){
            return null;
        }else{
            ArrayList<DeviceDetailsBean> available = new ArrayList<>();
            for(DeviceDetailsBean bean : list){
                if(bean.successSetPin == 1){
                    available.add(bean);
                }
            }
            return available;
        }
    }

    /**
     * check whether the device with the address belongs to the room
     * @param address
     * @return true: belongs to the room; false: doesn't belong to the room
     */
    public boolean weatherDeviceBelongTheRoom(String address){
        // The break leaves only the first loop, so the connected list is still scanned; the result
        // is true when the address is in either list and false for a null or empty address.
        boolean belongTo = false;
        if(!TextUtils.isEmpty(address)){
            for (DeviceDetailsBean dev : mNeedToTryConnect) {
                if(TextUtils.equals(address,dev.getAddress())){
                    belongTo = true;
                    break;
                }
            }
            for(DeviceDetailsBean de:mHasConnected){
                if(TextUtils.equals(address,de.getAddress())){
                    belongTo = true;
                    break;
                }
            }
        }
        return belongTo;
    }


    public void newValueForCharacteristic(BluetoothDevice dev, BluetoothGattCharacteristic ch) {
        // Values are dropped unless the device, the characteristic and its value are all non-null
        // and the address belongs to this room.
        if(ch != null && dev != null && ch.getValue() != null){
            //first confirm about the address, check weather belong to this room
            boolean goodToUpdate = weatherDeviceBelongTheRoom(dev.getAddress());
            if(goodToUpdate){
                byte[] bytes = ch.getValue();
                // The characteristic UUID picks the target field, and the case labels are in lower
                // case to match. Each case checks a minimum length before parsing, and a shorter
                // value leaves the previous field untouched; for example a 7-byte CometBlue day
                // schedule is dropped because 8 bytes are needed.
                switch (ch.getUuid().toString().toLowerCase()){
                    // Seven consecutive UUIDs map to one CometBlue schedule per day, each parsed
                    // by CometSwitchPoint from at least 8 bytes.
                    case "47e9ee10-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.mondayOrWorkingDay = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee11-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.tuesday = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee12-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.wednesday = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee13-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.thursday = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee14-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.friday = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee15-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.saturdayOrWeekend = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ee16-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 8){
                            cometValues.sunday = new CometSwitchPoint().toObject(bytes);
                        }
                        break;
                    // Eight holiday slots, each parsed by HolidayTemperature from at least 9
                    // bytes.
                    case "47e9ee20-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday1 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee21-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday2 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee22-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday3 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee23-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday4 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee24-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday5 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee25-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday6 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee26-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday7 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee27-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 9){
                            cometValues.holiday8 = new HolidayTemperature().toObject(bytes);
                        }
                        break;
                    // Flags need 3 bytes, the temperature record 7 and the LCD timer 2; the timer
                    // is built by its constructor rather than by toObject.
                    case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 3){
                            cometValues.flags = new CometFlag().toObject(bytes);
                        }
                        break;
                    case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 7){
                            cometValues.temperature = new Temperature().toObject(bytes);
                        }
                        break;
                    case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 1){
                            // The byte is signed, so raw 0x80 to 0xFF become negative ints. 0xFF
                            // reads as -1 and is kept; values above 100, and below -1, are
                            // dropped. The value is also dropped when the device has no bean here.
                            int battery = bytes[0];
                            DeviceDetailsBean deviceBean = getDeviceBean(dev.getAddress());
                            if(deviceBean != null){
                                if(battery >= -1 && battery <= 100){
                                    deviceBean.battery = battery;
                                }
                            }
                        }
                        break;
                    case "47e9ee2e-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 2){
                            cometValues.lcdTimer = new LcdTimer(bytes);
                        }
                        break;
                    case "47e9ee30-47e9-11e4-8939-164230d1df67":
                        //update the device pin
                        if(bytes.length == 4){
                            // Only an exactly 4-byte value is converted, so any other length
                            // leaves actualPin as it was; the result goes to the sending device's
                            // own bean, not to cometValues.
                            DeviceDetailsBean deviceBean = getDeviceBean(dev.getAddress());
                            if(deviceBean != null){
                                deviceBean.actualPin = NumberConvert.bytes2Int(bytes);
                            }
                        }
                        break;
                    // These two use the Bluetooth base UUID and are the standard Firmware Revision
                    // String and Software Revision String characteristics; the bytes are decoded
                    // with the platform default charset into the bean's coblVersion and
                    // rfblVersion.
                    case "00002a26-0000-1000-8000-00805f9b34fb":
                        if(bytes.length > 0){
                            DeviceDetailsBean deviceBean = getDeviceBean(dev.getAddress());
                            if(deviceBean != null){
                                deviceBean.coblVersion = new String(bytes);
                            }
                        }
                        break;
                    case "00002a28-0000-1000-8000-00805f9b34fb":
                        if(bytes.length > 0){
                            DeviceDetailsBean deviceBean = getDeviceBean(dev.getAddress());
                            if(deviceBean != null){
                                deviceBean.rfblVersion = new String(bytes);
                            }
                        }
                        break;
                    // Progtime schedules need at least 16 bytes each and are parsed by
                    // ProgtimeProgmaticSwitchPoint into progtimeValues.
                    case "47e9ef52-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef53-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.tuesday = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef54-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.wednesday = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef55-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.thursday = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef56-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.friday = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef57-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef58-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 16){
                            progtimeValues.sunday = new ProgtimeProgmaticSwitchPoint().toObject(bytes);
                        }
                        break;
                    case "47e9ef59-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 1){
                            progtimeValues.flags = new ProgtimeFlag().toObject(bytes);
                        }
                        break;
                    case "47e9ef60-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 1){
                            // Only the first byte is kept, without parsing; any further bytes are
                            // ignored.
                            progtimeValues.result = bytes[0];
                        }
                        break;
                    case "47e9ef61-47e9-11e4-8939-164230d1df67":
                        if(bytes.length >= 1){
                            progtimeValues.startDataTransfer = bytes[0];
                        }
                        break;
                    case "47e9ef62-47e9-11e4-8939-164230d1df67":
                        //update the device pin
                        if(bytes.length == 4){
                            // Same rule as the CometBlue pin: exactly 4 bytes, stored in the
                            // sending device's bean.
                            DeviceDetailsBean deviceBean = getDeviceBean(dev.getAddress());
                            if(deviceBean != null){
                                deviceBean.actualPin = NumberConvert.bytes2Int(bytes);
                            }
                        }
                        break;
                }
            }
        }
    }

    //judge whether all the devices to connect have been found
    public boolean hasFoundAllDevice() {
        // Only pending beans are checked, and an empty pending list returns true. Example: three
        // pending beans with one still lacking ble give false.
        for (DeviceDetailsBean bean : mNeedToTryConnect) {
            if (bean.ble == null) {
                return false;
            }
        }
        return true;
    }

    //judge weather has any device found
    public boolean hasDeviceFound() {
        // The opposite test: true as soon as one pending bean has a BluetoothDevice, and false for
        // an empty pending list.
        for (DeviceDetailsBean bean : mNeedToTryConnect) {
            if (bean.ble != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * remove the device from current room
     * @param deviceBean
     */
    public void remove(DeviceDetailsBean deviceBean) {
        // The bean must be non-null, since its originalName is read below. It is dropped from both
        // connection lists, then from the one type list whose name matches, using the context kept
        // at construction.
        mNeedToTryConnect.remove(deviceBean);
        mHasConnected.remove(deviceBean);
        if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_comet_blue))) {
            mCometBlueList.remove(deviceBean);
        }else if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_progtime_blue))) {
            mProgtimeBlueList.remove(deviceBean);
        }else if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_progmatic_blue))) {
            mProgmaticBlueList.remove(deviceBean);
        }

    }
}
