package com.tencent.connect.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.connect.webview.realize.WebViewLoger;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Opens web views the way the browser screen does, for the tests. */
public final class Pages {

    /** A resumed Activity on Wi-Fi, with the manager set up as OpenWebViewBuilder.createBuilder does. */
    public static Activity activity() {
        connect(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager gets the application and a logger before any CustomWebView is opened from
        // this activity.
        WebViewManager.getInstance().init(activity.getApplication());
        WebViewManager.getInstance().setLog(new WebViewLoger());
        return activity;
    }

    /** A resumed CustomWebView on the engine in the Activity, with url loaded when it is not null. */
    public static CustomWebView open(Activity activity, WebViewPluginEngine engine, String url) {
        CustomWebView view = new CustomWebView(activity);
        // The tracer and engine are set before onResume and loadUrl, so the first load already
        // goes through them.
        view.setTracer(new WebViewTracer());
        view.setPluginEngine(engine);
        view.onResume();
        // With a null url the view stays blank for callers that load later.
        if (url != null) {
            view.loadUrl(url);
        }
        return view;
    }

    /** Makes the active network connected, of the type and name given (Robolectric's own has no name). */
    public static void connect(int type, int subtype, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true);
        // Written through the private field, since ShadowNetworkInfo.newInstance takes no name.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static String lastLoaded(CustomWebView view) {
        // The last URL the underlying WebView was asked to load, javascript: calls included.
        return shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
    }
}
