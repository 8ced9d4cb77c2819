// Stand-in for the QQ sign-in SDK's session (com.tencent.tauth.Tencent) that BrowserActivity reads:
// holds the app id and the openid and access token of a sign-in; the session is valid while both are set.
package com.tencent.tauth;

import android.text.TextUtils;

public class Tencent {

    private final String appId;
    private final String openId;
    private final String accessToken;

    public Tencent(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
