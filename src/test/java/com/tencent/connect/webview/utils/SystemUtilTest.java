/*
 * Checks that SystemUtil's device and client info strings parse as JSON and carry values planted
 * through Robolectric shadows. Where the test sets no value, the expected value is read from Build
 * or WifiManager.
 */
package com.tencent.connect.webview.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.connect.webview.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void deviceAndClientInfoAreJson() throws Exception {
        Activity activity = Pages.activity();
        // Granted before the ids are planted and read, since Robolectric's TelephonyManager shadow
        // checks this permission on those reads.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The embedded quote fails the test unless getDeviceInfo escapes values, because an
        // unescaped quote would break parsing or cut the identifier short.
        shadowOf(telephony).setDeviceId("861234\"5");
        shadowOf(telephony).setSubscriberId("46001");
        // Editing the internal mutable PackageInfo sets the app's own version as SystemUtil sees
        // it. The client info joins versionName and versionCode with a dot: 3.2 and 45 give
        // 3.2.45.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.2";
        info.versionCode = 45;

        JSONObject device = new JSONObject(SystemUtil.getDeviceInfo(activity));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("android", device.getString("systemName"));
        assertEquals(Build.VERSION.RELEASE, device.getString("systemVersion"));
        assertEquals("false", device.getString("isMobileQQ"));
        assertEquals("861234\"5", device.getString("identifier"));
        assertEquals("46001", device.getString("imsi"));
        assertEquals(Build.FINGERPRINT, device.getString("fingerprint"));
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Compared with whatever the Wi-Fi shadow reports, not a fixed address.
        assertEquals(wifi.getConnectionInfo().getMacAddress(), device.getString("macAddress"));
        assertEquals("{\"AppVersion\":\"3.2.45\"}", SystemUtil.getClientInfo(activity));
    }
}
