package com.melbelia.inquiry.doctor;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melbelia.inquiry.doctor";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 171;
    public static final String VERSION_NAME = "1.7.1";
}
