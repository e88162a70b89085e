package com.prirara.touch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
