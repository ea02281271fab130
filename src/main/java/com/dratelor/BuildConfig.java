package com.dratelor;

public final class BuildConfig {
    public static boolean DEBUG;
}
