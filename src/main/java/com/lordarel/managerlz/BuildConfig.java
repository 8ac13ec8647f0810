package com.lordarel.managerlz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
