/*
 * Holds a device name and a room name as package-private fields.
 */
package com.fentalia.app.germanybluetooth.bean;

public class VersionUpdateBean {
    String deviceName;
    String roomName;
}
