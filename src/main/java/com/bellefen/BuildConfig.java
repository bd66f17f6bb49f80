package com.bellefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
