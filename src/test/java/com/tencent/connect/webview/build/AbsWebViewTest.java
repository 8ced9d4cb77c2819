/*
 * Checks that AbsWebView.buildBaseWebView builds a plug-in engine from the given factory, and that
 * every plug-in in it hears each lifecycle call and page event in order. Two Recorder plug-ins are
 * added after the factory's common ones, and each logs what reaches it. Both logs must equal the
 * same list, so one plug-in returning false or throwing on destroy does not keep the other from
 * being reached.
 */
package com.tencent.connect.webview.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.connect.webview.Pages;
import com.tencent.connect.webview.plugin.EventApiPlugin;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsWebViewTest {

    /** Writes down what reaches it, and throws when destroyed. */
    static class Recorder extends WebViewPlugin {
        final String name;
        /**
         * Entries in arrival order: lifecycle names, or the event type with /errorCode appended
         * when the event args carry one.
         */
        final List<String> seen = new ArrayList<>();

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public String getBusinessName() {
            return name;
        }

        @Override
        protected void onCreate() {
            seen.add("create");
        }

        @Override
        protected void onWebViewCreated(CustomWebView webView) {
            seen.add("view");
        }

        @Override
        protected boolean handleEvent(CustomWebView webView, String url, int type, Map<String, Object> args) {
            seen.add(type + (args != null && args.containsKey("errorCode") ? "/" + args.get("errorCode") : ""));
            // Returning false leaves the event unhandled, and second still records every event
            // that first did.
            return false;
        }

        @Override
        protected void onDestroy(CustomWebView webView) {
            seen.add("destroy");
            // Throws after recording, and second still records destroy too.
            throw new IllegalStateException("plugin fails on destroy");
        }
    }

    @Test
    public void pluginsAreCreatedAndHearEveryPageEventThroughTheEngine() {
        Activity activity = Pages.activity();
        final Recorder first = new Recorder("first");
        final Recorder second = new Recorder("second");
        AbsWebView web = new AbsWebView(activity) {
        };
        // The view and its tracer are set before buildBaseWebView, whose engine is then read from
        // web.webView.
        web.webView = new CustomWebView(activity);
        web.webView.setTracer(web.mTracer);
        String url = "https://page.example/index.html";
        web.setWebUrl(url);
        web.buildBaseWebView(null, new WebAccelerateHelper.CommonJsPluginFactory() {
            @Override
            public List<WebViewPlugin> getCommonJsPlugin() {
                // Keeps the superclass's default plug-ins, which include the event plug-in
                // asserted below, and adds both recorders after them.
                List<WebViewPlugin> plugins = super.getCommonJsPlugin();
                plugins.addAll(Arrays.asList(first, second));
                return plugins;
            }
        });
        assertTrue(web.webView.getPluginEngine().getPluginByBusinessName("event") instanceof EventApiPlugin);

        WebViewClient client = web.webView.getWebViewClient();
        web.webView.loadUrl(url);
        client.onPageStarted(web.webView, url, null);
        client.onPageFinished(web.webView, url);
        client.onReceivedError(web.webView, -2, "host lookup", url);
        // An error for a URL other than the page's produces no entry; only the page's own error
        // gives 2/-2.
        client.onReceivedError(web.webView, -2, "host lookup", "https://page.example/other.png");
        web.doOnResume();
        web.doOnPause();
        web.webView.goBack();
        web.webView.goForward(new HashMap<String, Object>());
        web.doOnDestroy();

        // In order: create and view from building, 11 from loadUrl, 0 and 1 from start and finish,
        // 2/-2 from the page error, 5 and 6 from resume and pause, 8 and 9 from back and forward,
        // then destroy.
        assertEquals(Arrays.asList("create", "view", "11", "0", "1", "2/-2", "5", "6", "8", "9", "destroy"), first.seen);
        assertEquals(first.seen, second.seen);
    }
}
