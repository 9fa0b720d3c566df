/*
 * Static holders read across the app: the screen size, filled in at startup, and the firmware
 * server's base address.
 */
package com.fentalia.app.germanybluetooth.config;

/**
 * App-wide settings and values worked out at startup.
 */
public class Common {
    // 屏幕宽高, set once in MyApplication.onCreate
    public static int DEVICE_SCREEN_WIDTH;
    public static int DEVICE_SCREEN_HEIGHT;

    // Address of the firmware server; the update screen appends "/SUOTA/COBL.zip" and "/SUOTA/RFBL.zip"
    public static String FIRMWARE_BASE_URL = "https://firmware.example";
}
