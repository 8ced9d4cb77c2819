/*
 * Holds one status byte that starts at 0; enterStatus stores any value without checking order.
 */
package com.tencent.connect.webview.ui;

/**
 * 网页加载进度的状态：0 开始加载，1 加载中，2 加载完成
 */
public class WebViewProgressController {

    private byte mStatus = 0;

    public byte getCurStatus() {
        return mStatus;
    }

    public void enterStatus(byte status) {
        mStatus = status;
    }
}
