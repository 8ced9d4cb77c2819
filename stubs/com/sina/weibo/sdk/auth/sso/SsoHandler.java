// Stand-in for the Weibo sign-in SDK's authoriser. There is no Weibo client or server here:
// authorize only keeps the listener, and authorizeCallBack hands it the answer that the host's
// onActivityResult received (RESULT_CANCELED cancels; RESULT_OK with an "access_token" extra,
// and a "uid", succeeds; anything else fails with the result code and the "error" extra).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private WbAuthListener listener;

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
    }

    public void authorizeCallBack(int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            listener.onSuccess(new Oauth2AccessToken(token, data.getStringExtra("uid")));
        } else {
            listener.onFailure(new WbConnectErrorMessage(String.valueOf(resultCode),
                    data == null ? null : data.getStringExtra("error")));
        }
    }
}
