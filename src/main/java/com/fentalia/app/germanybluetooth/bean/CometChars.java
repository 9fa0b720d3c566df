/*
 * Holds one device's settings: firmware version, a switch-point schedule for each of seven days,
 * eight holiday temperature entries, flags, temperature and LCD timer. The constructor creates
 * every member, so none starts out null. The day helpers keep the seven schedules consistent: the
 * four-periods toggle goes to every day, and leaving individual mode makes Tuesday to Friday
 * copies of Monday and Sunday a copy of Saturday.
 */
package com.fentalia.app.germanybluetooth.bean;

import com.fentalia.app.germanybluetooth.bean.chars.CometFlag;
import com.fentalia.app.germanybluetooth.bean.chars.CometSwitchPoint;
import com.fentalia.app.germanybluetooth.bean.chars.HolidayTemperature;
import com.fentalia.app.germanybluetooth.bean.chars.LcdTimer;
import com.fentalia.app.germanybluetooth.bean.chars.Temperature;

public class CometChars {
    public String firmwareVersion;

    /**
     * Outside individual mode this schedule stands for every working day, as saturdayOrWeekend
     * does for the weekend.
     */
    public CometSwitchPoint mondayOrWorkingDay;
    public CometSwitchPoint tuesday;
    public CometSwitchPoint wednesday;
    public CometSwitchPoint thursday;
    public CometSwitchPoint friday;
    public CometSwitchPoint saturdayOrWeekend;
    public CometSwitchPoint sunday;


    public HolidayTemperature holiday1;
    public HolidayTemperature holiday2;
    public HolidayTemperature holiday3;
    public HolidayTemperature holiday4;
    public HolidayTemperature holiday5;
    public HolidayTemperature holiday6;
    public HolidayTemperature holiday7;
    public HolidayTemperature holiday8;

    public CometFlag flags;
    public Temperature temperature;
    public LcdTimer lcdTimer;

    public CometChars() {
        mondayOrWorkingDay = new CometSwitchPoint();
        tuesday = new CometSwitchPoint();
        wednesday = new CometSwitchPoint();
        thursday = new CometSwitchPoint();
        friday = new CometSwitchPoint();
        saturdayOrWeekend = new CometSwitchPoint();
        sunday = new CometSwitchPoint();
        holiday1 = new HolidayTemperature();
        holiday2 = new HolidayTemperature();
        holiday3 = new HolidayTemperature();
        holiday4 = new HolidayTemperature();
        holiday5 = new HolidayTemperature();
        holiday6 = new HolidayTemperature();
        holiday7 = new HolidayTemperature();
        holiday8 = new HolidayTemperature();
        flags = new CometFlag();
        temperature = new Temperature();
        lcdTimer = new LcdTimer();
    }

    /**
     * Forwards the four-periods choice to all seven day schedules alike.
     */
    public void on4HeatingPeriodsPerDayChanged(boolean isChecked) {
        mondayOrWorkingDay.on4PeriodsPerDayChange(isChecked);
        tuesday.on4PeriodsPerDayChange(isChecked);
        wednesday.on4PeriodsPerDayChange(isChecked);
        thursday.on4PeriodsPerDayChange(isChecked);
        friday.on4PeriodsPerDayChange(isChecked);
        saturdayOrWeekend.on4PeriodsPerDayChange(isChecked);
        sunday.on4PeriodsPerDayChange(isChecked);
    }

    /**
     * True only if every one of the seven days reports four periods; evaluation stops at the first
     * day that does not.
     */
    public boolean weatherIs4PeriodsPerDay() {
        return mondayOrWorkingDay.weatherIs4PeriodsPerDay() && tuesday.weatherIs4PeriodsPerDay()
                && wednesday.weatherIs4PeriodsPerDay()
                && thursday.weatherIs4PeriodsPerDay() && friday.weatherIs4PeriodsPerDay()
                && saturdayOrWeekend.weatherIs4PeriodsPerDay() && sunday.weatherIs4PeriodsPerDay();
    }

    /**
     * Turning individual mode off replaces Tuesday to Friday with clones of Monday and Sunday with
     * a clone of Saturday; turning it on changes nothing, so the days keep their current values.
     */
    public void onIndividualHeatChanged(boolean isCheck) {
        if (!isCheck) {
            tuesday = mondayOrWorkingDay.clone();
            wednesday = mondayOrWorkingDay.clone();
            thursday = mondayOrWorkingDay.clone();
            friday = mondayOrWorkingDay.clone();
            sunday = saturdayOrWeekend.clone();
        }
    }

    /**
     * Mode is inferred from the data rather than stored: true as soon as any working day differs
     * from Monday or Sunday differs from Saturday. Right after onIndividualHeatChanged(false),
     * every comparison matches and this returns false.
     */
    public boolean isIndividualMode() {
        return  !mondayOrWorkingDay.isEqualTo(tuesday) ||
                !mondayOrWorkingDay.isEqualTo(wednesday) ||
                !mondayOrWorkingDay.isEqualTo(thursday) ||
                !mondayOrWorkingDay.isEqualTo(friday) || !saturdayOrWeekend.isEqualTo(sunday);
    }
}
