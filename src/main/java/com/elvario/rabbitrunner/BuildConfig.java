package com.elvario.rabbitrunner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
