package com.qihoo.life;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
