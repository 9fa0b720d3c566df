/*
 * Main screen that lists rooms and handles creating, renaming and deleting them, and opening a
 * room's devices. Room names live in the static list, which the database service reloads on each
 * onStart through a SHOW_ROOM message. A rename goes to the database, and its
 * CHANGE_TABLE_NAME_SUCCESS reply triggers another load. A stored preference decides whether the
 * Progmatic room entry is shown. The back key must be pressed twice within two seconds to exit.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentalia.app.germanybluetooth.MyApplication;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.adapter.RoomAdapter;
import com.fentalia.app.germanybluetooth.base.BaseActivity;

import java.util.ArrayList;

import utils.DialogUtils;
import utils.MyToastUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int SHOW_ROOM = 101;
    private static final int CHANGE_TABLE_NAME_SUCCESS = 102;
    /**
     * Room names shown by the adapter. It is static and shared by all instances, and handleMessage
     * replaces it with each list the service sends.
     */
    public static ArrayList<String> list = new ArrayList<String>();

    private Button addDevice;
    private RoomAdapter adapter;
    /**
     * Time of the last back press in milliseconds, used for the two-press exit.
     */
    private long lastClickBack;
    private ListView roomLV;
    /**
     * The application's bleService, fetched in onStart. All room operations here go through it; if
     * it is null at onStart, no room load is requested.
     */
    private DataBaseService dbService;
    private RelativeLayout roomRL;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_main);

        roomLV = (ListView) findViewById(R.id.room_lv);
        addDevice = (Button) findViewById(R.id.add_device);
        roomRL = (RelativeLayout) findViewById(R.id.progmatic_room_rl);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progmatic 小房间是否显示的开关，如果打开了，则显示
        boolean isOpen = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isOpen", false);
        roomRL.setVisibility(isOpen ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.dbService = MyApplication.instance.bleService;
        if (dbService != null) {
            dbService.showRoomInDataBase(uiHandler, SHOW_ROOM);
        }
    }

    @Override
    protected void onStop() {
        // Closes the adapter's open row menu before the screen is hidden.
        adapter.closeMenu();
        super.onStop();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left);
        setActionBarTitle(getResources().getString(R.string.room));
        setActionBarRight(R.mipmap.right);

        // Progmatic room
        findViewById(R.id.progmatic_room_rl).setOnClickListener(this);
        addDevice.setOnClickListener(this);

        adapter = new RoomAdapter(MainActivity.this, list);
        roomLV.setAdapter(adapter);

        baseView.setVisibility(View.GONE);
        roomLV.setOnItemClickListener(this);

        adapter.setOnRightMenuListener(new RoomAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int which, final int position) {
                adapter.closeMenu();
                switch (which) {
                    case 1: // 重命名房间
                        if (!hasDialogShowing()) {
                            dialog = DialogUtils.showInputRoomDialog(MainActivity.this,
                                    getString(R.string.modify_room_name),
                                    new DialogUtils.DialogCallBack<String>() {
                                        @Override
                                        public void onPositiveButton(String s) {
                                            // The limit is 20 bytes in the platform default
                                            // encoding, so multi-byte characters count more than
                                            // once. For example, seven 3-byte characters make 21
                                            // bytes and are refused.
                                            if (s.getBytes().length > 20) {
                                                MyToastUtil.showToastShort(MainActivity.this, R.string.Room_name_too_long);
                                            } else {
                                                // A name already in the list, or equal to the
                                                // Progmatic room name, is refused.
                                                if (list.contains(s) || TextUtils.equals(s, getString(R.string.progmatic_room))) {
                                                    MyToastUtil.showToastShort(MainActivity.this, getString(R.string.table_already_exist));
                                                } else {
                                                    super.onPositiveButton(s);
                                                    // The old name is read from list at position. The
                                                    // list itself changes only after the
                                                    // CHANGE_TABLE_NAME_SUCCESS reloads it.
                                                    dbService.changeTableName(list.get(position), s, uiHandler, CHANGE_TABLE_NAME_SUCCESS);
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    case 2: // 删除房间
                        if (!hasDialogShowing()) {
                            dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_room), MainActivity.this,
                                    new DialogUtils.DialogCallBack() {
                                        @Override
                                        public void onPositiveButton(Object o) {
                                            super.onPositiveButton(o);
                                            // Removes the room from the in-memory list and the
                                            // database in one step, then gives the adapter the
                                            // shortened list.
                                            dbService.deleteRoomFromDB(list.remove(position));
                                            adapter.notifyData(list);
                                        }
                                    }
                            );
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        gotoActivity(this, MoreActivity.class);
    }

    // 监听返回键，需要按两次
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press, or one more than 2000 ms after the previous, shows a hint; a press
        // within 2000 ms finishes. The time is stored after every back press, so presses at 0 and
        // 1500 ms exit, while presses at 0 and 2500 ms show the hint twice.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastClickBack > 2000) {
                MyToastUtil.showToastShort(this, R.string.confirm_back_program);
            } else {
                finish();
            }
            lastClickBack = System.currentTimeMillis();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }


    @Override
    public void doClickRightAction() {
        super.doClickRightAction();
        if (!hasDialogShowing()) {
            dialog = DialogUtils.showInputDialog(MainActivity.this,
                    getString(R.string.new_room),
                    new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String s) {
                            // Empty input is ignored and the dialog stays open. The dialog is
                            // cancelled only after a valid name has been added to the list and the
                            // database; size and duplicate checks match the rename dialog.
                            if (!TextUtils.isEmpty(s)) {
                                if (s.getBytes().length > 20) {
                                    MyToastUtil.showToastShort(MainActivity.this, R.string.Room_name_too_long);
                                } else if (list.contains(s) || TextUtils.equals(s, getString(R.string.progmatic_room))) {
                                    MyToastUtil.showToastShort(MainActivity.this, getString(R.string.room_already_exist));
                                } else {
                                    list.add(s);
                                    adapter.notifyData(list);
                                    dbService.createRoomInDataBase(s);
                                    dialog.cancel();
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.progmatic_room_rl:
                gotoActivity(this, ProgmaticDevicesActivity.class);
                break;
            case R.id.add_device:
                gotoActivity(this, DeviceListActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the room name at the tapped position to RoomDevicesActivity.
        gotoActivity(this, RoomDevicesActivity.class, list.get(position));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_ROOM:
                // Only an ArrayList reply replaces the list. notifyData hands the new list object
                // to the adapter.
                if (msg.obj instanceof ArrayList) {
                    list = (ArrayList<String>) msg.obj;
                    adapter.notifyData(list);
                }
                break;
            case CHANGE_TABLE_NAME_SUCCESS:
                // After a rename, the list is reloaded from the database rather than edited in
                // place.
                dbService.showRoomInDataBase(uiHandler, SHOW_ROOM);
                break;
        }

    }

}
