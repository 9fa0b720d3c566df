/*
 * Bound Android service that runs Bluetooth LE work for the selected room. It owns a BleWrapper,
 * scans with a timeout, connects devices, and reads or writes GATT characteristics whose values
 * come from the room's stored settings. Every read or write passes through readWriteCharacter,
 * which blocks requests until the PIN step succeeds, waits on a pool thread while a device is
 * busy, and reports failures to the registered callbacks. Delayed writes are counters ticked by a
 * background loop that posts WRITE_CHARACTERISTIC messages. Profile saving fills per-device queues
 * that writeNextCharacteristic drains one write per call.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.base.BleActivity;
import com.fentalia.app.germanybluetooth.bean.CometChars;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;
import com.fentalia.app.germanybluetooth.bean.ProgtimeChars;
import com.fentalia.app.germanybluetooth.bean.ReadWriteCharPara;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.bean.chars.Time;
import com.fentalia.app.germanybluetooth.bleBluetooth.BleNamesResolver;
import com.fentalia.app.germanybluetooth.bleBluetooth.BleWrapper;
import com.fentalia.app.germanybluetooth.bleBluetooth.BleWrapperUiCallbacks;
import com.fentalia.app.germanybluetooth.bleBluetooth.GermanyUuids;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import utils.NumberConvert;

/**
 * Extends DataBaseService, which supplies mFixedThreadPool; that pool runs both the delay loop and
 * the tasks that wait for read/write access.
 */
public class BleService extends DataBaseService {

    /**
     * Created lazily by initBleWrapper; connect, scan and the raw read/write methods dereference
     * it without a check, so initBleWrapper must run before them.
     */
    private BleWrapper mBleWrapper;

    /**
     * Stored only if a wrapper exists when setUiCallBackAndUiHandler runs; it receives connection
     * timeouts, wait timeouts and read/write errors.
     */
    private BleWrapperUiCallbacks uiCallBack ;
    /**
     * Receives loading-dialog, scan-stopped, delayed-write and raw read/write messages; the wait
     * tasks and the delay loop read it from pool threads.
     */
    private Handler uiHandler;


    /**
     * Guards stopScanning so its stop steps and messages run once per scan, whichever of the
     * timeout or a caller stops it first.
     */
    private boolean mScanning = false;
    /**
     * Scan length in milliseconds: 12 * 1000 = 12000, that is 12 s.
     */
    private static final long SCANNING_TIMEOUT = 12 * 1000;
    /**
     * Holds only the latest timeout posted, so stopScanning can remove it from uiHandler when a
     * scan ends early.
     */
    private Runnable scanningTimeout;


    //current selected room
    private RoomBean mRoom;

    /**
     * Volatile so the delay loop on its pool thread sees the false set by onDestroy and leaves
     * after its current tick.
     */
    private volatile boolean isRunning = true;

    //parameters to control read write values
    private int mCometSwitchPointMondayDelay = -1;
    /**
     * Each counter, Monday's included, is -1 when idle. writeCharacteristicWithDelay arms it, and
     * each 100 ms tick of the delay loop decrements it, posting the write at 0. For example, 10
     * fires after ten ticks, about one second. Arming it again before then restarts the count, so
     * a burst of changes gives one write.
     */
    private int mCometSwitchPointTuesdayDelay = -1;
    private int mCometSwitchPointWednesdayDelay = -1;
    private int mCometSwitchPointThursdayDelay = -1;
    private int mCometSwitchPointFridayDelay = -1;
    private int mCometSwitchPointSaturdayDelay = -1;
    private int mCometSwitchPointSundayDelay = -1;
    private int mCometHoliday1Delay = -1;
    private int mCometFlagsDelay = -1;
    private int mCometTemperatureDelay = -1;

    /**
     * The mProgtime_ counters follow the same countdown scheme; mProgtime_start_datentransfer is
     * armed with 2, so it fires after about 200 ms.
     */
    private int mProgtime_switch_point_mondayDelay = -1;
    private int mProgtime_switch_point_tuesdayDelay  = -1;
    private int mProgtime_switch_point_wednesdayDelay  = -1;
    private int mProgtime_switch_point_thursdayDelay  = -1;
    private int mProgtime_switch_point_fridayDelay  = -1;
    private int mProgtime_switch_point_saturdayDelay  = -1;
    private int mProgtime_switch_point_sundayDelay  = -1;
    private int mProgtime_flagsDelay  = -1;
    private int mProgtime_start_datentransfer = -1;


    /**
     * Binder handed to bound clients; getService returns this service instance so they can call
     * its public methods directly.
     */
    public class BleBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, each one pointing at the same service.
        return new BleBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The delay loop starts with the service and holds one pool thread until onDestroy clears
        // isRunning.
        startDelayThread();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the delay loop stops; it exits at the end of its
        // current 100 ms sleep, not at once.
        isRunning = false;
        super.onDestroy();
    }

    //region ui listener
    public void initBleWrapper() {
        // An existing wrapper is kept, so repeated calls reuse the first one.
        if(mBleWrapper == null){
            mBleWrapper = new BleWrapper(this);
        }
    }

    public BleWrapper getBleWrapper() {
        return mBleWrapper;
    }

    public void setUiCallBackAndUiHandler(BleWrapperUiCallbacks uiCallBack,Handler uiHandler) {
        // The callback is stored and passed to the wrapper only when a wrapper already exists; if
        // this runs before initBleWrapper, only the handler is kept.
        if(mBleWrapper!= null){
            this.uiCallBack = uiCallBack;
            mBleWrapper.setUiCallBack(this.uiCallBack);
        }

        this.uiHandler = uiHandler;
    }
    //endregion

    public void setCurrentRoom(RoomBean room) {
        // The room supplies every value written and the device lists. The uuid-only read and write
        // methods, the per-device write and the save methods use it, and several dereference it
        // unchecked, so set it first.
        this.mRoom = room;
    }

    public boolean connect(final BluetoothDevice ble, final BluetoothGatt gatt){
        // After 6200 ms this reports the device as disconnected through uiCallBack, or, with no
        // callback, only asks the UI to dismiss the loading dialog. It replaces any earlier
        // runnable in the public connectBleTimeout field; this class never removes it from
        // uiHandler.
        connectBleTimeout = new Runnable() {
            @Override
            public void run() {
                LogUtils.e("%s connect time out",ble.getAddress());
                if (uiCallBack != null) {
                    uiCallBack.uiDeviceConnectionStatusChanged(gatt,ble,false);
                }
                else if(uiHandler != null){
                    uiHandler.obtainMessage(BleActivity.DISMISS_LOADING_DIALOG).sendToTarget();
                }
            }
        };
        // uiHandler is used unchecked here, so a handler must already have been supplied through
        // setUiCallBackAndUiHandler.
        uiHandler.postDelayed(connectBleTimeout,6200);
        // The timeout is posted before the connect call, so it stays queued even when connect
        // returns false.
        return mBleWrapper.connect(ble,gatt);
    }

    //region scan device
    public void  scan(){
        // Set first so a timeout or stopScanning call finds the scan active; like connect, this
        // uses uiHandler and the wrapper without null checks.
        mScanning = true;
        // Posted before scanning starts, so the scan is stopped 12 s later unless stopScanning
        // runs sooner.
        addScanningTimeout();
        uiHandler.obtainMessage(BleActivity.SHOW_LOADING_DIALOG).sendToTarget();
        mBleWrapper.startScanning();
    }




    private void addScanningTimeout(){

        // A new runnable on each call; only the latest is kept in scanningTimeout.
        scanningTimeout = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("ScanningTimeout");
                // Passing true makes stopScanning also post SCANNING_HAS_STOP, so the UI is told
                // the scan ended.
                stopScanning(true);
            }
        };
        // Without a handler no timeout is posted, and the scan runs until stopScanning is called.
        if(uiHandler != null){
            uiHandler.postDelayed(scanningTimeout, SCANNING_TIMEOUT);
        }
    }

    public void stopScanning(boolean sendScanHasStopMsg){
        // A second call, or a timeout firing after a manual stop, finds mScanning false and does
        // nothing.
        if (mScanning) {
            mScanning = false;
            if(mBleWrapper != null){
                LogUtils.d("mBleWrapper.stopScanning()");
                mBleWrapper.stopScanning();
            }

            if(uiHandler != null){
                // Removing the pending runnable matters when a new scan starts within 12 s.
                // Otherwise the old timeout would stop the new scan early.
                if (scanningTimeout != null){
                    uiHandler.removeCallbacks(scanningTimeout);
                }
                uiHandler.obtainMessage(BleActivity.DISMISS_LOADING_DIALOG).sendToTarget();
                if(sendScanHasStopMsg){
                    uiHandler.obtainMessage(BleActivity.SCANNING_HAS_STOP).sendToTarget();
                }
            }
        }
    }
    //endregion


    /* operate the BLE attributes ( READ / WRITE ) */
    //region read write characteristics
    public Runnable connectBleTimeout;


    /**
     * Common gate for every read and write. It returns silently on a null bean, characteristic or
     * gatt, and for any characteristic outside the listed set until the device's successSetPin is
     * 1. If the device grants access, the raw request runs on the calling thread. Otherwise a pool
     * task polls for access and then hands the request on.
     */
    private void readWriteCharacter(final DeviceDetailsBean deviceBean, final BluetoothGattCharacteristic ch, final boolean isWrite ) {

        if(deviceBean ==null || ch == null || deviceBean.gatt == null)
            return ;


        // Lower-casing makes the match independent of the UUID string's case. The listed
        // characteristics stay usable before the PIN is accepted: the two PIN characteristics
        // (both written with desiredPin below) and the two standard revision strings.
        switch (ch.getUuid().toString().toLowerCase()){
            case  "47e9ef62-47e9-11e4-8939-164230d1df67":       /*Password */
            case "47e9ee30-47e9-11e4-8939-164230d1df67":
            case "00002a26-0000-1000-8000-00805f9b34fb":    /*Firmware Revision String */
            case "00002a28-0000-1000-8000-00805f9b34fb":    /*Software Revision String */
                break;
            default:
                if(deviceBean.successSetPin != 1)
                    return;
        }

        if(!deviceBean.getReadWriteRight()){
            // The wait runs on a pool thread, so the caller is not blocked while another operation
            // holds the device.
            mFixedThreadPool.execute(new Runnable() {
                // Poll budget: up to 101 checks with 100 sleeps of 100 ms, about 10 s. count
                // reaches -1 on the 101st failed check, and uiWaitReadWriteCharacteristicTimeOut
                // is then reported if a callback is set.
                int  count = 100;
                @Override
                public void run() {
                    while(true){
                        if(deviceBean.getReadWriteRight()){
                            if(uiHandler != null) {
                                // Once access is granted, the request goes to the UI handler as a
                                // RAW_READ_WRITE_CHARACTER message carrying bean, characteristic
                                // and direction, instead of being issued from this pool thread. If
                                // no handler is set at that moment, the request is dropped without
                                // any callback.
                                uiHandler.obtainMessage(BleActivity.RAW_READ_WRITE_CHARACTER, new ReadWriteCharPara(deviceBean, ch,isWrite)).sendToTarget();
                            }
                            break;
                        }else{
                            count--;
                            if(count<0){
                                if(uiCallBack != null){
                                    uiCallBack.uiWaitReadWriteCharacteristicTimeOut(deviceBean,ch,isWrite);
                                }
                                break;
                            }
                            //wait for read write down.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; polling continues with the same
                                // remaining budget.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        else {
            // Access is already granted, so the raw call runs directly on the caller's thread.
            if (isWrite) {
                rawWriteDataToCharacteristic(deviceBean, ch);
            } else {
                rawRequestRead(deviceBean, ch);
            }
        }
    }


    /**
     * Reads from one given device; if getCharacter yields null for the uuid, nothing happens.
     */
    public void readCharacteristic(final DeviceDetailsBean deviceBean,final String uuid) {
        if(deviceBean ==null || deviceBean.gatt == null || TextUtils.isEmpty(uuid))
            return ;

        BluetoothGattCharacteristic ch = deviceBean.getCharacter(uuid);
        if(ch != null) {

            readWriteCharacter(deviceBean,ch,false);
        }
    }

    /**
     * Reads from only the first available device of the uuid's type: type 1 uses getCometBlueList,
     * type 2 getProgtimeBlueList. Any other type leaves the list null, and nothing is read.
     */
    public void readCharacteristic(final String uuid) {
        /* request to read a characteristic value */
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);

        ArrayList<DeviceDetailsBean> deviceBeans = null;


        switch (deviceType){
            case 1:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getCometBlueList());

                break;
            case 2:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());

                break;
        }

        if(deviceBeans != null && deviceBeans.size()>0){
            readCharacteristic(deviceBeans.get(0),uuid);
        }


    }

    /**
     * write the room's current value for the given UUID to the characteristic of the device.
     * */
    public void writeCharacteristic(DeviceDetailsBean deviceBean,final String uuid){
        // Returns silently on a null bean or gatt, an empty uuid, or when the device lacks the
        // characteristic.
        if(deviceBean ==null || deviceBean.gatt == null || TextUtils.isEmpty(uuid))
            return ;

        BluetoothGattCharacteristic ch = deviceBean.getCharacter(uuid);
        if(ch != null){
            // Starts empty. A uuid with no case below, or a device type other than 1 or 2, leaves
            // it empty, and the length check at the end then skips the write.
            byte[] rawValue = new byte[]{};
            int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
            switch (deviceType){
                case 1:
                    CometChars cometValues = mRoom.cometValues;
                    // Without stored cometValues for the room, nothing is written.
                    if(cometValues == null){
                        return;
                    }
                    switch (uuid){
                        case "47e9ee10-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.mondayOrWorkingDay.getBytes();
                            break;
                        case "47e9ee11-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.tuesday.getBytes();
                            break;
                        case "47e9ee12-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.wednesday.getBytes();
                            break;
                        case "47e9ee13-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.thursday.getBytes();
                            break;
                        case "47e9ee14-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.friday.getBytes();
                            break;
                        case "47e9ee15-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.saturdayOrWeekend.getBytes();
                            break;
                        case "47e9ee16-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.sunday.getBytes();
                            break;
                        case "47e9ee20-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday1.getBytes();
                            break;
                        case "47e9ee21-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday2.getBytes();
                            break;
                        case "47e9ee22-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday3.getBytes();
                            break;
                        case "47e9ee23-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday4.getBytes();
                            break;
                        case "47e9ee24-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday5.getBytes();
                            break;
                        case "47e9ee25-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday6.getBytes();
                            break;
                        case "47e9ee26-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday7.getBytes();
                            break;
                        case "47e9ee27-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.holiday8.getBytes();
                            break;
                        case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.flags.getBytes();
                            break;
                        case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                            rawValue = cometValues.temperature.getBytes();
                            break;
                        case "47e9ee30-47e9-11e4-8939-164230d1df67":
                            // The PIN bytes come from the bean's desiredPin converted by
                            // NumberConvert.int2Bytes, not from room values.
                            rawValue = NumberConvert.int2Bytes(deviceBean.desiredPin);
                            break;
                        case "47e9ee40-47e9-11e4-8939-164230d1df67":
                            // Sends back the value currently held on the characteristic object
                            // itself.
                            rawValue = ch.getValue();
                            break;
                        case "47e9ee01-47e9-11e4-8939-164230d1df67":
                            // Time.getBytes takes no argument, so these bytes come from Time
                            // alone; the same call also serves the clock characteristic in the
                            // type 2 branch.
                            rawValue = Time.getBytes();
                            break;
                    }
                    break;
                case 2:
                    final ProgtimeChars progtimeValues = mRoom.progtimeValues;
                    if(progtimeValues == null){
                        return;
                    }
                    switch (uuid){
                        case "47e9ef51-47e9-11e4-8939-164230d1df67":
                            rawValue = Time.getBytes();
                            break;
                        case "47e9ef52-47e9-11e4-8939-164230d1df67":
                            // Unlike the type 1 branch, day schedules here are null-checked; a
                            // missing day leaves rawValue empty, so nothing is sent.
                            if(progtimeValues.mondayOrWorkingDay != null)
                                rawValue = progtimeValues.mondayOrWorkingDay.getBytes();
                            break;
                        case "47e9ef53-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.tuesday != null)
                                rawValue = progtimeValues.tuesday.getBytes();
                            break;
                        case "47e9ef54-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.wednesday!= null)
                                rawValue = progtimeValues.wednesday.getBytes();
                            break;
                        case "47e9ef55-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.thursday != null)
                                rawValue = progtimeValues.thursday.getBytes();
                            break;
                        case "47e9ef56-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.friday != null)
                                rawValue = progtimeValues.friday.getBytes();
                            break;
                        case "47e9ef57-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.saturdayOrWeekend != null)
                                rawValue = progtimeValues.saturdayOrWeekend.getBytes();
                            break;
                        case "47e9ef58-47e9-11e4-8939-164230d1df67":
                            if(progtimeValues.sunday != null)
                                rawValue = progtimeValues.sunday.getBytes();
                            break;
                        case "47e9ef59-47e9-11e4-8939-164230d1df67":
                            rawValue = progtimeValues.flags.getBytes();
                            break;
                        case "47e9ef62-47e9-11e4-8939-164230d1df67":
                            rawValue = NumberConvert.int2Bytes(deviceBean.desiredPin);
                            break;
                        case "47e9ef61-47e9-11e4-8939-164230d1df67":

                            Random random = new Random();
                            // One random byte from 0 to 255, cast to a signed byte; for example,
                            // 200 is sent as 0xC8.
                            rawValue = new byte[]{(byte) random.nextInt(256)};
                            break;
                    }
                    break;
            }

            // setValue stores the bytes on the characteristic object before the gate runs, so a
            // deferred write sends whatever that object holds when it is finally issued.
            if(rawValue != null && rawValue.length > 0){
                ch.setValue(rawValue);
                readWriteCharacter(deviceBean,ch,true);
            }
        }
    }


    public void writeCharacteristic(String uuid){
        // Unlike readCharacteristic(String), this writes to every available device of the uuid's
        // type, each through the per-device method above. An unknown type, or a null or empty
        // list, returns without writing.
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
        ArrayList<DeviceDetailsBean> deviceBeans;
        switch (deviceType){
            case 1:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getCometBlueList());
                if(deviceBeans == null || deviceBeans.size()<=0)
                    return;

                break;
            case 2:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());
                if(deviceBeans == null || deviceBeans.size()<=0)
                    return;
                break;
            default:
                return;
        }

        for(DeviceDetailsBean deviceBean : deviceBeans){
            writeCharacteristic(deviceBean,uuid);
        }
    }


    public void rawRequestRead(DeviceDetailsBean deviceBean,BluetoothGattCharacteristic ch) {

        // A false result means nothing was sent: the bean's right is released through
        // releaseReadWrite and the error reported with isWrite false. On success nothing is
        // released here.
        if(!mBleWrapper.requestCharacteristicValue(deviceBean.gatt, ch)){
            deviceBean.releaseReadWrite();
            if (uiCallBack!=null) {
                uiCallBack.uiReadWriteCharacteristicError(deviceBean,ch,false);
            }
        }else{
            LogUtils.d("%s rawRequestRead %s",deviceBean.getAddress(), BleNamesResolver.getName(ch));
        }
    }

    public void rawWriteDataToCharacteristic(DeviceDetailsBean deviceBean,final BluetoothGattCharacteristic ch) {
        // Same failure handling as rawRequestRead, reported with isWrite true; the bytes sent are
        // those already set on ch, which are logged on success.
        if(!mBleWrapper.writeDataToCharacteristic(deviceBean.gatt, ch)){
            deviceBean.releaseReadWrite();
            if (uiCallBack!=null) {
                uiCallBack.uiReadWriteCharacteristicError(deviceBean, ch,true);
            }
        }else{
            LogUtils.d("%s rawWriteDataToChar %s",deviceBean.getAddress(),BleNamesResolver.getName(ch));
            LogUtils.d(ch.getValue());
        }
    }


    public void writeCharacteristicWithDelay(String uuid){

        // Arms the countdown for one of the listed characteristics. Any other uuid is ignored,
        // including the holiday 2 to 8, PIN and time characteristics that writeCharacteristic also
        // handles. Arming an active counter restarts it at full length.
        switch (uuid){
            case "47e9ee10-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointMondayDelay = 10;
                break;
            case "47e9ee11-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointTuesdayDelay = 10;
                break;
            case "47e9ee12-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointWednesdayDelay = 10;
                break;
            case "47e9ee13-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointThursdayDelay = 10;
                break;
            case "47e9ee14-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointFridayDelay = 10;
                break;
            case "47e9ee15-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointSaturdayDelay = 10;
                break;
            case "47e9ee16-47e9-11e4-8939-164230d1df67":
                mCometSwitchPointSundayDelay = 10;
                break;
            case "47e9ee20-47e9-11e4-8939-164230d1df67":
                mCometHoliday1Delay = 10;
                break;
            case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                mCometFlagsDelay = 10;
                break;
            case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                mCometTemperatureDelay = 10;
                break;
            case "47e9ef52-47e9-11e4-8939-164230d1df67":
                mProgtime_switch_point_mondayDelay = 10;
                break;
            case "47e9ef53-47e9-11e4-8939-164230d1df67":
               mProgtime_switch_point_tuesdayDelay = 10;
                break;
            case "47e9ef54-47e9-11e4-8939-164230d1df67":
                mProgtime_switch_point_wednesdayDelay = 10;
                break;
            case "47e9ef55-47e9-11e4-8939-164230d1df67":
                mProgtime_switch_point_thursdayDelay = 10;
                break;
            case "47e9ef56-47e9-11e4-8939-164230d1df67":
               mProgtime_switch_point_fridayDelay = 10;
                break;
            case "47e9ef57-47e9-11e4-8939-164230d1df67":
                mProgtime_switch_point_saturdayDelay = 10;
                break;
            case "47e9ef58-47e9-11e4-8939-164230d1df67":
                mProgtime_switch_point_sundayDelay = 10;
                break;
            case "47e9ef59-47e9-11e4-8939-164230d1df67":
                mProgtime_flagsDelay = 10;
                break;
            case "47e9ef61-47e9-11e4-8939-164230d1df67":
                // This write uses 2 ticks, about 200 ms, instead of 10.
                mProgtime_start_datentransfer = 2;
                break;

        }
    }

    //delay to send read write.
    private void startDelayThread() {
        // Set before the task is submitted so the new loop's first check passes, even after an
        // earlier onDestroy cleared it.
        isRunning = true;
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while(isRunning)
                 try {
                     try {
                         Thread.sleep(100);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                 }finally {
                     // A counter at -1 is skipped. Otherwise it is decremented, and on reaching 0
                     // it is reset to -1 and the uuid posted as a WRITE_CHARACTERISTIC message.
                     // Without a handler it is set to 1, so the next tick brings it to 0 again,
                     // retrying about every 100 ms until a handler is registered.
                     if ( mCometSwitchPointMondayDelay != -1&&-- mCometSwitchPointMondayDelay == 0){
                         mCometSwitchPointMondayDelay = -1;
                        if(uiHandler != null){
                            uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee10-47e9-11e4-8939-164230d1df67").sendToTarget();
                        }else{
                            mCometSwitchPointMondayDelay = 1;
                            LogUtils.e("uiHandler == null");
                        }
                     }

                     // The same pattern repeats for each characteristic below; only the counter
                     // and the uuid change.
                     if ( mCometSwitchPointTuesdayDelay != -1&&-- mCometSwitchPointTuesdayDelay == 0){
                         mCometSwitchPointTuesdayDelay = -1;

                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee11-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointTuesdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometSwitchPointWednesdayDelay != -1&&-- mCometSwitchPointWednesdayDelay == 0){
                         mCometSwitchPointWednesdayDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee12-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointWednesdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometSwitchPointThursdayDelay != -1&&-- mCometSwitchPointThursdayDelay == 0){
                         mCometSwitchPointThursdayDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee13-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointThursdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometSwitchPointFridayDelay != -1&& -- mCometSwitchPointFridayDelay == 0){
                         mCometSwitchPointFridayDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee14-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointFridayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometSwitchPointSaturdayDelay != -1&&-- mCometSwitchPointSaturdayDelay == 0){
                         mCometSwitchPointSaturdayDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee15-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointSaturdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometSwitchPointSundayDelay != -1&&-- mCometSwitchPointSundayDelay == 0){
                         mCometSwitchPointSundayDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee16-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometSwitchPointSundayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometHoliday1Delay != -1&&-- mCometHoliday1Delay == 0){
                         mCometHoliday1Delay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee20-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometHoliday1Delay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometFlagsDelay != -1&&-- mCometFlagsDelay == 0){
                         mCometFlagsDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee2a-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometFlagsDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mCometTemperatureDelay != -1&&-- mCometTemperatureDelay == 0){
                         mCometTemperatureDelay = -1;
                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ee2b-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mCometTemperatureDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_mondayDelay != -1&&-- mProgtime_switch_point_mondayDelay == 0){
                         mProgtime_switch_point_mondayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef52-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_mondayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_tuesdayDelay != -1&&-- mProgtime_switch_point_tuesdayDelay == 0){
                         mProgtime_switch_point_tuesdayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef53-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_tuesdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_wednesdayDelay != -1&&-- mProgtime_switch_point_wednesdayDelay == 0){
                         mProgtime_switch_point_wednesdayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef54-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_wednesdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_thursdayDelay != -1&&-- mProgtime_switch_point_thursdayDelay == 0){
                         mProgtime_switch_point_thursdayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef55-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_thursdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_fridayDelay != -1&&-- mProgtime_switch_point_fridayDelay == 0){
                         mProgtime_switch_point_fridayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef56-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_fridayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_saturdayDelay != -1&&-- mProgtime_switch_point_saturdayDelay == 0){
                         mProgtime_switch_point_saturdayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef57-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_saturdayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_switch_point_sundayDelay != -1&&-- mProgtime_switch_point_sundayDelay == 0){
                         mProgtime_switch_point_sundayDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef58-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_switch_point_sundayDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     if ( mProgtime_flagsDelay != -1&&-- mProgtime_flagsDelay == 0){
                         mProgtime_flagsDelay = -1;
                         if(uiHandler != null){
                           uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef59-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_flagsDelay = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }

                     // Checked last, so when this counter reaches 0 on the same tick as a schedule
                     // counter, its message is posted after theirs.
                     if ( mProgtime_start_datentransfer != -1&&--mProgtime_start_datentransfer == 0){
                         mProgtime_start_datentransfer = -1;

                         if(uiHandler != null){
                             uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC,"47e9ef61-47e9-11e4-8939-164230d1df67").sendToTarget();
                         }else{
                             mProgtime_start_datentransfer = 1;
                             LogUtils.e("uiHandler == null");
                         }
                     }
                 }
            }
        });
    }
    //endregion


    //region save profile

    private HashMap<String,LinkedList<writeCharParas>> toSaveProfiles;

    public void saveProfile( ArrayList<String> selectedProfiles) {

        // Returns if no room is set or no device in it has connected. Each name is looked up in
        // progmaticValueMap in list order, which becomes the profile index. The count is cast to
        // byte, so 256 profiles would be sent as 0.
        if(mRoom == null || mRoom.getHasConnected().size() == 0){
            return;
        }
        ArrayList<ProgmaticChars> progmaticCharsList = new ArrayList<>(selectedProfiles.size());

        for ( String profile : selectedProfiles) {
           progmaticCharsList.add(mRoom.progmaticValueMap.get(profile));
        }
        saveProfile(progmaticCharsList, (byte) progmaticCharsList.size());

    }

    /**
     * One queued write: target device, characteristic uuid and the bytes to send, all fixed when
     * the entry is queued.
     */
    private class writeCharParas{
        public final DeviceDetailsBean bean;
        public final String uuid;
        public final byte[] rawValue;
        public writeCharParas(DeviceDetailsBean bean,String uuid,byte[] rawValue){
            this.bean = bean;
            this.uuid = uuid;
            this.rawValue = rawValue;
        }
    }

    /**
     *  Queues the profile characteristics for every connected device
     *  and starts writing the first queued characteristic of each device.
     * */


    private void saveProfile(ArrayList<ProgmaticChars> progmaticCharsList,byte numberOfProfiles){
        // Clearing toSaveProfiles drops any queue left from an earlier save, so starting a new
        // save abandons unfinished writes.
        if(mRoom == null || mRoom.getHasConnected().size() == 0){
            return;
        }
        if(toSaveProfiles == null){
            toSaveProfiles = new HashMap<>();
        }else {
            toSaveProfiles.clear();
        }
        byte[] rawValue ;
        ArrayList<DeviceDetailsBean> deviceBeans = mRoom.getHasConnected();

        for(DeviceDetailsBean bean : deviceBeans){
            LinkedList<writeCharParas> list = new LinkedList<>();
            // Queues are keyed by device address, the same key writeNextCharacteristic looks up.
            toSaveProfiles.put(bean.getAddress(),list);
            //1.write number of profiles
            list.add(new writeCharParas(bean,"47e9ef3e-47e9-11e4-8939-164230d1df67",new byte[]{numberOfProfiles}));
        }

        //2.write every profile info to profile characteristics.
        for(ProgmaticChars chars:progmaticCharsList){
            // indexOf returns the first matching position, so a profile object listed twice gets
            // the earlier index for both copies.
            int profileIndex = progmaticCharsList.indexOf(chars);
            for(DeviceDetailsBean bean : deviceBeans){
                LinkedList<writeCharParas> list = toSaveProfiles.get(bean.getAddress());
                // Each device's queue gets one entry per uuid in GermanyUuids.profileUuids, in
                // that order. With P profiles and N uuids, a queue holds 1 + P*N entries after
                // this loop; for two profiles, that is 1 + 2*N.
                for( String uuid :GermanyUuids.profileUuids){
                    switch (uuid){
                        case "47e9ef01-47e9-11e4-8939-164230d1df67":

                            rawValue = Time.getBytes();
                            break;
                        case "47e9ef02-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.mondayOrWorkingDay.getBytes();
                            break;
                        case "47e9ef03-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.tuesday.getBytes();
                            break;
                        case "47e9ef04-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.wednesday.getBytes();
                            break;
                        case "47e9ef05-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.thursday.getBytes();
                            break;
                        case "47e9ef06-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.friday.getBytes();
                            break;
                        case "47e9ef07-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.saturdayOrWeekend.getBytes();
                            break;
                        case "47e9ef08-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.sunday.getBytes();
                            break;
                        case "47e9ef10-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday1.getBytes();
                            break;
                        case "47e9ef11-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday2.getBytes();
                            break;
                        case "47e9ef12-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday3.getBytes();
                            break;
                        case "47e9ef13-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday4.getBytes();
                            break;
                        case "47e9ef14-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday5.getBytes();
                            break;
                        case "47e9ef15-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.holiday6.getBytes();
                            break;
                        case "47e9ef20-47e9-11e4-8939-164230d1df67":
                            rawValue = chars.mFlag.getBytes();
                            break;
                        case "47e9ef30-47e9-11e4-8939-164230d1df67":
                            rawValue = new byte[]{chars.savingTemperature};
                            break;
                        case "47e9ef31-47e9-11e4-8939-164230d1df67":

                            rawValue = new byte[]{chars.heatingTmperature};
                            break;
                        case "47e9ef32-47e9-11e4-8939-164230d1df67":
                            rawValue = new byte[]{chars.offset};
                            break;
                        case "47e9ef3e-47e9-11e4-8939-164230d1df67": //profile number.
                            rawValue = new byte[]{numberOfProfiles};
                            break;
                        case "47e9ef3f-47e9-11e4-8939-164230d1df67":

                            // Zero-based position of this profile in the list, from indexOf above.
                            rawValue = new byte[]{(byte) profileIndex};
                            break;
                        case "47e9ef41-47e9-11e4-8939-164230d1df67":
                            Random random = new Random();
                            rawValue = new byte[]{(byte) random.nextInt(256)};
                            break;
                        default:
                            // A uuid without a case ends the whole method before step 3, so no
                            // write starts on any device.
                            return;
                    }
                    list.add(new writeCharParas(bean,uuid,rawValue));
                }
            }
        }

        //3.start writing the first queued characteristic of every device.
        for(DeviceDetailsBean bean : deviceBeans){
            LinkedList<writeCharParas> list = toSaveProfiles.get(bean.getAddress());

            // The first entry is the profile-count write from step 1. It goes straight to
            // rawWriteDataToCharacteristic, bypassing the PIN and access checks in
            // readWriteCharacter.
            writeCharParas writeCharParas = list.remove(0);
            BluetoothGattCharacteristic character = bean.getCharacter(writeCharParas.uuid);
            // If the device lacks this characteristic, nothing is sent, the trailing write is not
            // appended, and the rest of its queue is left as it is.
            if(character != null){
                character.setValue(writeCharParas.rawValue);
                rawWriteDataToCharacteristic(bean,character);
                // A random-byte write to this uuid is appended after all profile writes, whether
                // or not the write call above succeeded.
                list.add(new writeCharParas(bean, "47e9ef41-47e9-11e4-8939-164230d1df67",new byte[]{(byte) new Random().nextInt(256)}));
            }
        }
    }

    /**
     * Sends the next queued write for this device, one per call. A device with no queue or an
     * empty one is ignored. A queued characteristic the device lacks is skipped.
     */
    public void writeNextCharacteristic(DeviceDetailsBean deviceBean) {
        // Each call removes and sends one entry. Nothing here waits for a pending write, so a call
        // made while one is in flight sends the next at once. These writes also bypass
        // readWriteCharacter.
        if(toSaveProfiles != null && !toSaveProfiles.isEmpty()) {
            LinkedList<writeCharParas> list = toSaveProfiles.get(deviceBean.getAddress());
            if (list != null && list.size() != 0) {
                writeCharParas writeCharParas = list.remove(0);
                BluetoothGattCharacteristic character = deviceBean.getCharacter(writeCharParas.uuid);
                if (character == null) {
                    // Recursion steps past characteristics the device lacks; its depth is the
                    // number of consecutive missing ones, and it stops when the queue is empty.
                    writeNextCharacteristic(deviceBean);
                    return;
                }
                character.setValue(writeCharParas.rawValue);
                rawWriteDataToCharacteristic(deviceBean, character);
            }
        }
    }

    public static void disconnectGatt(BluetoothGatt gatt){
        // Disconnects, refreshes the device cache unless MyApplication.instance.isSamsung is true,
        // then closes. Close comes last because the BluetoothGatt object cannot be used after it.
        if(gatt != null){
            gatt.disconnect();
            if(!MyApplication.instance.isSamsung){
                refreshDeviceCache(gatt);
            }
            gatt.close();
        }
    }

    public static boolean refreshDeviceCache(BluetoothGatt gatt){
        // Calls BluetoothGatt's refresh method through reflection, since it is not public API.
        // getMethod throws rather than returning null when the method is absent, so that case and
        // any invocation failure end in the catch and return false. Otherwise the method's own
        // boolean result is returned.
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if(localMethod != null) {
                return ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception localException) {
            LogUtils.e("An exception occured while refreshing device");
        }
        return false;
    }
    //endregion

}
