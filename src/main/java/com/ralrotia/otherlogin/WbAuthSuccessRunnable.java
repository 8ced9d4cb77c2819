package com.ralrotia.otherlogin;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Hands the token and the Weibo user id to the sign-in listener as a Bundle.
 */
class WbAuthSuccessRunnable implements Runnable {
    final SelfWbAuthListener authListener;
    final Oauth2AccessToken token;

    WbAuthSuccessRunnable(SelfWbAuthListener authListener, Oauth2AccessToken token) {
        this.authListener = authListener;
        this.token = token;
    }

    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", token.getToken());
        bundle.putString("uid", token.getUid());
        // Reaches the listener of the WBOtherLogin that started this sign-in.
        authListener.login.listener.onSuccess(bundle);
    }
}
