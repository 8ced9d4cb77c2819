// Stand-in for the Weibo sign-in SDK's authorisation listener: the answer of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
