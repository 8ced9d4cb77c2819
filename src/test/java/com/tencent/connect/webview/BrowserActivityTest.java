/*
 * Exercises BrowserActivity end to end under Robolectric. It covers which URLs and accounts start
 * it and what its intent carries, and how its web view follows the activity lifecycle. It also
 * covers the toolbar's history and reload buttons, the more dialog's share and open-elsewhere
 * items, bar hiding on flings, layout on rotation, and the file chooser and full-screen video
 * hooks. The helpers start the activity through BrowserActivity.start from a plain host, take the
 * intent it queued, and build the browser from that intent; views are found by their numeric ids.
 * Two shadows replace WebView behaviour where a test needs it to act like a device, or need a
 * plug-in that counts activity-ready calls.
 */
package com.tencent.connect.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.connect.webview.realize.OpenWebViewBuilder;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.MttLoader;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.CustomWebChromeClientTest.Answer;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Only https URLs start the browser, so every test that opens it uses this one.
     */
    static final String URL = "https://page.example/a";

    /** As on a device: the page is taller than the screen, and the WebView takes calls on the main thread only. */
    @Implements(android.webkit.WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            // A content height far above the screen's, so the page has room to scroll when the
            // fling test moves it.
            return 5000;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }

        @Override
        @Implementation
        protected String getTitle() {
            // Fails the test if the title is read from a background thread, so the share path has
            // to fetch it on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView called off the main thread");
            }
            return "Page A";
        }
    }

    /** The engine's common plug-ins are one that counts the onActivityReady it hears. */
    @Implements(WebAccelerateHelper.CommonJsPluginFactory.class)
    public static class ReadyPlugins {
        /**
         * Static, so the shadow and the test read one count; the test resets it to zero before
         * opening the browser.
         */
        static int ready;

        @Implementation
        public List<WebViewPlugin> getCommonJsPlugin() {
            List<WebViewPlugin> plugins = new ArrayList<>();
            // Each call returns a fresh list holding one plug-in, whose only behaviour is counting
            // onActivityReady.
            plugins.add(new WebViewPlugin() {
                @Override
                public String getBusinessName() {
                    return "ready";
                }

                @Override
                public void onActivityReady() {
                    ready++;
                }
            });
            return plugins;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent start(String url, Tencent tencent) {
        // Every test starts the browser on a connected Wi-Fi network.
        Pages.connect(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.start(host, url, tencent, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Takes, and so removes, the intent that BrowserActivity.start queued; null means start
        // refused to open the browser.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static ActivityController<BrowserActivity> open() {
        // setup runs create, start and resume, so the activity is resumed when this returns.
        return Robolectric.buildActivity(BrowserActivity.class, start(URL, new Tencent("1101", "oid", "tok"))).setup();
    }

    private static CustomWebView web(Activity activity) {
        return (CustomWebView) activity.findViewById(100301);
    }

    private static ShadowWebView shadowWeb(Activity activity) {
        // Reaches the platform WebView behind the CustomWebView, since history, loaded URLs and
        // call counts live on its shadow.
        return shadowOf((android.webkit.WebView) web(activity).getView());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper, so any work the click posted has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void startOpensTheBrowserOnAnHttpsUrlWithTheAccountAndLoadsIt() {
        Tencent tencent = new Tencent("1101", "oid", "tok");
        // Plain http, an empty URL, a null URL and a null account each start nothing.
        assertNull(start("http://page.example/a", tencent));
        assertNull(start("", tencent));
        assertNull(start(null, tencent));
        assertNull(start(URL, null));

        Intent intent = start(URL, tencent);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("qq", intent.getStringExtra("acctype"));
        assertEquals("1101", intent.getStringExtra("appid"));
        assertEquals("oid", intent.getStringExtra("open_id"));
        assertEquals("tok", intent.getStringExtra("access_token"));
        Activity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertTrue(shown(activity, 1001) && shown(activity, 1003) && shown(activity, 1002));
        assertEquals(URL, Pages.lastLoaded(web(activity)));
        // The account's open id ends up in the cookie for the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("openid=oid"));
    }

    @Test
    @Config(shadows = ReadyPlugins.class)
    public void theBuiltPagesPluginsHearThatTheActivityIsReady() {
        ReadyPlugins.ready = 0;
        open();
        // Exactly one onActivityReady reaches the built page's plug-ins during setup.
        assertEquals(1, ReadyPlugins.ready);
    }

    @Test
    public void theWebViewFollowsTheActivitysResumePauseAndDestroy() {
        ActivityController<BrowserActivity> controller = open();
        CustomWebView view = web(controller.get());
        WebChromeClient chrome = view.getWebChromeClient();
        Answer resumed = new Answer();
        // While resumed, an alert shows a dialog and leaves the answer unset until the user
        // responds.
        chrome.onJsAlert(view, URL, "hi", resumed);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(resumed.value);

        controller.pause();
        Answer paused = new Answer();
        // While paused, the alert is answered with cancel at once instead of being shown.
        chrome.onJsAlert(view, URL, "hi", paused);
        assertEquals("cancel", paused.value);
        controller.resume();
        assertFalse(view.isPaused);
        controller.pause().stop().destroy();
        assertTrue(view.isDestroyed);
    }

    @Test
    public void toolbarFollowsHistoryAndLoadingShowsTheTitleAndCloses() {
        Activity activity = open().get();
        CustomWebView view = web(activity);
        WebViewClient client = view.getWebViewClient();
        String next = "https://page.example/b";
        // Two history entries with the current one last, so back is possible and forward is not.
        shadowWeb(activity).pushEntryToHistory(URL);
        shadowWeb(activity).pushEntryToHistory(next);
        client.onPageStarted(view, next, null);
        // While loading, 100203 shows and 100204 is hidden; finishing the page swaps them.
        assertTrue(shown(activity, 100203));
        assertFalse(shown(activity, 100204));
        client.onPageFinished(view, next);
        assertFalse(shown(activity, 100203));
        assertTrue(shown(activity, 100204));
        assertTrue(activity.findViewById(100201).isEnabled());
        assertFalse(activity.findViewById(100202).isEnabled());

        // Going back moves the shadow history to the first entry, which flips the two buttons once
        // that page finishes.
        click(activity, 100201);
        client.onPageFinished(view, URL);
        assertFalse(activity.findViewById(100201).isEnabled());
        assertTrue(activity.findViewById(100202).isEnabled());
        click(activity, 100202);
        click(activity, 100204);
        // Each of back, forward and the 100204 button reached the WebView exactly once.
        assertEquals(1, shadowWeb(activity).getGoBackInvocations());
        assertEquals(1, shadowWeb(activity).getGoForwardInvocations());
        assertEquals(1, shadowWeb(activity).getReloadInvocations());

        view.getWebChromeClient().onReceivedTitle(view, "Page B");
        assertEquals("Page B", ((TextView) activity.findViewById(100102)).getText().toString());
        // 100209 closes the screen: the web view is destroyed and the activity finishes.
        click(activity, 100209);
        assertTrue(view.isDestroyed);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void moreDialogSharesTheSnapshotAndOpensThePageInBrowsers() throws Exception {
        Activity activity = open().get();
        // 100103 opens the more dialog, whose items are then found by their ids.
        click(activity, 100103);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.findViewById(100401).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawing cache as it stands after the share item ran; it must still be unrecycled
        // when the share intent appears.
        Bitmap cache = web(activity).getDrawingCache();
        // the share goes out while the view still holds its cache: the main looper is not run meanwhile
        for (int i = 0; i < 1000 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            // Polls for up to ten seconds, 1000 rounds of 10 ms, without idling the main looper.
            Thread.sleep(10);
        }
        assertFalse(cache.isRecycled());
        LocalServer.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(JumpShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(100401, share.getIntExtra("itemId", 0));
        // The title comes from DeviceWebView.getTitle, which would have thrown had it been read
        // off the main thread.
        assertEquals("Page A", share.getStringExtra("title"));
        assertEquals(URL, share.getStringExtra("url"));
        String img = share.getStringExtra("imgUrl");
        assertTrue(new File(img).isFile());
        // imgUrlLen carries the length of the imgUrl path string, not the size of the file.
        assertEquals(img.length(), share.getIntExtra("imgUrlLen", 0));
        // The share activity finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(JumpShareActivity.class, share).setup().get().isFinishing());
        share.putExtra("itemId", 100402);
        // Reusing the intent with item 100402 runs a second share, whose calls are read back from
        // the log.
        Robolectric.buildActivity(JumpShareActivity.class, share).setup();
        // The first log line under the tag holds one share call with the app id, target URL, title
        // and local image path; the second line holds the other share call.
        String friends = ShadowLog.getLogsForTag("Tencent").get(0).msg;
        assertTrue(friends.startsWith("shareToQQ appid=1101 "));
        assertTrue(friends.contains("targetUrl=" + URL) && friends.contains("title=Page A") && friends.contains("imageLocalUrl=" + img));
        assertTrue(ShadowLog.getLogsForTag("Tencent").get(1).msg.startsWith("shareToQzone appid=1101 "));

        // 100403 hands the URL to any app that can view it, through ACTION_VIEW.
        more.findViewById(100403).performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(URL), browser.getData());

        // 100404 closes the more dialog and shows an alert instead of starting any activity.
        more.findViewById(100404).performClick();
        assertFalse(more.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        PackageInfo qb = new PackageInfo();
        qb.packageName = "com.tencent.mtt";
        qb.versionCode = 1;
        shadowOf(app().getPackageManager()).installPackage(qb);
        assertEquals(5, MttLoader.loadUrl(activity, URL, null));
        // Installing the package again with a higher versionCode replaces the first entry, after
        // which 100101 sends the URL to that package.
        qb.versionCode = 900000;
        shadowOf(app().getPackageManager()).installPackage(qb);
        click(activity, 100101);
        Intent there = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mtt", there.getPackage());
        assertEquals(Uri.parse(URL), there.getData());
    }

    private static void fling(Activity activity, float fromY, float toY) {
        View target = web(activity).getView();
        long t = SystemClock.uptimeMillis();
        // Three events 10 ms apart, all at x = 100: down at fromY, a move halfway, and up at toY.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        // Idles a second of main-looper time, so any bar animation runs to its end before the
        // margins are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void landscapeMovesTheButtonsDownAndFlingsHideAndShowTheBars() {
        ActivityController<BrowserActivity> controller = open();
        Activity activity = controller.get();
        MarginLayoutParams title = (MarginLayoutParams) activity.findViewById(1001).getLayoutParams();
        MarginLayoutParams bottom = (MarginLayoutParams) activity.findViewById(1002).getLayoutParams();
        // A fling up, from y 300 to 100, hides both bars by setting their outer margins to minus
        // their own heights.
        fling(activity, 300, 100);
        assertEquals(-title.height, title.topMargin);
        assertEquals(-bottom.height, bottom.bottomMargin);
        // A fling down brings both margins back to 0.
        fling(activity, 100, 300);
        assertEquals(0, title.topMargin);
        assertEquals(0, bottom.bottomMargin);
        assertFalse(shown(activity, 100206) || shown(activity, 100208));

        // Switches the resources to landscape and passes the new configuration through the
        // controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // In landscape the 1001 bar is hidden, 100206 and 100208 show, and the window goes full
        // screen; returning to portrait undoes each of these.
        assertFalse(shown(activity, 1001));
        assertTrue(shown(activity, 100206) && shown(activity, 100208));
        assertTrue(fullScreen(activity));
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(shown(activity, 1001));
        assertFalse(shown(activity, 100206) || fullScreen(activity));
    }

    @Test
    public void fileChooserResultsAndFullScreenVideoAnswerThePageAndFullScreenModeTurnsOff() {
        Activity activity = open().get();
        CustomWebView view = web(activity);
        WebChromeClient chrome = view.getWebChromeClient();
        final Object[] got = new Object[1];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        // Returning true claims the request, and the chooser is started for a result.
        assertTrue(chrome.onShowFileChooser(view, callback, null));
        Uri file = Uri.parse("content://files.example/1");
        // Feeds the result back against the same intent the chooser was started with, so the
        // activity routes it to the waiting callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, ((Uri[]) got[0])[0]);
        chrome.onShowFileChooser(view, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // got still held the earlier array, so null here proves the callback was called with null
        // on cancel.
        assertNull(got[0]);

        final boolean[] hidden = new boolean[1];
        View video = new View(activity);
        // The hidden callback is recorded, so the test can check that onHideCustomView reaches it.
        chrome.onShowCustomView(video, new IX5WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertTrue(fullScreen(activity) && video.isShown());
        // Full-screen video lets the orientation follow the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertFalse(fullScreen(activity));
        // Hiding the video restores the portrait orientation the browser was started with.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The builder is read from the private field mBuilder, so the test can switch full screen
        // through it directly.
        OpenWebViewBuilder builder = ReflectionHelpers.getField(activity, "mBuilder");
        builder.setFullScreen(true);
        assertTrue(fullScreen(activity));
        builder.setFullScreen(false);
        assertFalse(fullScreen(activity));
        // Leaving full screen through the builder shows the 1001 bar again.
        assertTrue(shown(activity, 1001));
    }
}
