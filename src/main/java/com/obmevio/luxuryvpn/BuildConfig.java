package com.obmevio.luxuryvpn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "mori.faravpn.nicebestvpn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "4.0";
    public static final boolean DEBUG = false;
    public static final boolean openvpn3 = true;
}
