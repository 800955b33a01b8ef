package com.lanlavex.warhammer_radio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Utility class for logging messages.
 */
public class Logger {

    /**
     * Priority from which log messages include a link to the calling source line
     */
    private static final int MIN_WITH_SOURCE_LINK_PRIORITY = Log.INFO;

    /**
     * Log verbose message.
     *
     * @param log message to log
     */
    public static void v(String log) {
        log(Log.VERBOSE, log);
    }

    /**
     * Log info message.
     *
     * @param log message to log
     */
    public static void i(String log) {
        log(Log.INFO, log);
    }

    /**
     * Log debug message.
     *
     * @param log message to log
     */
    public static void d(String log) {
        log(Log.DEBUG, log);
    }

    /**
     * Log warning message.
     *
     * @param log message to log
     */
    public static void w(String log) {
        log(Log.WARN, log);
    }

    /**
     * Log warning message with specified throwable.
     *
     * @param log       message to log
     * @param throwable throwable to log
     */
    public static void w(String log, Throwable throwable) {
        log(Log.WARN, log + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * Log error message.
     *
     * @param log message to log
     */
    public static void e(String log) {
        log(Log.ERROR, log);
        // Also sends a non-fatal report to Crashlytics. Its Throwable is created here, so its
        // stack trace starts in Logger.e, not at the caller.
        Crashlytics.logException(new Throwable(log));
    }

    /**
     * Log event to Crashlytics
     */
    public static void logEvent(Context c, String event) {
        // Adds the event to the Crashlytics log sent with the next report; nothing goes to logcat.
        Crashlytics.log(event);
    }

    /**
     * Log message with chosen priority.
     */
    private static void log(final int priority, String log) {
        // createMessage and createTag must both be called from this method at the same depth, or
        // the fixed frame index in getLoggedStackTraceElement picks the wrong frame.
        log = createMessage(log, priority);
        Log.println(priority, createTag(), log);
    }

    /**
     * Log error message and specified throwable.
     *
     * @param log       message to log
     * @param throwable throwable to log
     */
    public static void e(String log, Throwable throwable) {
        log(Log.ERROR, log + "\n" + Log.getStackTraceString(throwable));
        // Reports the given throwable itself, so Crashlytics keeps its original stack trace.
        Crashlytics.logException(throwable);
    }

    /**
     * Creates the actual log message.
     *
     * @param log      message to log
     * @param priority priority of the log
     * @return log message with the correct stack trace
     */
    private static String createMessage(String log, int priority) {
        StackTraceElement e = getLoggedStackTraceElement();
        String methodName = e.getMethodName();
        int lineNumber = e.getLineNumber();

        if (priority >= MIN_WITH_SOURCE_LINK_PRIORITY) {
            log = String.format("%s\nat %s.%s(%s:%d)", log, e.getClassName(), methodName, e.getFileName(), lineNumber);
        } else {
            log = String.format("%s (%s:%d)", log, methodName, lineNumber);
        }
        return log;
    }

    /**
     * Create a name of the tag from the file name of the StackTraceElement.
     *
     * @return tag name
     */
    private static String createTag() {
        StackTraceElement e = getLoggedStackTraceElement();
        String tag = e.getFileName();

        // The tag is the caller's file name, e.g. "BaseUtils.java" gives "BaseUtils".
        tag = tag.replace(".java", "");
        return tag;
    }

    /**
     * Get the right StackTraceElement for showing stack trace and tag.
     *
     * @return StackTraceElement
     */
    private static StackTraceElement getLoggedStackTraceElement() {
        StackTraceElement[] eles = Thread.currentThread().getStackTrace();
        // Index 6 skips the runtime's own frames, this method, createMessage or createTag, log,
        // and the public v/d/i/w/e method. Any added wrapper layer shifts the caller to a
        // different index.
        return eles[6];
    }

    /**
     * It gets information related to the app and the device.
     *
     * @return App version, Device model, Firmware version, Build number.
     */
    private static String getInfo(Context c) {
        return String.format("Version: %s\nDevice model: %s\nFirmware version: %s\nBuild number: %s",
                                    getVersionNumber(c), Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY);
    }

    /**
     * Retrieves the version name of the App.
     *
     * @return the version name or "?".
     */
    private static String getVersionNumber(Context c) {
        // "?" is returned when the package lookup throws NameNotFoundException.
        String version = "?";
        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
