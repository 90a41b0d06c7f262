package com.selnenia.game;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
