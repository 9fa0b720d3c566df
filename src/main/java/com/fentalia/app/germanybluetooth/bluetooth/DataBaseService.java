/*
 * Runs the app's SQLite room and device records, and its stored Progmatic profile files, on
 * background threads inside an Android Service that returns no binder. Each task builds its own
 * DatabaseHelper and closes it when done, so no connection is shared between tasks. Results come
 * back either as a Message posted to a caller's Handler with the caller's what code, or through
 * OnDbResult on the worker thread. Most work goes to a three-thread pool, so two calls made one
 * after the other may finish in either order; only row updates are serialized on their own single
 * thread. Profiles are ProgmaticChars objects written with Java serialization, one file per name
 * in the profile directory.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;
import com.fentalia.app.germanybluetooth.bean.DeviceDetailsBean;
import com.fentalia.app.germanybluetooth.bean.ProgmaticChars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.DatabaseHelper;

public class DataBaseService extends Service {
    /**** database thread **/
    public final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(3);
    /** One thread, so that updates of a row are stored in the order they were asked. */
    private final ExecutorService mRecordUpdates = Executors.newSingleThreadExecutor();
    /**
     * Relative directory for profile files. The leading slash is needed because
     * ifParentDirNotExistCreate appends it straight onto the external files path.
     */
    private static final String profileDir = "/progmaticProfiles/";
    /**
     * Has the same slash form as profileDir, so it can be passed to ifParentDirNotExistCreate.
     */
    public static final String updateDir = "/updateFiles/";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives no IBinder.
        return null;
    }

    @Override
    public void onDestroy() {
        // Both executors finish tasks already queued but refuse new ones. Any method of this
        // service called after onDestroy therefore throws RejectedExecutionException.
        mFixedThreadPool.shutdown();
        mRecordUpdates.shutdown();
        super.onDestroy();
    }

    /**
     * insert a record to the sqlite
     *
     * @param roomName name room
     * @param device   {@link BluetoothDevice}
     */
    public void addBleToDataBase(final String roomName, final BluetoothDevice device) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper databaseHelper = new DatabaseHelper(DataBaseService.this);
                // The device name is stored as both the original and the shown name, with pin 0
                // and no version strings; updateRecord later replaces the whole row. This runs on
                // the pool, so it is not ordered against updateRecord, which uses a different
                // thread.
                databaseHelper.insert(roomName, device.getAddress(), device.getName(), device.getName(),0, null, null);
                databaseHelper.close();
            }
        });
    }

    /**
     * create a table in the sqlite database
     *
     * @param roomName room name
     */
    public void createRoomInDataBase(final String roomName) {
        // createRoom runs on the pool, so a read queued right after this call may run before the
        // room exists.
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper databaseHelper = new DatabaseHelper(DataBaseService.this);
                databaseHelper.createRoom(roomName);
                databaseHelper.close();
            }
        });
    }

    /**
     * if the device is not in any table, the add it to the message queue
     *
     * @param device {@link BluetoothDevice}
     */
    public void ifDeviceNotInAnyRoomAddToShow(final BluetoothDevice device, final Handler uiHandler, final int msgId) {
        // Posts the device to uiHandler only when getBleRoom finds no room for its address (null
        // or empty). A device already stored in any room produces no message at all.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                String bleRoom = dbHelper.getBleRoom(device.getAddress());
                // Closed before posting, since only the looked-up string is needed afterwards.
                dbHelper.close();
                if (TextUtils.isEmpty(bleRoom))
                    uiHandler.obtainMessage(msgId, device).sendToTarget();
            }
        };
        mFixedThreadPool.execute(runnable);
    }

    /**
     * this interface are CallBack interface
     */
    public interface OnDbResult {
        void onSuccess(Object room, Object address);

        void onError();
    }

    /**
     * get the table name which the device located from sqlite
     *
     * @param device   the device which need to query
     * @param callBack {@link OnDbResult} if it is not null, the method "onSuccess" is invoked with the result
     */
    public void queryDeviceRoom(final BluetoothDevice device, final OnDbResult callBack) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                String bleRoom = dbHelper.getBleRoom(device.getAddress());
                dbHelper.close();
                if (callBack != null) {
                    // Called on the pool thread, not the UI thread. bleRoom is null or empty when
                    // the device is in no room, and onError is never called from here.
                    callBack.onSuccess(bleRoom, device.getAddress());
                }
            }
        });
    }

    /**
     * get all room from sqlite database,after successful,these data will post into the uiHandler
     *
     * @param uiHandler use to send message to this handler from another thread
     * @param msgId     this will invoke with uiHandler.sendToTarget()
     */
    public void showRoomInDataBase(final Handler uiHandler, final int msgId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                ArrayList<String> rooms = dbHelper.getAllRoom();
                // The list goes out as the message's obj before the helper is closed.
                uiHandler.obtainMessage(msgId, rooms).sendToTarget();
                dbHelper.close();
            }
        });
    }

    /**
     * get  all room and device from sqlite database,after successful,these data will post into the uiHandler
     *
     * @param uiHandler use to send message to this handler from another thread
     * @param msgId     this will invoke with uiHandler.sendToTarget()
     */
    public void getAllRoomAndDevices(final Handler uiHandler, final int msgId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                ArrayList<String> rooms = dbHelper.getAllRoom();
                HashMap<String, ArrayList<DataBaseBean>> allDevice = new HashMap<>();
                // If getAllRoom returns null, an empty map is still posted, so the receiver always
                // gets a message.
                if (rooms != null) {
                    for (String roomName : rooms) {
                        ArrayList<DataBaseBean> addressList = dbHelper.getRecordInRoom(roomName);
                        // Keys are room names; values are the rows getRecordInRoom returns for
                        // that room.
                        allDevice.put(roomName, addressList);
                    }
                }
                dbHelper.close();
                uiHandler.obtainMessage(msgId, allDevice).sendToTarget();
            }
        });
    }

    /**
     * get the device in the roomName,after successful,these data will post into the uiHandler
     *
     * @param roomName  query data with this room name
     * @param uiHandler use to send message to this handler from another thread
     * @param msgId     this will invoke with uiHandler.sendToTarget()
     */
    @SuppressWarnings("unchecked")
    public void getBleDevicesInTheRoomAndStartScan(final String roomName, final Handler uiHandler, final int msgId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                ArrayList<DataBaseBean> addressList = dbHelper.getRecordInRoom(roomName);
                // A null handler is allowed here: the query still runs and its result is dropped.
                if (uiHandler != null)
                    uiHandler.obtainMessage(msgId, addressList).sendToTarget();
                dbHelper.close();

            }
        });
    }

    /**
     * drop a table from the sqlite
     *
     * @param roomName table will drop of this roomName
     */
    public void deleteRoomFromDB(final String roomName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(DataBaseService.this);
                dbHelper.dropTable(roomName);
                dbHelper.close();
            }
        });
    }

    /**
     * delete a record from the sqlite
     *
     * @param roomName rooName
     * @param address  if the address is the bluetooth device address,this record will delete
     */
    public void deleteRecord(final String roomName, final String address) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper databaseHelper = new DatabaseHelper(DataBaseService.this);

                databaseHelper.deleteRecord(roomName, address);
                databaseHelper.close();
            }
        });
    }

    /**
     * update a row in table with {@link DeviceDetailsBean}
     *
     * @param roomName          roomName of row
     * @param deviceDetailsBean {@link DeviceDetailsBean}
     */
    public void updateRecord(String roomName, DeviceDetailsBean deviceDetailsBean) {
        // Bean fields are read now, on the caller's thread, so later changes to the bean do not
        // alter the queued update.
        updateRecord(roomName, deviceDetailsBean.getAddress(), deviceDetailsBean.originalName, deviceDetailsBean.showName, deviceDetailsBean.actualPin, deviceDetailsBean.coblVersion, deviceDetailsBean.rfblVersion);
    }

    /**
     * update a row in table with params
     *
     * @param roomName     roomName of row
     * @param devcieAddress if the address is the bluetooth device address, this record will update
     * @param originalName originName of device
     * @param showName     showName of device use to show
     * @param pin          device's pin
     * @param coblVersion  version of cobl
     * @param rfblVersion  version of rfbl
     */
    public void updateRecord(final String roomName, final String devcieAddress, final String originalName, final String showName, final int pin, final String coblVersion, final String rfblVersion) {
        // Goes to the single-thread executor, so updates run in the order they were made and the
        // last one for an address wins. Each update deletes the row and then inserts it afresh, in
        // two separate helper calls.
        mRecordUpdates.execute(new Runnable() {
            @Override
            public void run() {
                // An empty room or address makes the task do nothing, with no report to the
                // caller.
                if (!TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(devcieAddress)) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(DataBaseService.this);
                    databaseHelper.deleteRecord(roomName, devcieAddress);
                    databaseHelper.insert(roomName, devcieAddress, originalName, showName,pin, coblVersion, rfblVersion);
                    databaseHelper.close();
                }
            }
        });
    }

    /**
     * update the name of table
     *
     * @param oldName  original name
     * @param newName  new name
     * @param uiHandler handler use to send message
     * @param msgId what
     */
    public void changeTableName(final String oldName, final String newName, final Handler uiHandler, final int msgId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Empty names end the task before the database is opened, and no message is sent.
                if(TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)){
                    return;
                }
                DatabaseHelper databaseHelper = new DatabaseHelper(DataBaseService.this);
                boolean success = databaseHelper.changeTableName(oldName, newName);
                databaseHelper.close();
                // Only success posts newName; a failed rename posts nothing.
                if(success){
                    uiHandler.obtainMessage(msgId,newName).sendToTarget();
                }
            }
        });
    }

    /**
     * list the profile files in local storage
     *
     */
    public void showProfileInLocal(final Handler uiHandler, final int msgId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // When storage is not mounted, no message is sent.
                if (isExternalStorageWritable()) {
                    File ifParentDirNotExistCreate = ifParentDirNotExistCreate(profileDir);
                    // list() returns null when the directory cannot be read, and that case is
                    // posted as an empty list.
                    String[] profileList = ifParentDirNotExistCreate.list();
                    ArrayList<String> fileList = new ArrayList<>();
                    if (profileList != null)
                        Collections.addAll(fileList, profileList);
                    if (uiHandler != null)
                        uiHandler.obtainMessage(msgId, fileList).sendToTarget();
                }
            }
        });
    }

    /**
     * is external storage is useable
     *
     * @return true if it is
     */
    private boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED is the state in which storage is mounted for both reading and writing.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * if a dir is not exist, then make a new
     *
     * @param childTag a dir
     */
    public File ifParentDirNotExistCreate(String childTag) {
        File file;
        // Uses the app's external files directory when storage is mounted, and the internal files
        // directory otherwise. For example, "/progmaticProfiles/" becomes <external
        // files>/progmaticProfiles on the first branch. On the second branch the extra separator
        // gives a doubled slash, which File collapses.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // /storage/emulated/0/Android/data/<package_name>/files/
            String path = getExternalFilesDir(null).getAbsolutePath() + childTag;
            file = new File(path);
        } else {
            String path = getFilesDir() + File.separator + childTag;
            file = new File(path);
        }
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        return file;
    }

    /**
     * rename a profile
     *
     * @param oldName current name
     * @param newName name which want
     */
    public void fileRename(final String oldName, final String newName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (isExternalStorageWritable()) {
                    File ifParentDirNotExistCreate = ifParentDirNotExistCreate(profileDir);
                    // getAbsolutePath has no trailing separator, so one is added before the file
                    // names.
                    String path = ifParentDirNotExistCreate.getAbsolutePath() + File.separator;
                    File oldFile = new File(path + oldName);
                    File newFile = new File(path + newName);
                    // The rename's outcome is not reported; the caller gets nothing back.
                    oldFile.renameTo(newFile);
                }
            }
        });
    }

    /**
     * delete a file by its name
     *
     * @param fileName file name
     * @return result
     */
    @Override
    public boolean deleteFile(final String fileName) {
        // Returns true at once, before the queued deletion has run, whatever its outcome. Unlike
        // Context.deleteFile, which it overrides, it works on the profile directory.
        boolean result = true;
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (isExternalStorageWritable()) {
                    File ifParentDirNotExistCreate = ifParentDirNotExistCreate(profileDir);
                    // Concatenating the File uses its path string.
                    String path = ifParentDirNotExistCreate + File.separator;
                    String filePath = path + fileName;
                    File file = new File(filePath);
                    file.delete();
                }
            }
        });
        return result;
    }

    /**
     * read profile from local
     *
     * @param filesName fileName array
     * @param uiHandler {@link Handler} use to send message.
     * @param what  what of the message
     */
    @SuppressWarnings("unchecked")
    public void readProfiles(final ArrayList<String> filesName, final Handler uiHandler, final int what) {
        // Builds a map from each requested file name to its ProgmaticChars and posts it in one
        // message after all files are read. Duplicate names collapse into one entry.
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (isExternalStorageWritable()) {
                    HashMap<String, ProgmaticChars> map = new HashMap<>();
                    File ifParentDirNotExistCreate = ifParentDirNotExistCreate(profileDir);
                    String profilePath = ifParentDirNotExistCreate.getAbsolutePath() + File.separator;
                    FileInputStream fs = null;
                    ProgmaticChars progmaticChars = null;
                    for (String file : filesName) {
                        // Both are reset on each pass, so the finally block sees only this file's
                        // stream and result.
                        fs = null;
                        progmaticChars = null;
                        try {
                            String filePath = profilePath + file;
                            fs = new FileInputStream(filePath);
                            ObjectInputStream os = new ObjectInputStream(fs);
                            // Any failure here, such as a missing file, a truncated stream or an
                            // object of another class, leaves progmaticChars null.
                            progmaticChars = (ProgmaticChars) os.readObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // A file that could not be read is replaced by a new default
                            // ProgmaticChars, both in the map and on disk, so the next read of
                            // that name succeeds.
                            if (progmaticChars == null) {
                                progmaticChars = new ProgmaticChars();
                                map.put(file, progmaticChars);
                                // Stored here: writeProfile would store the current room's value,
                                // which this map has not reached yet.
                                try {
                                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(profilePath + file));
                                    out.writeObject(progmaticChars);
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                map.put(file, progmaticChars);
                            }
                            // Only this iteration's input stream is closed; closing it releases
                            // the file under the ObjectInputStream wrapped round it.
                            if (fs != null) {
                                try {
                                    fs.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Here uiHandler must not be null.
                    uiHandler.obtainMessage(what, map).sendToTarget();
                }
            }
        });
    }

    /**
     * write files to local with the values of the current room
     *
     * @param filesName  file name array
     */
    @SuppressWarnings("unchecked")
    public void writeProfiles(final ArrayList<String> filesName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (isExternalStorageWritable()) {
                    File ifParentDirNotExistCreate = null;
                    // The map is taken from the current room when the task runs, not when it was
                    // queued; its keys are file names.
                    HashMap<String, ProgmaticChars> progmaticValueMap = MyApplication.instance.mCurrentRoom.progmaticValueMap;
                    ifParentDirNotExistCreate = ifParentDirNotExistCreate(profileDir);
                    String profilePath = ifParentDirNotExistCreate.getAbsolutePath() + File.separator;
                    for (String file : filesName) {
                        try {
                            File profile = new File(profilePath + file);
                            if (!profile.exists()) {
                                profile.createNewFile();
                            }
                            // Opening the stream truncates any existing file, and the
                            // ObjectOutputStream constructor writes a stream header at once.
                            FileOutputStream fileOutputStream = new FileOutputStream(profile.getPath());
                            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                            ProgmaticChars progmaticChars = progmaticValueMap.get(file);
                            // With no entry for the name, the file holds only that header.
                            // readProfiles then fails to read an object from it and replaces it
                            // with a default.
                            if(progmaticChars!=null) {
                                objectOutputStream.writeObject(progmaticChars);
                            }
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * write one file to local
     *
     * @param fileName file name
     */
    public void writeProfile(String fileName) {
        // Wraps the single name in a list so it takes the same path as writeProfiles.
        ArrayList<String> file = new ArrayList<>();
        file.add(fileName);
        writeProfiles(file);
    }
}
