package com.tencent.connect.webview.ui;

import static org.junit.Assert.assertEquals;

import com.tencent.connect.webview.Pages;
import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.realize.WebAuthor;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    @Test
    public void loadingHandsTheAccountToThePageAndLeavesTakenUrlsUnloaded() {
        android.app.Activity activity = Pages.activity();
        WebViewManager.getInstance().setAuthor(new WebAuthor("qq", "1105", "OPENID9", "TOKEN7"));
        WebViewManager.getInstance().initEngine();
        WebViewPluginEngine engine = WebAccelerateHelper.getInstance().createWebViewPluginEngine(null, null, null);
        engine.insertPlugin(new WebViewPlugin() {
            @Override
            public String getBusinessName() {
                return "market";
            }

            @Override
            protected boolean handleSchemaRequest(CustomWebView webView, String url, String scheme) {
                return "market".equals(scheme);
            }
        });
        CustomWebView view = Pages.open(activity, engine, "https://shop.example/order?id=1");

        assertEquals("appid=1105; openid=OPENID9; access_token=TOKEN7", CookieManager.getInstance().getCookie("https://shop.example/"));
        view.loadUrl("market://details?id=game");
        assertEquals("https://shop.example/order?id=1", Pages.lastLoaded(view));
    }
}
