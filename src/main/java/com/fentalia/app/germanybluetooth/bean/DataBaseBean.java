/*
 * Plain record of a stored device entry: original and display names, address, PIN and two version
 * strings.
 */
package com.fentalia.app.germanybluetooth.bean;

public class DataBaseBean {
    public String originalName;
    public String showName;
    public String address;
    public int pin;
    public String coblVersion;
    public String rfblVersion;

    public DataBaseBean(String originalName) {
        this.originalName = originalName;
    }

    public DataBaseBean() {
    }
}
