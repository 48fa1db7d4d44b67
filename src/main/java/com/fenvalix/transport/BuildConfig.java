package com.fenvalix.transport;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
