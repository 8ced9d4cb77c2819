/*
 * Checks CustomWebView's loading. With an account set on the manager, loading a page writes the
 * account's app id, open id and token as cookies for that host, and a URL whose scheme a plug-in
 * claims is not loaded. A second test checks that a view with no tracer or plug-in engine still
 * loads, passes touches to its listener and destroys its platform WebView.
 */
package com.tencent.connect.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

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

import java.time.Duration;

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
                // Claims only market URLs, so loading one is handled by this plug-in and not by
                // the WebView.
                return "market".equals(scheme);
            }
        });
        CustomWebView view = Pages.open(activity, engine, "https://shop.example/order?id=1");

        // The three values come from the WebAuthor set above, and the cookie is read for the host
        // root rather than the full page URL.
        assertEquals("appid=1105; openid=OPENID9; access_token=TOKEN7", CookieManager.getInstance().getCookie("https://shop.example/"));
        view.loadUrl("market://details?id=game");
        // The market URL was taken by the plug-in, so the last URL the WebView loaded is still the
        // shop page.
        assertEquals("https://shop.example/order?id=1", Pages.lastLoaded(view));
    }

    @Test
    public void aViewWithNoTracerNorEngineLoadsTakesTouchesAndIsDestroyedUnattached() {
        // Built directly rather than through Pages.open, so it has neither tracer nor plug-in
        // engine and is never attached to a window.
        CustomWebView view = new CustomWebView(Pages.activity());
        view.loadUrl("https://page.example/");
        assertEquals("https://page.example/", Pages.lastLoaded(view));
        long t = SystemClock.uptimeMillis();
        view.getView().setOnTouchListener((v, event) -> true);
        // The listener returns true, so dispatch reports the touch as handled.
        assertTrue(view.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        view.destroy();
        // Idles a second of main-looper time before checking, so destroy work posted to the looper
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf((android.webkit.WebView) view.getView()).wasDestroyCalled());
    }
}
