package com.zendetro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
