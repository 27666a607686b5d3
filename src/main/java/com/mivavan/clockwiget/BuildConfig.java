package com.mivavan.clockwiget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
