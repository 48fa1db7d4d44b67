/*
 * Collects the crash-reporting settings in a Builder and, on build, passes the context,
 * application name and recipient addresses to ErrorReporter.initialize. The Handler argument and
 * the lockup flag are accepted and then dropped.
 */
package com.fenvalix.common.error;

import android.content.Context;
import android.os.Handler;

/**
 * Configures the ErrorReporter for the application.
 */
public class DefaultConfigurationBuilder {

    public static class Builder {

        private final Context context;
        private final String appName;
        /**
         * Recipient addresses, handed unchanged to the reporter, which puts them in the e-mail
         * intent's address extra.
         */
        private final String[] emails;

        /**
         * The handler is not needed: a report is sent from the crashing thread itself, as a crash
         * on the main thread would leave a message posted to it unrun.
         */
        public Builder(Context context, Handler handler, String appName, String[] emails) {
            this.context = context;
            this.appName = appName;
            this.emails = emails;
        }

        /**
         * Detection of a blocked main thread is not part of this reporter; the app turns it off.
         */
        public Builder withLockupDetection(boolean lockupDetection) {
            // Returns the same builder, so chains such as withLockupDetection(false).build() still
            // reach build.
            return this;
        }

        /**
         * Sets up the reporter once per process; later calls keep the first one.
         */
        public void build() {
            ErrorReporter.initialize(context, appName, emails);
        }
    }
}
