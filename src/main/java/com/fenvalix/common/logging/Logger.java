/*
 * Thin wrapper over android.util.Log that writes every message under one shared tag, which
 * initialize can change at runtime.
 */
package com.fenvalix.common.logging;

import android.content.Context;
import android.util.Log;

/**
 * Application log through android.util.Log under one tag. Safe to call before initialize, which
 * only sets the tag.
 */
public class Logger {

    /**
     * Volatile, so a tag set by initialize on one thread is seen by log calls on any other thread.
     */
    private static volatile String tag = "Transport";

    /**
     * The three numbers are the size and counts of a log file the app once kept; messages now go
     * to the system log only.
     */
    public static void initialize(Context context, String logTag, int maxSize, int files, int level) {
        tag = logTag;
    }

    public static void logDebug(String message) {
        Log.d(tag, message);
    }

    public static void logSevere(Throwable throwable) {
        // getMessage may be null; String.valueOf turns that into the text "null", and the full
        // throwable still goes to the log with its stack trace.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logSevere(String message) {
        Log.e(tag, message);
    }
}
