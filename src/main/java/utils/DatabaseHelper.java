/*
 * Stores device records in an SQLite file where each table is a room and each row is a device
 * keyed by its address. onCreate and onUpgrade do nothing, so tables appear only through
 * createRoom, which insert calls first. Room listing and room lookup read table names from
 * sqlite_master and skip the first name returned; getBleRoom then queries each remaining room for
 * the address. Table names are wrapped by addDoubleQuotation before queries, inserts, deletes and
 * drops, while the rename uses single quotes instead.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.bean.DataBaseBean;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "BleDevices.db";
    public final static String FIELD_PIN = "device_pin";
    public final static String FIELD_SHOW_NAME = "show_name";

    private static final String FIELD_DEVICE_ADDRESS = "device_address";
    private static final String FIELD_ORIGINAL_NAME = "original_name";

    private static final String FIELD_COBL_VER = "cobl_version";
    private static final String FIELD_RFBL_VER = "rfbl_version";

    private final Context context;

    public DatabaseHelper(Context context) {
        // The path is built from getFilesDir, so the file is BleDevices.db inside the app's files
        // directory rather than the default database folder.
        super(context, context.getFilesDir().toString() + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public DatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, context.getFilesDir().toString() + File.separator + DATABASE_NAME, null, DATABASE_VERSION,
                errorHandler);
        this.context = context;
    }

    /**
     * A fresh database has no tables until createRoom runs, and with DATABASE_VERSION at 1
     * onUpgrade has nothing to migrate.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 在数据库中匹配蓝牙设备MAC地址，获取其所在的房间名
     */
    public String getBleRoom(String address) {
        String room = null;

        Cursor cursor = getAllTable();
        // The count must exceed 1 because the first returned name is consumed by the moveToNext
        // below and never compared, so a database with a single table yields null.
        if (cursor != null && cursor.getCount() > 1) {
            cursor.moveToNext();
            while (cursor.moveToNext()) {
                String roomName = cursor.getString(0);
                // Each candidate room costs one query. The first room whose table holds the
                // address wins, and null means no room matched.
                if (weatherTableContainsTheAddress(roomName, address)) {
                    room = roomName;
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return room;
    }

    public ArrayList<String> getAllRoom() {
        // This stays null rather than empty when fewer than two table names come back, which is
        // why createRoom guards against null.
        ArrayList<String> roomList = null;

        Cursor cursor = getAllTable();
        if (cursor != null && cursor.getCount() > 1) {
            cursor.moveToNext();
            roomList = new ArrayList<>();

            while (cursor.moveToNext()) {
                String roomName = cursor.getString(0);
                roomList.add(roomName);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return roomList;
    }

    public ArrayList<DataBaseBean> getRecordInRoom(String tableName) {
        ArrayList<DataBaseBean> dataBaseBeen = null;

        synchronized (this) {
            Cursor cursor = select(tableName, null);

            // A room with no rows returns null, not an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                dataBaseBeen = new ArrayList<>();

                while (cursor.moveToNext()) {
                    DataBaseBean t = new DataBaseBean();
                    dataBaseBeen.add(t);
                    // These four columns are read without a check. The two version columns below
                    // are read only when getColumnIndex finds them (index >= 0), and otherwise
                    // stay unset on the bean.
                    t.address = cursor.getString(cursor.getColumnIndex(FIELD_DEVICE_ADDRESS));
                    t.originalName = cursor.getString(cursor.getColumnIndex(FIELD_ORIGINAL_NAME));
                    t.showName = cursor.getString(cursor.getColumnIndex(FIELD_SHOW_NAME));
                    t.pin = cursor.getInt(cursor.getColumnIndex(FIELD_PIN));

                    int index = cursor.getColumnIndex(FIELD_COBL_VER);
                    if (index >= 0) {
                        t.coblVersion = cursor.getString(index);
                    }

                    index = cursor.getColumnIndex(FIELD_RFBL_VER);
                    if (index >= 0) {
                        t.rfblVersion = cursor.getString(index);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return dataBaseBeen;
        }
    }

    // 表名加双引号，名称中的双引号需转义
    private String addDoubleQuotation(String str) {
        // Doubles each embedded double quote, so My "Den" becomes "My ""Den""", which SQLite reads
        // back as the original name.
        return "\"" + str.replace("\"", "\"\"") + "\"";
    }

    private Cursor getAllTable() {
        synchronized (this) {
            SQLiteDatabase database = getReadableDatabase();
            // Returns every table name known to sqlite_master. The caller owns the cursor and must
            // close it, as every caller here does.
            Cursor cursor = database.rawQuery("select name from sqlite_master  where type='table'", null);
            return cursor;
        }
    }

    private Cursor getAllTableProfile() {
        synchronized (this) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("select name from sqlite_master  where type='table'", null);
            return cursor;
        }
    }

    private boolean weatherTableContainsTheAddress(String room, String address) {

        synchronized (this) {

            // Asks only for the address column, filtered by the given address; any row at all
            // means the room holds the device.
            Cursor cursor = select(room, address);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }

            return false;
        }
    }

    private Cursor select(String tableName, String address) {
        SQLiteDatabase db = this.getReadableDatabase();

        tableName = addDoubleQuotation(tableName);
        Cursor cursor;
        // A null or empty address selects all columns of all rows, which getRecordInRoom relies
        // on; otherwise only rows whose address equals the argument are returned.
        if (!TextUtils.isEmpty(address)) {
            cursor = db.query(tableName, new String[]{FIELD_DEVICE_ADDRESS}, FIELD_DEVICE_ADDRESS + " = ?", new String[]{address}, null, null, null);
        } else {
            cursor = db.query(tableName, null, null, null, null, null, null);
        }

        return cursor;
    }

    public void insert(String tableName, String address, String originalName, String showName,
                       int pin, String coblVersion, String rfblVersion) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Makes sure the room table exists. The raw name is passed here and is quoted only
        // afterwards for the insert.
        createRoom(tableName);

        tableName = addDoubleQuotation(tableName);
        ContentValues cv = new ContentValues();//实例化一个ContentValues用来装载待插入的数据
        cv.put(FIELD_DEVICE_ADDRESS, address);//添加要插入的字段及内容
        cv.put(FIELD_ORIGINAL_NAME, originalName);
        cv.put(FIELD_SHOW_NAME, showName);
        cv.put(FIELD_PIN, pin);
        cv.put(FIELD_COBL_VER, coblVersion);
        cv.put(FIELD_RFBL_VER, rfblVersion);

        // device_address is the primary key, so inserting an address already in this room fails
        // inside SQLiteDatabase.insert. The call returns -1 instead of throwing, and the existing
        // row is left unchanged.
        db.insert(tableName, null, cv);//执行插入操作
    }

    public void createRoom(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<String> roomList = getAllRoom();

        // Table names ignore case, so a name differing only in case is the same table. The match
        // uses the same skip of the first table as getAllRoom.
        boolean exists = false;
        for (int i = 0; roomList != null && i < roomList.size(); i++) {
            exists |= roomList.get(i).equalsIgnoreCase(tableName);
        }
        if (!exists) {
            // The address column is char(20) and the primary key, so an address appears at most
            // once per room. The table name is quoted here because createRoom receives the raw
            // name.
            String createRoomTableSql = String.format("CREATE TABLE %s (%s char(20) PRIMARY KEY, " +
                            "%s varchar(20), %s varchar(20), %s integer, %s varchar(8), %s varchar(20));",
                    addDoubleQuotation(tableName), FIELD_DEVICE_ADDRESS, FIELD_ORIGINAL_NAME,
                    FIELD_SHOW_NAME, FIELD_PIN, FIELD_COBL_VER, FIELD_RFBL_VER);

            LogUtils.d(createRoomTableSql);

            db.execSQL(createRoomTableSql);
        }
    }

    public void deleteRecord(String room, String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_DEVICE_ADDRESS + "=?";//删除条件
        String[] whereValue = {address};//删除条件参数
        db.delete(addDoubleQuotation(room), where, whereValue);//执行删除
    }

    public void dropTable(String tableName) {
        // A null or empty name does nothing. Any other name is dropped with plain DROP TABLE, so a
        // room that does not exist makes execSQL throw.
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "DROP TABLE " + addDoubleQuotation(tableName);
            db.execSQL(sql);
        }
    }

    public boolean changeTableName(String oldRoom, String newRoom) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = getAllTable();
        // This returns false without renaming if newRoom already exists in any case, apart from the
        // skipped first table.
        if (cursor != null && cursor.getCount() > 1) {
            cursor.moveToNext();
            while (cursor.moveToNext()) {
                String roomName = cursor.getString(0);
                // Table names ignore case, so "kitchen" clashes with "Kitchen".
                if (roomName.equalsIgnoreCase(newRoom)) {
                    cursor.close();
                    return false;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // 名称中的单引号需转义
        String sql = String.format("ALTER TABLE '%s' RENAME TO '%s'", oldRoom.replace("'", "''"), newRoom.replace("'", "''"));
        db.execSQL(sql);

        return true;
    }
}
