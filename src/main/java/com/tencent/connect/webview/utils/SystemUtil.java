/*
 * Collects device identifiers and the app version and writes them into hand-built JSON strings.
 * getDeviceInfo and getClientInfo assemble the JSON, pulling the IMEI, IMSI, MAC address and
 * version from the getters below. Those getters cache their result in static fields shared by all
 * callers. A getter repeats the system lookup on later calls while its cached value is still null
 * or empty. A failed lookup is logged or printed and leaves the cache as it was, so the JSON then
 * carries an empty or null entry.
 */
package com.tencent.connect.webview.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;

/**
 * 定义常用的工具类函数
 *
 */
public class SystemUtil {

    /**
     * Log tag passed to the client logger when a telephony lookup throws.
     */
    public static String TAG = "SystemUtil";

    /**
     * Cached IMEI; it starts empty so the first getIMEI call queries TelephonyManager, and a null
     * result is stored too, which makes the next call query again.
     */
    private static String mDeviceId = "";

    /**
     * Cached IMSI, with the same empty-or-null retry rule as mDeviceId.
     */
    private static String mImsi = "";

    /**
     * Cached MAC address; null until getLocalMacAddress runs with a non-null context, empty when
     * no Wi-Fi info could be read.
     */
    private static String mLocalMacAddress;

    /**
     * Cached "versionName.versionCode" string; it stays null until a PackageInfo lookup succeeds.
     */
    private static String mAppVersionWithCode;

    /**
     * 获取系统设备相关信息--描述为json格式
     *
     * @param context
     * @return
     */
    public static String getDeviceInfo(final Context context) {
        // model and systemVersion go between literal quotes without escaping, while identifier,
        // fingerprint, incremental, macAddress, androidID and imsi go through Util.toJsString,
        // which adds its own quotes and writes a bare null for a null value, e.g. "imsi":null when
        // getIMSI returns null.
        String model = Build.MODEL;
        String osName = "android";
        String osVersion = Build.VERSION.RELEASE;
        String isMobileQQ = "false";
        String fingerPrint = Build.FINGERPRINT;
        String incremental = Build.VERSION.INCREMENTAL;

        StringBuilder buffer = new StringBuilder(256);
        buffer.append("{\"model\":\"");
        buffer.append(model).append("\",\"systemName\":\"");
        buffer.append(osName).append("\",\"systemVersion\":\"");
        buffer.append(osVersion).append("\",\"isMobileQQ\":\"");
        buffer.append(isMobileQQ).append("\",\"identifier\":");
        buffer.append(Util.toJsString(getIMEI(context))).append(",\"fingerprint\":");
        buffer.append(Util.toJsString(fingerPrint)).append(",\"incremental\":");
        buffer.append(Util.toJsString(incremental)).append(",\"macAddress\":");
        buffer.append(Util.toJsString(getLocalMacAddress(context))).append(",\"androidID\":");
        buffer.append(Util.toJsString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)))
                .append(",\"imsi\":");
        buffer.append(Util.toJsString(getIMSI(context)));
        buffer.append("}");

        return buffer.toString();
    }

    /**
     * 获取客户端信息--描述为json格式
     *
     * @param context
     * @return
     */
    public static String getClientInfo(final Context context) {
        StringBuilder buffer = new StringBuilder(256);
        // The version is appended unescaped inside literal quotes, so a null from
        // getAppVersionWithCode yields {"AppVersion":"null"}.
        buffer.append("{\"AppVersion\":\"");
        buffer.append(getAppVersionWithCode(context)).append("\"");
        buffer.append("}");

        return buffer.toString();
    }

    /**
     * 获取设备的IMEI
     *
     * @param context
     * @return String
     */
    public static String getIMEI(final Context context) {
        // A null or empty cache falls through to a fresh lookup, so a device that reports nothing
        // is queried again on every call.
        if (mDeviceId != null && mDeviceId.length() > 0) {
            return mDeviceId;
        }

        try {
            mDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        } catch (Exception e) {
            // Any exception, such as a missing permission, is only logged through the client
            // logger, and mDeviceId keeps its previous value.
            WebViewManager.getInstance().getClient().mLog.e(TAG,
                    "SystemUtil.getIMEI error:" + e.getMessage());
        }

        return mDeviceId;
    }

    /**
     * 获取设备的IMSI
     *
     * @param context
     * @return String
     */
    public static String getIMSI(final Context context) {
        if (mImsi != null && mImsi.length() > 0) {
            return mImsi;
        }

        try {
            mImsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();

        } catch (Exception e) {
            WebViewManager.getInstance().getClient().mLog.e(TAG,
                    "SystemUtil.getIMSI error:" + e.getMessage());
        }

        return mImsi;
    }

    /**
     * 获取设备的Mac地址
     *
     * @param context
     * @return String
     */
    public static String getLocalMacAddress(final Context context) {
        // A null context returns an empty string and leaves the cache untouched.
        if (null == context) {
            return "";
        }

        if (TextUtils.isEmpty(mLocalMacAddress)) {
            // Setting the cache to empty before the lookup means a SecurityException or missing
            // Wi-Fi info returns "", and the next call tries again.
            mLocalMacAddress = "";

            WifiManager wifiMan = null;
            try {
                // Wi-Fi service is taken from the application context, and context is used
                // directly when it already is the Application.
                Context appContext = (context instanceof Application) ? context
                        : context.getApplicationContext();
                wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

                if (null != wifiMan) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();

                    if (null != wifiInfo) {
                        // If getMacAddress returns null, that null is cached and returned, and the
                        // next call looks it up again.
                        mLocalMacAddress = wifiInfo.getMacAddress();
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return mLocalMacAddress;
    }

    /**
     * 获取app名字版本号--如:1.0.0.161
     *
     * @param context
     * @return
     */
    public static String getAppVersionWithCode(final Context context) {
        if (!TextUtils.isEmpty(mAppVersionWithCode)) {
            return mAppVersionWithCode;
        }

        // Any exception, including an unknown package name or a null context, is printed, and the
        // cached value is returned, which is null if no lookup has succeeded yet.
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null) {
                mAppVersionWithCode = pi.versionName + "." + pi.versionCode;
                return mAppVersionWithCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mAppVersionWithCode;
    }
}
