/*
 * Checks that a dispatchEvent request loaded as a jsbridge URL becomes a JavaScript event
 * callback. The callback must reach the sending view and every other view on the same engine whose
 * URL matches the event's domain patterns, and no other view.
 */
package com.tencent.connect.webview.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.tencent.connect.webview.Pages;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsApiParserTest {

    @Test
    public void aDispatchedEventIsEchoedAndReachesTheViewsOfItsDomains() {
        Activity activity = Pages.activity();
        WebViewPluginEngine engine = WebAccelerateHelper.getInstance().createWebViewPluginEngine(null, null, null);
        CustomWebView page = Pages.open(activity, engine, "https://a.game.example/pay");
        CustomWebView sibling = Pages.open(activity, engine, "https://b.game.example/home");
        CustomWebView stranger = Pages.open(activity, engine, "https://news.example/");

        String event = "{\"event\":\"paid\",\"data\":{\"n\":1},\"options\":{\"domains\":[\"*.game.example\"]}}";
        // The JSON event is URL-encoded into the p parameter, and its domains list uses a wildcard
        // covering the game.example subdomains.
        page.loadUrl("jsbridge://event/dispatchEvent?p=" + Uri.encode(event));

        // The callback carries the event name, its data, and the sender's URL with slashes escaped
        // as JSON.
        String call = "native.execEventCallback(\"paid\",{\"n\":1},{\"url\":\"https:\\/\\/a.game.example\\/pay\"})";
        assertTrue(Pages.lastLoaded(page), Pages.lastLoaded(page).startsWith("javascript:") && Pages.lastLoaded(page).contains(call));
        assertTrue(Pages.lastLoaded(sibling).contains(call));
        // news.example does not match *.game.example, so its last load is still its own page.
        assertEquals("https://news.example/", Pages.lastLoaded(stranger));
        // The same request under another scheme is not handled as a JS API call.
        assertFalse(engine.canHandleJsRequest(page, "mqqapi://event/dispatchEvent?p=" + Uri.encode(event)));
    }
}
