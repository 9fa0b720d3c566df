/*
 * Base screen for the app's activities, adding a shared action bar, navigation helpers, a loading
 * dialog, keyboard dismissal and a message handler. On creation it registers with AppManager and
 * then calls the initView, loadData and fillView hooks in that order for subclasses to fill in. A
 * subclass calls setView with its layout id, which nests that layout under the shared action bar
 * and binds the bar's views. The action bar setters and hide methods rely on fields that stay null
 * until setView has run. Taps on the bar's icons and right text reach overridable doClick hooks
 * through onClick, and messages sent to uiHandler reach handleMessage.
 */
package com.fentalia.app.germanybluetooth.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.germanybluetooth.R;
import com.idelan.app.Util.AppManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@SuppressLint({"NewApi", "InflateParams", "HandlerLeak"})
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected RelativeLayout actionBarRL;
    private ImageView leftIV;
    private ImageView rightIV;
    public TextView leftTV;
    public TextView rightTV;
    public TextView titleTV;
    private LinearLayout rootLayout;
    public View baseView;
    // Holds the subclass layout id given to setView; initActionBar inflates it into the base
    // container.
    private int layoutId;
    // Dialog owned by subclasses; hasDialogShowing reports on it and onStop dismisses it and
    // clears the reference, so a new one must be built after the activity restarts.
    public Dialog dialog;
    private ImageView iconIV;

    // Set to null by onPause once the activity is finishing, so code posting to it late must check
    // for null.
    protected UiHandler uiHandler;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        uiHandler = new UiHandler(this);
        // initView runs before loadData and fillView so that views bound there, including those
        // set up through setView, exist when the later hooks use them.
        initView();
        loadData();
        fillView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This overload repeats the hook sequence but does not create uiHandler, so uiHandler
        // stays null on this path.
        super.onCreate(savedInstanceState, persistentState);
        AppManager.getAppManager().addActivity(this);
        initView();
        loadData();
        fillView();
    }

    /**
     * 设置ActionBar
     */
    public void setView(int layoutId) {
        // Must run before any action bar setter, hide method or background setter, because those
        // dereference the views bound in initActionBar.
        this.layoutId = layoutId;
        initActionBar();
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        setContentView(R.layout.activity_base);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_base_ll);
        // Inflating with a null parent drops the root's own layout params, so the next line
        // supplies MATCH_PARENT for both sizes.
        View inflate = LayoutInflater.from(this).inflate(layoutId, null);
        linearLayout.addView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actionBarRL = (RelativeLayout) findViewById(R.id.action_bar_rl);
        titleTV = (TextView) findViewById(R.id.action_bar_title_tv);
        leftIV = (ImageView) findViewById(R.id.action_bar_left_iv);
        rightIV = (ImageView) findViewById(R.id.action_bar_right_iv);
        rootLayout = (LinearLayout) findViewById(R.id.layout_bar);
        rightTV = (TextView) findViewById(R.id.action_bar_right_tv);
        leftTV = (TextView) findViewById(R.id.action_bar_left_tv);
        baseView = findViewById(R.id.base_view);
        // leftTV gets no listener here, which is why onClick has no case for its id.
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        rightTV.setOnClickListener(this);
    }

    /**
     * 设置背景
     *
     * @param resourceID
     */
    public void setBackGround(int resourceID) {
        rootLayout.setBackgroundResource(resourceID);
    }



    /**
     * 设置背景
     *
     * @param resourceID
     */
    public void setBackGroundColor(int resourceID) {
        // The argument is applied directly as a color value, so pass a resolved color int;
        // setActionBarBgColor instead resolves a resource id through getColor.
        rootLayout.setBackgroundColor(resourceID);
    }

    /**
     * 设置ActionBar标题
     *
     * @param resId
     */
    public void setActionBarTitle(int resId) {
        titleTV.setText(getResources().getString(resId));
    }

    /**
     * 设置ActionBar背景图
     *
     * @param drawableId
     */
    public void setActionBarBgDrawable(int drawableId) {
        // View.setBackground needs API 16 or later, which the NewApi suppression on the class
        // hides from lint.
        actionBarRL.setBackground(getResources().getDrawable(drawableId));
    }

    /**
     * 设置ActionBar左侧图标
     *
     * @param drawableId
     */
    public void setActionBarLeft(int drawableId) {
        leftIV.setImageDrawable(getResources().getDrawable(drawableId));
    }

    /**
     * 设置ActionBar右侧图标
     *
     * @param drawableId
     */
    public void setActionBarRight(int drawableId) {
        rightIV.setImageDrawable(getResources().getDrawable(drawableId));
    }

    /**
     * 设置ActionBar颜色
     *
     * @param colorId
     */
    public void setActionBarBgColor(int colorId) {
        actionBarRL.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * 设置ActionBar标题
     *
     * @param title
     */
    public void setActionBarTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * 设置ActionBar右侧文字
     *
     * @param text
     */
    public void setActionBarRightText(String text) {
        rightTV.setText(text);
    }

    /**
     * 设置ActionBar左侧文字
     *
     * @param text
     */
    public void setActionBarLeftText(String text) {
        leftTV.setText(text);
    }

    /**
     * 隐藏ActionBar
     */
    public void doHiddenActionBar() {
        actionBarRL.setVisibility(View.GONE);
    }

    /**
     * 隐藏右侧
     */
    public void doHiddenRightAction() {
        rightIV.setVisibility(View.GONE);
    }

    /**
     * 隐藏右侧
     */
    public void doHiddenRightTextAction() {
        rightTV.setVisibility(View.GONE);
    }

    /**
     * 隐藏左侧
     */
    public void doHiddenLeftAction() {
        leftIV.setVisibility(View.GONE);
    }

    /**
     * 隐藏左侧
     */
    public void doHiddenLeftTextAction() {
        leftTV.setVisibility(View.GONE);
    }

    /**
     * 响应右侧动作,需要时重写
     */
    public void doClickRightAction() {

    }

    /**
     * 响应左侧动作,需要时重写
     */
    public void doClickLeftAction() {
    }


    /**
     * 响应左侧动作,需要时重写
     */
    public void doClickLeftTextAction() {
    }

    /**
     * 响应右侧动作,需要时重写
     */
    public void doClickRightTextAction() {
    }

    /**
     * 在子类中初始化，findViewById等
     */
    protected void initView() {

    }

    /**
     * 在子类中填充，加载数据
     */
    protected void fillView() {
    }

    /**
     * 数据读取操作
     */
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        // Unregisters from AppManager, pairing with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the overridable hooks; clicks on any other view registered with
        // this listener fall through and do nothing.
        switch (v.getId()) {
            case R.id.action_bar_left_iv:
                doClickLeftAction();
                break;
            case R.id.action_bar_right_tv:
                doClickRightTextAction();
                break;
            case R.id.action_bar_right_iv:
                doClickRightAction();
                break;
        }
    }

    // Empty default so subclasses can hand this activity to adapter views as their item listener
    // and override only when needed.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 跳转到指定的Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivity(Context from, Class<? extends Activity> to) {
        Intent intent = null;
        intent = new Intent(from, to);
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转到指定的Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivity(Context from, Class<? extends Activity> to, Serializable sb) {
        Intent intent = null;
        intent = new Intent(from, to);
        // The target activity must read the extra under this exact key; STRING_DATA and
        // INTEGER_DATA below are the other shared keys.
        intent.putExtra("EXAR_DATA", sb);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    public void gotoActivity(Context from, Class<? extends Activity> to, Serializable sb, String str) {
        Intent intent = null;
        intent = new Intent(from, to);
        intent.putExtra("EXAR_DATA", sb);
        intent.putExtra("STRING_DATA", str);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    public void gotoActivity(Context from, Class<? extends Activity> to, Serializable sb, int type) {
        Intent intent = null;
        intent = new Intent(from, to);
        intent.putExtra("EXAR_DATA", sb);
        intent.putExtra("INTEGER_DATA", type);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转到指定的Activity并结束当前Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivityAndFinish(Context from, Class<? extends Activity> to) {
        Intent intent = null;
        // Unlike the other navigation helpers, this one sets no custom transition before finishing
        // the current screen.
        intent = new Intent(from, to);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到指定的Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivityForResult(Context from, Class<? extends Activity> to, Serializable flag, int requestCode) {
        Intent intent = null;
        intent = new Intent(from, to);
        intent.putExtra("EXAR_DATA", flag);
        // The result comes back to onActivityResult tagged with requestCode.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转到指定的Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivityForResult(Context from, Class<? extends Activity> to, int requestCode) {
        Intent intent = null;
        intent = new Intent(from, to);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转到指定的Activity
     *
     * @param from
     * @param to
     */
    public void gotoActivityForResult(Context from, Class<? extends Activity> to, int flag, int requestCode) {
        Intent intent = null;
        intent = new Intent(from, to);
        intent.putExtra("INTEGER_DATA", flag);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }


    @Override
    protected void onPause() {
        // Pending messages are removed only when the activity is finishing for good, so they
        // cannot run against a dead screen; a merely paused activity keeps its handler and queue.
        if (isFinishing()) {
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
        }
        super.onPause();
    }

    // Created lazily on first use and then reused; it is dismissed, not discarded, in onStop.
    protected ProgressDialog mLoadingDialog;

    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, 0);
            // If there is no window the method returns without showing, yet the field stays set,
            // so the next call takes the else branch and just calls show.
            if (mLoadingDialog.getWindow() == null) {
                return;
            }
            // Transparent window background so only the custom progress layout is visible.
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mLoadingDialog.show();
            // Replacing the content after show overrides the default progress view that the dialog
            // installs when it is first created.
            mLoadingDialog.setContentView(R.layout.progress_dialog);
            // Neither back nor an outside tap closes it; only dismissLoadingDialog or onStop does.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        } else {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    protected Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs a positive intrinsic width and height, since createBitmap rejects
        // zero or negative sizes, such as the -1 reported by drawables with no intrinsic size.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();

        // Opaque drawables use 2 bytes per pixel instead of 4; for example a 100 by 50 drawable
        // needs 10,000 bytes rather than 20,000.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;      // 取drawable的颜色格式

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);   // 建立对应bitmap

        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布

        // This overwrites the drawable's own bounds as a side effect.
        drawable.setBounds(0, 0, width, height);

        drawable.draw(canvas);      // 把drawable内容画到画布中

        return bitmap;
    }

    /**
     * 输入框加密
     *
     * @param et
     * @param cb
     */
    protected void inputIsEncrypt(EditText et, CheckBox cb) {
        // Toggles between input types 129 and 144: at 129 the box is checked and the field becomes
        // 144, while any other type, 144 included, unchecks the box and sets 129.
        if (et.getInputType() == 129) {
            cb.setChecked(true);
            et.setInputType(144);
        } else {
            cb.setChecked(false);
            et.setInputType(129);
        }
        // Puts the cursor back at the end of the text after the type change.
        et.setSelection(et.getText().length());
    }

    /**
     * 隐藏软键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, and the event is still passed to super, so the tap
        // also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断用户一次点击是否在EditText外，是否需要隐藏软键盘
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the tap lands outside its bounds; with
        // no focus or a non-EditText focus the keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top
                    + v.getHeight(), right = left + v.getWidth();
            // Edges count as outside because the comparisons are strict; for an EditText at left
            // 20, top 100, 200 wide and 40 high, a tap at (50, 120) keeps the keyboard and one at
            // (50, 160) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 多種隐藏軟件盤方法的其中一種
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means the view is not attached to a window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 是否有对话框正在显示
     *
     * @return
     */
    public boolean hasDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    protected void onStop() {
        // The loading dialog is kept for reuse while the general dialog is released.
        dismissLoadingDialog();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onStop();
    }

    // Static with a weak reference so that queued messages do not keep the activity alive; once
    // the activity is collected, messages are silently dropped.
    protected static class UiHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        public UiHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    // Empty default; override it to receive messages sent through uiHandler, which are delivered
    // on the thread the handler was created on.
    protected void handleMessage(Message msg) {

    }
    /**
     * * 检查当前网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        // Returns true only if the active network reports both isConnected and state CONNECTED; a
        // missing manager or no active network gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
