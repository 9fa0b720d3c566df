/*
 * Home screen that lists rooms, with entries for adding a device and for the progmatic room.
 * onStart loads room names through a DataLoadTask with code 101, whose reply in handleMessage
 * replaces the shared room list; a 102 message reloads it. On API 31 and up it asks for
 * BLUETOOTH_SCAN in setupViews and BLUETOOTH_CONNECT in onResume, each either directly or after an
 * explaining dialog. The progmatic room entry is shown only when the "isOpen" flag in the "config"
 * preferences is true, the same flag whose switch MoreActivity shows. Back must be pressed twice
 * within two seconds to leave.
 */
package com.fenbevio.europrog2.bluetooth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.fenbevio.europrog2.MyApplication;

import adapter.RoomAdapter;
import adapter.RoomNameCallback;

import base.BaseActivity;
import base.PermissionUtils;

import callback.AckTimeoutTask;

import support.DataLoadTask;
import support.PermissionDismissListener;

import java.io.Serializable;
import java.util.ArrayList;

import dialog.DismissClickListener;
import dialog.RoomNameClickListener;

import androidx.core.app.ActivityCompat;

import util.UiHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public BleService bleService;
    /**
     * Time of the last back press in milliseconds; it is 0 at start, so the first press always
     * shows the hint.
     */
    public long lastBackPressTime;
    /**
     * Per-instance flag, so a new instance of this screen may ask again.
     */
    public boolean connectPermissionAsked;
    public ListView roomList;
    public RoomAdapter roomAdapter;
    public Button addDeviceButton;
    /**
     * Static, so the list outlives this activity instance; handleMessage replaces it and
     * onItemClick reads names from it by position.
     */
    public static ArrayList rooms = new ArrayList();
    public RelativeLayout progmaticRoomLayout;

    @Override
    public final void onIconClick() {
        openActivity(this, MoreActivity.class);
    }

    @Override
    public final void showAddRoomDialog() {
        // Only one dialog at a time; a call while one is showing does nothing.
        if (super.isDialogShowing())
            return;
        String hint = getString(R.string.new_room);
        RoomNameCallback onSubmit = new RoomNameCallback(this, 2);
        Dialog dialog = null;
        try {
            View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
            Dialog inputDialog = new Dialog(this, R.style.add_dialog);
            inputDialog.setContentView(view);
            inputDialog.setCancelable(true);
            TextView editText = (EditText) view.findViewById(R.id.edit_text);
            View cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
            View commitButton = (TextView) view.findViewById(R.id.btn_commit);
            editText.setHint(hint);
            // Without a window the dialog is neither sized nor shown, and the field ends up null.
            // On a 1080-pixel-wide screen the width becomes 864.
            Window window = inputDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // dialog takes 80% of the screen width
                attributes.width = (int) (displayMetrics.widthPixels * 0.8);
                window.setAttributes(attributes);
                cancelButton.setOnClickListener(new DismissClickListener(inputDialog, 1));
                commitButton.setOnClickListener(new RoomNameClickListener(editText, this, onSubmit, 2));
                inputDialog.show();
                dialog = inputDialog;
            }
        } catch (Exception e) {
            Log.e("DialogUtils", "kk DialogUtils -> showInputDialog: activity is not running");
        }
        // Stores the shown dialog, or null when none was shown, for the showing check on later
        // calls.
        this.dialog = dialog;
    }

    @Override
    public final void setupViews() {
        setLeftIconRes(R.mipmap.left);
        setTitleRes(R.string.room);
        rightIcon.setImageDrawable(getResources().getDrawable(R.mipmap.right));

        progmaticRoomLayout.setOnClickListener(this);
        addDeviceButton.setOnClickListener(this);

        RoomAdapter adapter = new RoomAdapter();
        adapter.context = this;
        adapter.rooms = rooms;
        roomAdapter = adapter;
        roomList.setAdapter(roomAdapter);
        emptyView.setVisibility(View.GONE);
        roomList.setOnItemClickListener(this);
        roomAdapter.itemActionListener = new AckTimeoutTask(23, this);

        int sdk = Build.VERSION.SDK_INT;
        // A nonzero scan permission state starts a request; request code 42 identifies it in the
        // permission result.
        if (sdk >= 31 && PermissionUtils.getScanPermissionState(this) != 0) {
            // request directly unless a rationale should be shown first
            if (!UiHelper.isAtLeastT()
                    && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_SCAN")
                    || sdk < 23 || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_SCAN")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_SCAN"}, 42);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("Is it allowed to Search for Bluetooth Devices?");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new PermissionDismissListener(this, 1));
                builder.show();
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // Only a list is accepted; any other payload leaves the current rooms in place.
                if (msg.obj instanceof ArrayList) {
                    rooms = (ArrayList) msg.obj;
                    roomAdapter.rooms = rooms;
                    roomAdapter.notifyDataSetChanged();
                }
                break;
            case 102:
                // After a 102 reload request, the 101 reply arrives in the case above.
                bleService.executor.execute(new DataLoadTask(bleService, dbCallback, 101, 1));
                break;
        }
    }

    @Override
    public final void findViews() {
        setContentLayout(R.layout.activity_main);
        roomList = findViewById(R.id.room_lv);
        addDeviceButton = findViewById(R.id.add_device);
        progmaticRoomLayout = findViewById(R.id.progmatic_room_rl);
    }

    @Override
    public final void onResume() {
        super.onResume();
        int sdk = Build.VERSION.SDK_INT;
        // Connect permission is asked once per screen (code 43): a denial resumes this screen, and
        // asking again on every resume would never end.
        if (sdk >= 31 && !connectPermissionAsked && PermissionUtils.getConnectPermissionState(this) != 0) {
            connectPermissionAsked = true;
            // request directly unless a rationale should be shown first
            if (!UiHelper.isAtLeastT()
                    && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_CONNECT")
                    || sdk < 23 || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_CONNECT")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 43);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("Is it allowed to connect to BLE devices");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new PermissionDismissListener(this, 0));
                builder.show();
            }
        }
        // Read on every resume, so a change made in MoreActivity shows on return.
        boolean isOpen = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isOpen", false);
        progmaticRoomLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The service may be null; then nothing loads and the list keeps its earlier contents.
        bleService = MyApplication.instance.bleService;
        if (bleService != null)
            bleService.executor.execute(new DataLoadTask(bleService, dbCallback, 101, 1));
    }

    @Override
    public final void onStop() {
        // Closes any item left swiped open before the screen goes to the background.
        if (roomAdapter.swipeLayout != null)
            roomAdapter.swipeLayout.close(true, true);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Class cls = null;
        // Only the add-device button and the progmatic room entry open screens; other views return
        // after the base handler.
        switch (v.getId()) {
            case R.id.add_device:
                cls = DeviceListActivity.class;
                break;
            case R.id.progmatic_room_rl:
                cls = ProgmaticDevicesActivity.class;
                break;
            default:
                return;
        }
        openActivity(this, cls);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the shared rooms list, and the name found there is passed to
        // RoomDevicesActivity as its extra.
        Serializable name = (Serializable) rooms.get(position);
        openActivityWithData(this, RoomDevicesActivity.class, name);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowTime = System.currentTimeMillis();
            // Example: a press at 10000 ms shows the hint; a second press at 11500 ms is 1500 ms
            // later, within 2000, and finishes; a second press at 13000 ms would show the hint
            // again.
            if ((nowTime - lastBackPressTime) > (2 * 1000)) {
                UiHelper.showToastResId(MainActivity.this, R.string.confirm_back_program);
            } else {
                finish();
            }
            // The time is updated on every press, so each hint press starts a new two-second
            // window.
            lastBackPressTime = System.currentTimeMillis();
            // Returning true consumes Back, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
