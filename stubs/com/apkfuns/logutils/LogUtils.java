// Replacement of the LogUtils logging library: only the members this app calls.
package com.apkfuns.logutils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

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

    public static void d(Object msg) {
        log(Log.DEBUG, toText(msg));
    }

    public static void d(String fmt, Object... args) {
        log(Log.DEBUG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, format(fmt, args));
    }

    private static void log(int priority, String msg) {
        if (!CONFIG.allowLog || priority < CONFIG.level) {
            return;
        }
        Log.println(priority, CONFIG.tagPrefix, msg);
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof byte[] ? toText(args[i]) : args[i];
        }
        try {
            return String.format(fmt, values);
        } catch (IllegalFormatException e) {
            // A bad pattern still logs its text and arguments
            return fmt + " " + Arrays.toString(values);
        }
    }

    private static String toText(Object msg) {
        if (msg instanceof byte[]) {
            return Arrays.toString((byte[]) msg);
        }
        if (msg instanceof Object[]) {
            return Arrays.deepToString((Object[]) msg);
        }
        return String.valueOf(msg);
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
            // An empty prefix keeps the default tag
            if (tagPrefix != null && tagPrefix.length() > 0) {
                this.tagPrefix = tagPrefix;
            }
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
