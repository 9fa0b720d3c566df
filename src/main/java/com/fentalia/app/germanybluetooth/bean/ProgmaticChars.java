/*
 * Holds another device type's settings: time, a switch-point schedule for each of seven days, six
 * holiday entries, a flag object, two temperature bytes and an offset. Besides Java serialization,
 * the CREATOR rebuilds an instance from a Parcel through the protected constructor, which reads
 * the fields in a fixed order. The day helpers apply the four-periods toggle to every day, copy
 * Monday and Saturday over the other days when individual mode is turned off, and infer individual
 * mode by comparing days.
 */
package com.fentalia.app.germanybluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentalia.app.germanybluetooth.bean.chars.HolidayTemperature;
import com.fentalia.app.germanybluetooth.bean.chars.ProgmaticFlag;
import com.fentalia.app.germanybluetooth.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.germanybluetooth.bean.chars.Time;

import java.io.Serializable;

public class ProgmaticChars implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<ProgmaticChars> CREATOR = new Parcelable.Creator<ProgmaticChars>() {
        @Override
        public ProgmaticChars createFromParcel(Parcel source) {
            return new ProgmaticChars(source);
        }

        @Override
        public ProgmaticChars[] newArray(int size) {
            return new ProgmaticChars[size];
        }
    };

    /**
     * Transient, so Java serialization skips it and it comes back null, although the Parcel
     * constructor does restore it.
     */
    public transient Time mTime;
    public ProgtimeProgmaticSwitchPoint mondayOrWorkingDay;
    public ProgtimeProgmaticSwitchPoint tuesday;
    public ProgtimeProgmaticSwitchPoint wednesday;
    public ProgtimeProgmaticSwitchPoint thursday;
    public ProgtimeProgmaticSwitchPoint friday;
    public ProgtimeProgmaticSwitchPoint saturdayOrWeekend;
    public ProgtimeProgmaticSwitchPoint sunday;
    public HolidayTemperature holiday1;
    public HolidayTemperature holiday2;
    public HolidayTemperature holiday3;
    public HolidayTemperature holiday4;
    public HolidayTemperature holiday5;
    public HolidayTemperature holiday6;
    public ProgmaticFlag mFlag;
    /**
     * Default values set here; the no-arg constructor leaves them unchanged, and offset starts at
     * 0.
     */
    public byte savingTemperature = 32;
    public byte heatingTmperature = 42;
    public byte offset;

    /**
     * Creates every schedule, holiday and flag object, so only mTime starts out null.
     */
    public ProgmaticChars() {
        mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint();
        tuesday = new ProgtimeProgmaticSwitchPoint();
        wednesday = new ProgtimeProgmaticSwitchPoint();
        thursday = new ProgtimeProgmaticSwitchPoint();
        friday = new ProgtimeProgmaticSwitchPoint();
        saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint();
        sunday = new ProgtimeProgmaticSwitchPoint();
        holiday1 = new HolidayTemperature();
        holiday2 = new HolidayTemperature();
        holiday3 = new HolidayTemperature();
        holiday4 = new HolidayTemperature();
        holiday5 = new HolidayTemperature();
        holiday6 = new HolidayTemperature();
        mFlag = new ProgmaticFlag();
    }

    /**
     * Reads in a fixed order: time, seven day schedules as Parcelables, six holidays and the flag
     * as Serializables, then three bytes. Whatever writes the parcel must use exactly this order
     * and these kinds of read and write, or every later field is misread.
     */
    protected ProgmaticChars(Parcel in) {
        this.mTime = (Time) in.readSerializable();
        this.mondayOrWorkingDay = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.tuesday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.wednesday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.thursday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.friday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.saturdayOrWeekend = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.sunday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        this.holiday1 = (HolidayTemperature) in.readSerializable();
        this.holiday2 = (HolidayTemperature) in.readSerializable();
        this.holiday3 = (HolidayTemperature) in.readSerializable();
        this.holiday4 = (HolidayTemperature) in.readSerializable();
        this.holiday5 = (HolidayTemperature) in.readSerializable();
        this.holiday6 = (HolidayTemperature) in.readSerializable();
        this.mFlag = (ProgmaticFlag) in.readSerializable();
        this.savingTemperature = in.readByte();
        this.heatingTmperature = in.readByte();
        this.offset = in.readByte();
    }

    /**
     * Pushes the same four-periods choice to all seven days.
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
     * True only if all seven days use four periods; stops at the first day that does not.
     */
    public boolean weatherIs4PeriodsPerDay() {
        return mondayOrWorkingDay.weatherIs4PeriodsPerDay() && tuesday.weatherIs4PeriodsPerDay()
                && wednesday.weatherIs4PeriodsPerDay()
                && thursday.weatherIs4PeriodsPerDay() && friday.weatherIs4PeriodsPerDay()
                && saturdayOrWeekend.weatherIs4PeriodsPerDay() && sunday.weatherIs4PeriodsPerDay();
    }

    /**
     * Turning individual mode off makes Tuesday to Friday clones of Monday and Sunday a clone of
     * Saturday; true leaves the days as they are.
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
     * True when any working day differs from Monday or Sunday from Saturday, so the result after
     * onIndividualHeatChanged(false) is false.
     */
    public boolean isIndividualMode() {
        return  !mondayOrWorkingDay.isEqualTo(tuesday) ||
                !mondayOrWorkingDay.isEqualTo(wednesday) ||
                !mondayOrWorkingDay.isEqualTo(thursday) ||
                !mondayOrWorkingDay.isEqualTo(friday) || !saturdayOrWeekend.isEqualTo(sunday);
    }
}
