package com.renlalio.twsfbc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
