/*
 * An eagerly created singleton decides whether the app runs as a trial by comparing its signature
 * with that of a separate unlock package.
 */
package com.fenvalix.transport;

import android.content.Context;
import android.content.pm.PackageManager;

public class TrialFilter {

    public static final String KEY_PACKAGE = "com.fenvalix.transport.unlock";
    public static final String KEY_PACKAGE_THIS = "com.fenvalix.transport";

    private static final TrialFilter instance = new TrialFilter();

    private TrialFilter() {
    }

    public static TrialFilter getInstance() {
        return instance;
    }

    public boolean isTrial(Context context) {
        boolean result = false;
        try {
            // Any result other than a match counts as trial, including an unlock package that is
            // not installed; an exception leaves result false.
            int thisPackageCheck = context.getPackageManager().checkSignatures(context.getPackageName(), KEY_PACKAGE);
            if (thisPackageCheck != PackageManager.SIGNATURE_MATCH) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

}
