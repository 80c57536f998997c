package com.mirotor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.MiroTor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 143;
    public static final String VERSION_NAME = "4.1.43";
}
