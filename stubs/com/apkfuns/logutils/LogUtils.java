// Replacement of the LogUtils logging library: only the members this app calls.
package com.apkfuns.logutils;

import android.util.Log;

import java.util.Arrays;

/**
 * Static logging through android.util.Log. The tag is the configured prefix, and messages below
 * the configured level are dropped.
 */
public class LogUtils {
    private static final LogConfig CONFIG = new LogConfig();

    private LogUtils() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    /** A byte array shows its values. */
    public static void d(Object msg) {
        // Only byte arrays are expanded here; the LogUtils library also formats other arrays,
        // collections, maps and JSON or XML text, which this stub prints through String.valueOf.
        log(Log.DEBUG, msg instanceof byte[] ? Arrays.toString((byte[]) msg) : String.valueOf(msg));
    }

    public static void d(String fmt, Object... args) {
        log(Log.DEBUG, String.format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, String.format(fmt, args));
    }

    private static void log(int priority, String msg) {
        if (!CONFIG.allowLog || priority < CONFIG.level) {
            return;
        }
        Log.println(priority, CONFIG.tagPrefix, msg);
    }

    /**
     * Settings changed through chained calls. Borders and the format tag have no effect on android.util.Log.
     */
    public static class LogConfig {
        private boolean allowLog = true;
        private String tagPrefix = "LogUtils";
        private int level = Log.VERBOSE;

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        public LogConfig configTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix;
            return this;
        }

        public LogConfig configShowBorders(boolean showBorders) {
            return this;
        }

        public LogConfig configFormatTag(String formatTag) {
            return this;
        }

        public LogConfig configLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
