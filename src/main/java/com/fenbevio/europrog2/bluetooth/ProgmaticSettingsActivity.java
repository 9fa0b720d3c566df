/*
 * Shows and edits the programme settings shared by a group of heaters whose ids arrive in the
 * launching intent. The first heater's profile fills the screen, while each toggle writes its
 * change into every selected heater's profile in deviceStore.profiles. The two text rows open the
 * temperature and holiday screens with the same id list. The whole list is pushed through
 * bleService.syncProfiles when the screen is destroyed, so edits reach the devices only then.
 */
package com.fenbevio.europrog2.bluetooth;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.germanybluetooth.R;

import adapter.PointAdapter;

import base.BaseBleActivity;

import model.DeviceProfile;

import task.AckTimeoutTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgmaticSettingsActivity extends BaseBleActivity {

    public TextView heatingTemperatureTv, holidayTv;// 加热温度，假期设置
    public ToggleButton childLockToggle, heatingToggle, individualToggle;// 儿童锁，加热，个性化
    public ListView pointListView;

    public final AckTimeoutTask messageHandler = new AckTimeoutTask(27, this);

    public PointAdapter pointAdapter;
    public DeviceProfile settings; //设置
    /**
     * Ids of the selected heaters, used as keys into deviceStore.profiles; index 0 is the profile
     * shown on screen.
     */
    public ArrayList heaterIds;

    @Override
    public final void setupViews() {
        setBackIcon(R.mipmap.left_back);
        setTitleRes(R.string.progmatic);
        this.childLockToggle.setChecked(this.settings.childLock.enabled);
        // The heating toggle starts checked only when the shown profile reports four heating
        // periods.
        boolean hasHeating = this.settings.hasFourHeatingPeriods();
        if (hasHeating) {
            this.heatingToggle.setChecked(true);
        } else {
            this.heatingToggle.setChecked(false);
        }
        Log.i("ProgmaticChar", "kk isIndividualMode() ");
        // Individual mode: a weekday differs from Monday or Sunday differs from Saturday
        boolean isIndividual = !(this.settings.monday.sameAs(this.settings.tuesday)
                && this.settings.monday.sameAs(this.settings.wednesday)
                && this.settings.monday.sameAs(this.settings.thursday)
                && this.settings.monday.sameAs(this.settings.friday)
                && this.settings.saturday.sameAs(this.settings.sunday));
        this.individualToggle.setChecked(isIndividual);
        // The adapter draws the day rows from the shown profile and gets the same individual-mode
        // flag as the toggle.
        this.pointAdapter = new PointAdapter(this, this.settings, this.messageHandler);
        this.pointAdapter.individualMode = isIndividual;
        this.pointListView.setAdapter(this.pointAdapter);
        // All five views route taps to onClick below.
        this.heatingTemperatureTv.setOnClickListener(this);
        this.holidayTv.setOnClickListener(this);
        this.childLockToggle.setOnClickListener(this);
        this.heatingToggle.setOnClickListener(this);
        this.individualToggle.setOnClickListener(this);
    }

    @Override
    public final void findViews() {
        setLayout(R.layout.activity_progmatic_settings);
        this.heatingTemperatureTv = (TextView) findViewById(R.id.progmatic_heating_temperature_tv);
        this.holidayTv = (TextView) findViewById(R.id.progmatic_holiday_tv);
        this.childLockToggle = (ToggleButton) findViewById(R.id.progmatic_toggle_child_lock);
        this.heatingToggle = (ToggleButton) findViewById(R.id.progmatic_toggle_heating);
        this.individualToggle = (ToggleButton) findViewById(R.id.progmatic_toggle_individual);
        this.pointListView = (ListView) findViewById(R.id.progmatic_point_lv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for the toggles, which return early; only the two text rows reach
        // openActivity at the end.
        Class<?> intentClass = null;
        if (v.getId() == R.id.progmatic_heating_temperature_tv) {
            intentClass = ProgmaticTemperatureActivity.class;
        } else if (v.getId() == R.id.progmatic_holiday_tv) {
            intentClass = ProgmaticHolidayActivity.class;
        } else if (v.getId() == R.id.progmatic_toggle_child_lock) {
            // Written into each selected heater's profile, not just the shown one.
            boolean isOn = this.childLockToggle.isChecked();
            for (Object id : this.heaterIds) {
                DeviceProfile settings = (DeviceProfile) ((HashMap) deviceStore.profiles)
                        .get(id);
                settings.childLock.enabled = isOn;
            }
            return;
        } else if (v.getId() == R.id.progmatic_toggle_heating) {
            // Every weekday of every selected heater gets the same setting, then the list redraws.
            boolean hasHeatingPeriod = this.heatingToggle.isChecked();
            for (Object id : this.heaterIds) {
                DeviceProfile settings = (DeviceProfile) ((HashMap) deviceStore.profiles)
                        .get(id);
                Log.i("ProgmaticChar", "kk on4HeatingPeriodsPerDayChanged() ");
                settings.monday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.tuesday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.wednesday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.thursday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.friday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.saturday.setFourHeatingPeriods(hasHeatingPeriod);
                settings.sunday.setFourHeatingPeriods(hasHeatingPeriod);
            }
            pointAdapter.notifyDataSetChanged();
            return;
        } else if (v.getId() == R.id.progmatic_toggle_individual) {
            boolean isIndividual = this.individualToggle.isChecked();
            // Only turning individual mode off changes profile data, by applying the common
            // schedule to each heater; turning it on only changes the adapter flag.
            if (!isIndividual) {
                for (Object id : this.heaterIds) {
                    DeviceProfile settings = (DeviceProfile) ((HashMap) deviceStore.profiles)
                            .get(id);
                    settings.applyCommonSchedule();
                }
            }
            pointAdapter.individualMode = individualToggle.isChecked();
            pointAdapter.notifyDataSetChanged();
            return;
        } else {
            return;
        }
        // Passes the same id list on, so the next screen edits the same heaters.
        openActivity(this, intentClass,
                (ArrayList<?>) this.heaterIds);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void loadHolidayProfile() {
        super.loadHolidayProfile();
        Intent intent = getIntent();
        // The id list comes from the serializable extra under "EXAR_DATA"; the first id picks the
        // profile that settings points to.
        this.heaterIds = (ArrayList<String>) intent.getSerializableExtra("EXAR_DATA");
        settings = (DeviceProfile) ((HashMap) deviceStore.profiles)
                .get(this.heaterIds.get(0));
    }

    @Override
    public final void onDestroy() {
        // Sends the edited profiles of every selected heater before the activity is torn down.
        bleService.syncProfiles(this.heaterIds);
        super.onDestroy();
    }
}
