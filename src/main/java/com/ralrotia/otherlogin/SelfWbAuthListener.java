/*
 * Relays Weibo authorization results to the login's listener. Cancel and failure both report code
 * 203, with the error message appended on failure, and success hands the token to a
 * WbAuthSuccessRunnable.
 */
package com.ralrotia.otherlogin;

import android.app.Activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

class SelfWbAuthListener implements WbAuthListener {
    final WBOtherLogin login;

    SelfWbAuthListener(WBOtherLogin login) {
        super();
        this.login = login;
    }

    public void cancel() {
        login.listener.onFailture(203, "\u53D6\u6D88\u767B\u5F55");
    }

    public void onFailure(WbConnectErrorMessage errorMessage) {
        login.listener.onFailture(203, (new StringBuilder("登录失败 : ")).append(errorMessage).toString());
    }

    /**
     * The runnable is posted to the UI thread through the login's context, which must be an
     * Activity or the cast throws.
     */
    public void onSuccess(Oauth2AccessToken accessToken) {
        ((Activity) login.context).runOnUiThread(new WbAuthSuccessRunnable(this, accessToken));
    }
}
