/*
 * Settings screen: it shows the installed version name, opens the version list when the update row
 * is tapped, and stores the message-push toggle in the private "config" preferences under
 * "isOpen". initView restores the toggle before any listener is attached. fillView then adds the
 * listener that saves each later change.
 */
package com.fentalia.app.germanybluetooth.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.base.BaseActivity;

/**
 *  设置界面.
 */

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionTV;   //程序的版本
    private ToggleButton switchTB;  //消息推送的button
    private RelativeLayout updateRL;  //检查更新element

    private SharedPreferences sp;


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_more);
        versionTV = (TextView) findViewById(R.id.version_tv);
        switchTB = (ToggleButton) findViewById(R.id.switch_TB);
        updateRL = (RelativeLayout) findViewById(R.id.update_rl);
        // The toggle listener writes the same file and key; a missing key shows the toggle as off.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isOpen = sp.getBoolean("isOpen", false);
        switchTB.setChecked(isOpen);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.settings));
        setActionBarLeft(R.mipmap.left_back);
        updateRL.setOnClickListener(this);
        // The text is the localized label, a space, then the package versionName, or the not-found
        // text when the lookup fails.
        versionTV.setText(getString(R.string.version_name) + " " +
                getVersion());
        switchTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isOpen", isChecked);
                // commit writes synchronously and returns only after the value is stored.
                edit.commit();
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        // The back arrow closes this screen after the base class handles the action.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the update row is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.update_rl:  //检查更新.
                gotoActivity(MoreActivity.this, VersionListActivity.class);
                break;
        }
    }

    /**
     *  版本号名字.
     * @return 版本名, 找不到时返回提示文字
     */
    public String getVersion() {
        PackageManager manager = getPackageManager();
        try {
            // Flags 0 ask for the basic info of this app's own package. Any exception, such as
            // NameNotFoundException, returns the fallback string instead of the version.
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }
}
