package com.dalbenex.shared.inhouse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalbenex.shared.inhouse";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "playStore";
    public static final int VERSION_CODE = 6484;
    public static final String VERSION_NAME = "3.5.3-4112";
}
