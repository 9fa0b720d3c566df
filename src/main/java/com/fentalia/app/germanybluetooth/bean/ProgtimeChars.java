/*
 * Holds a third device type's settings: time, two integer fields, seven day switch-point schedules
 * and a flag object. Its day helpers work like those of the other settings holders: the
 * four-periods toggle goes to every day, leaving individual mode copies Monday and Saturday over
 * the other days, and individual mode is inferred by comparison.
 */
package com.fentalia.app.germanybluetooth.bean;

import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeFlag;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.germanybluetooth.bean.chars.Time;

public class ProgtimeChars {
    public Time time;
    public int startDataTransfer;
    public int result;

    public ProgtimeProgmaticSwitchPoint mondayOrWorkingDay;
    public ProgtimeProgmaticSwitchPoint tuesday;
    public ProgtimeProgmaticSwitchPoint wednesday;
    public ProgtimeProgmaticSwitchPoint thursday;
    public ProgtimeProgmaticSwitchPoint friday;
    public ProgtimeProgmaticSwitchPoint saturdayOrWeekend;
    public ProgtimeProgmaticSwitchPoint sunday;

    public ProgtimeFlag flags;

    /**
     * Creates the schedules and flags; time stays null and the two integers stay 0 until set.
     */
    public ProgtimeChars() {
        mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint();
        tuesday = new ProgtimeProgmaticSwitchPoint();
        wednesday = new ProgtimeProgmaticSwitchPoint();
        thursday = new ProgtimeProgmaticSwitchPoint();
        friday = new ProgtimeProgmaticSwitchPoint();
        saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint();
        sunday = new ProgtimeProgmaticSwitchPoint();
        flags = new ProgtimeFlag();
    }

    /**
     * Applies the four-periods choice to each of the seven days.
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
     * Requires all seven days to report four periods; the first false ends the check.
     */
    public boolean weatherIs4PeriodsPerDay() {
        return mondayOrWorkingDay.weatherIs4PeriodsPerDay() && tuesday.weatherIs4PeriodsPerDay()
                && wednesday.weatherIs4PeriodsPerDay()
                && thursday.weatherIs4PeriodsPerDay() && friday.weatherIs4PeriodsPerDay()
                && saturdayOrWeekend.weatherIs4PeriodsPerDay() && sunday.weatherIs4PeriodsPerDay();
    }

    /**
     * Only false acts: Tuesday to Friday become clones of Monday and Sunday a clone of Saturday.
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
     * Reports individual mode whenever a working day differs from Monday or Sunday differs from
     * Saturday.
     */
    public boolean isIndividualMode() {
        return  !mondayOrWorkingDay.isEqualTo(tuesday) ||
                !mondayOrWorkingDay.isEqualTo(wednesday) ||
                !mondayOrWorkingDay.isEqualTo(thursday) ||
                !mondayOrWorkingDay.isEqualTo(friday) || !saturdayOrWeekend.isEqualTo(sunday);
    }
}
