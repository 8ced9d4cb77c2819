package com.tencent.connect.webview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tencent.connect.webview.Pages;
import com.tencent.connect.webview.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void domainRulesMatchByWildcardSuffixPrefixOrWholeName() {
        assertTrue(Util.isDomainMatch("*", "localhost"));
        assertFalse(Util.isDomainMatch("*", ""));
        assertTrue(Util.isDomainMatch("*.*", "game.example"));
        assertFalse(Util.isDomainMatch("*.*", "localhost"));
        assertTrue(Util.isDomainMatch("*.game.example", "pay.game.example"));
        assertFalse(Util.isDomainMatch("*.game.example", "game.example"));
        assertTrue(Util.isDomainMatch("*game.example", "game.example"));
        assertTrue(Util.isDomainMatch("*game.example", "pay.game.example"));
        assertFalse(Util.isDomainMatch("*game.example", "badgame.example"));
        assertTrue(Util.isDomainMatch("pay.*", "pay.game.example"));
        assertTrue(Util.isDomainMatch("pay.game.example", "pay.game.example"));
        assertFalse(Util.isDomainMatch("pay.game.example", "www.game.example"));
    }

    @Test
    public void stringsAreQuotedMaskedAndCutAsTheirRulesSay() {
        Pages.activity();
        assertEquals("null", Util.toJsString(null));
        assertEquals("\"a\\\"b\\/c\\\\d\\n\\t\\u0001\"", Util.toJsString("a\"b/c\\d\n\t\u0001"));

        assertEquals("https://x.example/?uin=****&sid=****#k", Util.filterKeyForLog("https://x.example/?uin=123&sid=abc#k"));
        assertEquals("https://x.example/p?a=1&b=2#top", Util.filterKeyForShare("https://x.example/p?a=1&sid=x&b=2&uin=9#top"));
        assertEquals("https://x.example/p?a=1", Util.filterKeyForShare("https://x.example/p?from=androidqq&a=1&debug=1", "&debug=1"));
        assertEquals("token=a*f; uin=12; x=1", Util.filterKeyForCookie("token=abcdef; uin=12; x=1"));
        assertEquals("skey=a*f; pass=s*t", Util.filterKeyForCookie("skey=abcdef; pass=secret", "pass"));

        String url = "https://a.b.game.example/x";
        assertEquals("game.example", Util.getTopLevelDomain(url));
        assertEquals("b.game.example", Util.getSpecifiedLevelDomain(url, 2));
        assertEquals("a.b.game.example", Util.getSpecifiedLevelDomain(url, 9));
        assertEquals("", Util.getSpecifiedLevelDomain(url, 0));
        assertEquals("", Util.getSpecifiedLevelDomain("mailto:a@game.example", 1));
        Object client = WebViewManager.getInstance().getClient();
        ReflectionHelpers.setField(WebViewManager.getInstance(), "mClient", null);
        try {
            assertEquals("game.example", Util.getTopLevelDomain(url));
        } finally {
            ReflectionHelpers.setField(WebViewManager.getInstance(), "mClient", client);
        }

        assertEquals("ABC 123!", Util.toDBC("ＡＢＣ　１２３！"));
    }

    @Test
    public void networkTypeAndUserAgentNameTheConnection() {
        Activity activity = Pages.activity();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.2";
        info.versionCode = 45;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("channel", "store7");
        assertEquals(" OpenWebView com.belvazo.sdk/3.2_45 NetType/WIFI X5Core/0 ChannelName/store7", Util.getExtraUserAgentString(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        Pages.connect(ConnectivityManager.TYPE_MOBILE, 0, "MOBILE");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(" NetType/4G", Util.getNetWorkTypeString(activity));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(" NetType/3G", Util.getNetWorkTypeString(activity));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(" NetType/2G", Util.getNetWorkTypeString(activity));

        Pages.connect(ConnectivityManager.TYPE_ETHERNET, 0, "ETHERNET");
        assertEquals("", Util.getNetWorkTypeString(activity));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(" NetType/UNKNOWN", Util.getNetWorkTypeString(activity));
    }
}
