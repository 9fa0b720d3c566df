// Replacement of the com.idelan CustomCrashHandler: only the members this app calls.
package com.idelan.app.crash;

/**
 * Application-wide singleton; the app only keeps a reference to it.
 */
public class CustomCrashHandler {
    private static final CustomCrashHandler INSTANCE = new CustomCrashHandler();

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return INSTANCE;
    }
}
