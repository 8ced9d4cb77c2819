package com.ralrotia.otherlogin;

import android.content.Context;
import android.content.Intent;

import com.ralrotia.core.SQResultListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Weibo sign-in. The result reaches listener through SelfWbAuthListener.
 */
public class WBOtherLogin {
    final Context context;
    final SQResultListener listener;
    private SsoHandler ssoHandler;

    public WBOtherLogin(Context context, SQResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts the authorisation. Its success is posted to the UI thread, so context must be an
     * Activity.
     */
    public void login() {
        ssoHandler = new SsoHandler();
        // A new handler on each call replaces the old one, so only the latest login receives
        // authorizeCallBack.
        ssoHandler.authorize(new SelfWbAuthListener(this));
    }

    /**
     * The host's onActivityResult hands the authorisation's answer on here.
     */
    public void authorizeCallBack(int resultCode, Intent data) {
        // Null before login(); in that case the answer is dropped.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(resultCode, data);
        }
    }
}
