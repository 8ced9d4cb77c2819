/*
 * Connects a web view's JavaScript bridge calls and native UI events under the "event" business
 * name. Parsed page calls enter through doHandleJsRequest, which passes bridge results to
 * handleJsBridgeResult. That method feeds a JSON payload back into the web view. Native events go
 * the other way through handleEvent, which turns title-bar and options-button types into named JS
 * events and passes raw motion events to a host context. The logger field is set in onCreate, so
 * handleEvent relies on onCreate having run first.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;
import android.view.MotionEvent;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventApiPlugin
        extends WebUiPlugin {
    private static final String BUSINESS_NAME = "event";
    private static final String TAG = "EventApiPlugin";
    private LogInterface mLog;

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mLog = WebViewManager.getInstance().getClient().mLog;
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    protected void onWebViewCreated(CustomWebView webView) {
        super.onWebViewCreated(webView);
    }

    @Override
    protected void onDestroy(CustomWebView webView) {
        super.onDestroy(webView);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView webView, ParserResult result) {
        LogInterface log = WebViewManager.getInstance().getClient().mLog;
        if (webView == null) {
            log.w(TAG, "handleJsRequest error, webView is null");
            return;
        }

        // Only bridge results are handled; any other ParserResult type is dropped without logging.
        if (result instanceof JsBridgeParserResult) {
            handleJsBridgeResult(webView, (JsBridgeParserResult) result);
        }
    }

    private boolean handleJsBridgeResult(final CustomWebView webView, JsBridgeParserResult result) {
        boolean ret = false;
        String businessName = result.businessName;
        String methodName = result.methodName;
        String url = result.url;
        String[] args = result.args;
        // A different business name leaves ret false so the call is not claimed; once the name
        // matches, the result is true whether or not anything was dispatched.
        if (getBusinessName().equals(businessName)) {
            LogInterface log = WebViewManager.getInstance().getClient().mLog;
            log.d(TAG, businessName + "." + methodName + ", url=" + url);

            // The cast assumes the web view's context is an Activity; any other context type
            // throws ClassCastException here.
            Activity activity = (Activity) webView.getContext();
            if (activity != null && !activity.isFinishing()) {
                // Any other method name, or a dispatchEvent call with zero or several arguments,
                // is claimed with no effect.
                if ("dispatchEvent".equals(methodName)
                        && args.length == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(args[0]);
                        log.d(TAG, businessName + "." + methodName + ", json=" + args[0]);
                        webView.dispatchEvent(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ret = true;
            } else {
                log.w(TAG, "handleJsBridgeResult error, activity is illegal");
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected boolean handleEvent(CustomWebView view, String method, int type, Map<String, Object> args) {
        if (view == null) {
            return false;
        }
        // 12: title bar touched, 13: options button clicked, 4: raw motion event
        if (type == 12) {
            JSONObject jsonObject = new JSONObject();
            if (args != null) {
                try {
                    // The X and Y values are copied as they are; if args is null, the event is
                    // still sent with an empty object.
                    jsonObject.put("x", args.get("X"));
                    jsonObject.put("y", args.get("Y"));
                } catch (ClassCastException e) {
                    mLog.e(TAG, "ClassCastException, " + args.get("X") + ", " + args.get("Y") + " error:" + e.getMessage());
                } catch (JSONException e2) {
                    mLog.e(TAG, "JSONException, " + args.get("X") + ", " + args.get("Y") + " error:" + e2.getMessage());
                }
            }
            view.dispatchJsEvent("qbrowserTitleBarClick", jsonObject, null);
            return true;
        } else if (type == 13) {
            view.dispatchJsEvent("qbrowserOptionsButtonClick", null, null);
            return true;
        } else if (type == 4 && args != null) {
            MotionEvent motionEvent = (MotionEvent) args.get("event");
            if (view.getContext() instanceof WebUiUtils.WebEventInterface) {
                ((WebUiUtils.WebEventInterface) view.getContext()).onDispatchWebViewEvent(motionEvent);
            }
        }
        return false;
    }
}
