/*
 * Settings screen that shows the app's version name and a switch for the "isOpen" flag in the
 * "config" preferences, which MainActivity reads to show the progmatic room. findViews sets the
 * switch from the stored value before setupViews attaches its listener, so restoring the state
 * does not fire the listener.
 */
package com.fenbevio.europrog2.bluetooth;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;

import base.BaseActivity;

import support.PrefToggleListener;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    public TextView versionText;
    public ToggleButton openToggle;
    public SharedPreferences prefs;

    @Override
    public final void onIconClick() {
        finish();
    }

    @Override
    public final void setupViews() {
        setTitleRes(R.string.settings);
        setLeftIconRes(R.mipmap.left_back);
        PackageManager packageManager = getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed package lookup falls back to a string resource instead of leaving the
            // version label without a value.
            versionName = getString(R.string.can_not_find_version_name);
        }
        versionText.setText(getString(R.string.version_name) + " " + versionName);
        openToggle.setOnCheckedChangeListener(new PrefToggleListener(this));
    }

    @Override
    public final void findViews() {
        setContentLayout(R.layout.activity_more);
        versionText = findViewById(R.id.version_tv);
        openToggle = findViewById(R.id.switch_TB);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        boolean isOpen = prefs.getBoolean("isOpen", false);
        openToggle.setChecked(isOpen);
    }

}
