// Stand-in for the QQ sign-in and share SDK's session (com.tencent.tauth.Tencent) that BrowserActivity
// reads and JumpShareActivity shares through: holds the app id and the openid and access token of a
// sign-in; the session is valid while both are set. Nothing reaches QQ: a share is only written to the log.
package com.tencent.tauth;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.log.OpenLog;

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

    /**
     * The real shareToQQ also takes an activity and a listener.
     */
    public void shareToQQ(Bundle params) {
        OpenLog.d("Tencent", "shareToQQ appid=" + appId + " " + params);
    }

    public void shareToQzone(Bundle params) {
        OpenLog.d("Tencent", "shareToQzone appid=" + appId + " " + params);
    }
}
