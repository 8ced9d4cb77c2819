/*
 * All fields are final, so a changed account means a new object passed to
 * WebViewManager.setAuthor.
 */
package com.tencent.connect.webview.realize;

/**
 * 交给网页的帐号：帐号类型、appid、openid 和 accessToken；无参构造的是没有帐号的默认值
 */
public class WebAuthor {

    public final String type;
    public final String appid;
    public final String openid;
    public final String accessToken;

    public WebAuthor() {
        // All four fields are null.
        this(null, null, null, null);
    }

    public WebAuthor(String type, String appid, String openid, String accessToken) {
        this.type = type;
        this.appid = appid;
        this.openid = openid;
        this.accessToken = accessToken;
    }
}
