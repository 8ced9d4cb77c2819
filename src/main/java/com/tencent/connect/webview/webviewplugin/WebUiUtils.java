package com.tencent.connect.webview.webviewplugin;

import android.view.MotionEvent;

public class WebUiUtils {

    /**
     * 想收到 webview 触摸事件的 Activity 实现它
     */
    public interface WebEventInterface {

        /**
         * The framework may recycle the event, so do not keep it after this call.
         */
        void onDispatchWebViewEvent(MotionEvent event);
    }
}
