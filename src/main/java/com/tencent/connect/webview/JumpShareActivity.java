/*
 * Builds a share bundle from the launching intent: the page's title, description and url, plus a
 * local image when one was saved. It hands the bundle to a Tencent client made from the account
 * that WebViewManager holds, then closes at once.
 */
package com.tencent.connect.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.webview.realize.WebAuthor;
import com.tencent.tauth.Tencent;

/**
 * 把网页分享到QQ好友（itemId 100401）或QQ空间（itemId 100402），交给 Tencent 分享后即结束
 */
public class JumpShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle params = new Bundle();
        params.putString("title", intent.getStringExtra("title"));
        params.putString("summary", intent.getStringExtra("desc"));
        params.putString("targetUrl", intent.getStringExtra("url"));
        // 缩略图没存下时 imgUrlLen 为 0
        if (intent.getIntExtra("imgUrlLen", 0) > 0) {
            params.putString("imageLocalUrl", intent.getStringExtra("imgUrl"));
        }
        // 用浏览器页面拿到的帐号分享
        WebAuthor author = WebViewManager.getInstance().getAuthor();
        // With no account set, the Tencent client gets a null appid, openid and token.
        Tencent tencent = author == null ? new Tencent(null, null, null)
                : new Tencent(author.appid, author.openid, author.accessToken);
        int itemId = intent.getIntExtra("itemId", 0);
        if (itemId == 100401) {
            tencent.shareToQQ(params);
        } else if (itemId == 100402) {
            tencent.shareToQzone(params);
        }
        // Runs whether or not itemId matched, so an unknown itemId closes without sharing.
        finish();
    }
}
