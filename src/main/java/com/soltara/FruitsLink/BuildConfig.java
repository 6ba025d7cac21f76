package com.soltara.FruitsLink;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
