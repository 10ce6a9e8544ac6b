package com.dalsavia.games.monsters;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
