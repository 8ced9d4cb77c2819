package com.tencent.connect.webview.build;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.connect.webview.ui.CustomWebView;

/**
 * Builds a web page screen for an Activity on AbsWebView. The subclass lays out its views
 * (buildLayout), puts the web view into them (composeView) and hands back the root (getViewRoot).
 * The builder follows its Activity's resume, pause and destroy itself; the Activity hands on its
 * results.
 */
public abstract class WebViewBaseBuilder extends AbsWebView {
    /**
     * The Activity whose resume, pause and destroy this builder follows; callbacks for any other
     * Activity are ignored.
     */
    protected Activity mInActivity;
    private final Intent mIntent;
    private String mUrl;

    public WebViewBaseBuilder(Activity activity, Intent intent) {
        super(activity);
        this.mInActivity = activity;
        this.mIntent = intent;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Returns this, so traces can be chained before build.
     */
    public WebViewBaseBuilder trace(String key, long value) {
        this.mTracer.trace(key, value);
        return this;
    }

    /**
     * Called while the Activity is being created, so its resume, pause and destroy all reach the
     * web view from here on.
     */
    public void onCreate() {
        // Registered while the Activity is being created, so its first resume already reaches
        // doOnResume.
        this.mInActivity.getApplication().registerActivityLifecycleCallbacks(this.mLifecycle);
        doOnCreate(this.mIntent);
    }

    /**
     * Lays out the views, creates the web view with its engine, settings and clients, hands the
     * engine this Activity, composes them and loads the url. The mode is the host's request; this
     * builder has one way to build.
     */
    public WebViewBaseBuilder build(int mode) {
        // buildLayout runs first, so the containers exist before composeView puts the web view
        // into them.
        buildLayout();
        this.webView = new CustomWebView(this.mInActivity);
        // Without a tracer, loadUrl throws.
        this.webView.setTracer(this.mTracer);
        // The url is set before the web view and engine are built, and loading starts only after
        // composeView has placed the view.
        setWebUrl(this.mUrl);
        buildBaseWebView(null, null);
        preInitPluginEngine(null, null);
        composeView();
        // An empty or unset url builds the screen without loading anything.
        if (!TextUtils.isEmpty(this.mUrl)) {
            this.webView.loadUrl(this.mUrl);
        }
        return this;
    }

    public void onBackPressed() {
        doOnBackPressed();
    }

    public abstract void buildLayout();

    public abstract void composeView();

    public abstract View getViewRoot();

    /**
     * Hands the Activity's resume, pause and destroy to the web view; unregisters once it is
     * destroyed.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity activity) {
            // The callback sees every Activity in the application, so each call is filtered to
            // this builder's own Activity.
            if (activity == mInActivity) {
                doOnResume();
            }
        }

        public void onActivityPaused(Activity activity) {
            if (activity == mInActivity) {
                doOnPause();
            }
        }

        public void onActivityDestroyed(Activity activity) {
            if (activity == mInActivity) {
                // Removed on destroy, so the Application stops holding this callback, which holds
                // the builder and its Activity.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                doOnDestroy();
            }
        }

        // Creation, start, stop and state saving need nothing from the web view.
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
