/*
 * Installs one ErrorReporter per process as the default uncaught-exception handler and remembers
 * whichever handler was set before it. On a crash it logs the throwable, puts its stack trace into
 * a plain-text send intent addressed to the configured recipients, and starts a chooser for that
 * intent. It then always passes the exception on to the earlier handler, so the platform's usual
 * crash handling still runs. initialize must run before a crash for anything to be reported; later
 * calls to it are ignored.
 */
package com.fenvalix.common.error;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.common.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide handler of uncaught exceptions: the exception is logged and offered as an e-mail to
 * the developers, then handed on to the handler that was installed before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Guarded by the class lock through the synchronized static methods.
     */
    private static ErrorReporter instance;

    private final Context context;
    private final String appName;
    private final String[] emails;
    private final Thread.UncaughtExceptionHandler previous;

    private ErrorReporter(Context context, String appName, String[] emails) {
        // The application context is kept because the instance lives for the whole process and
        // starts its chooser outside any activity.
        this.context = context.getApplicationContext();
        this.appName = appName;
        this.emails = emails;
        // Read before initialize installs this instance, so previous is never the reporter itself
        // and a crash never loops back into it.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    static synchronized void initialize(Context context, String appName, String[] emails) {
        if (instance == null) {
            instance = new ErrorReporter(context, appName, emails);
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Logger.logSevere(throwable);
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_EMAIL, emails);
            send.putExtra(Intent.EXTRA_SUBJECT, appName + " crash report");
            send.putExtra(Intent.EXTRA_TEXT, appName + "\n" + trace);
            Intent chooser = Intent.createChooser(send, appName);
            // Required when an activity is started from a non-activity context such as the
            // application context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Throwable reportFailure) {
            Logger.logSevere(reportFailure);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
