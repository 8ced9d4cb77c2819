package com.tencent.connect.webview.constant;

/**
 * 网络类型：-1 未知，0 cable，1 wifi，2 2G，3 3G，4 4G
 */
public class WebViewConstant {

    /**
     * Compared as plain ints; NONE is the only negative value.
     */
    public static final int NONE = -1;
    public static final int CABLE = 0;
    public static final int WIFI = 1;
    public static final int G2 = 2;
    public static final int G3 = 3;
    public static final int G4 = 4;
}
