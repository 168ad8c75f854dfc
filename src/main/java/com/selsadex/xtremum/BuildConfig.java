package com.selsadex.xtremum;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
