/*
 * Answers JavaScript alert, confirm, prompt and before-unload requests from the web view with
 * native AlertDialogs, and forwards console messages to the logger held by WebViewManager. Each JS
 * handler first checks that the view's context is an Activity that is not finishing and, for a
 * CustomWebView, that it is not paused. If the check fails, the JS result is cancelled at once.
 * Otherwise any dialog still showing is dismissed, and a new one is built, stored in the single
 * mDialog field and shown. The shared isAlertResume flag records whether a button or cancel has
 * already answered the JS result, so the dismiss listener only cancels results left unanswered.
 * clearDialogs cancels the showing dialog from outside.
 */
package com.tencent.connect.webview.webviewplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.DisplayUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 处理WebView回调事件（控制台消息与JS弹窗）
 */
public class CustomWebChromeClient extends WebChromeClient {

	/**
	 * The one dialog this client currently owns; each JS request replaces it, so at most one of
	 * these dialogs is tracked at a time.
	 */
	private AlertDialog mDialog;

	private static final String TAG_WEBVIEW_CHECK = "WEBVIEWCHECK";
	/**
	 * Becomes true once a button press or a cancel has answered the current dialog's JS result.
	 * The dismiss listeners read it to avoid answering that result a second time.
	 */
	private boolean isAlertResume = false;

	public CustomWebChromeClient() {
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning false after logging leaves the message unhandled from the web view's point of
		// view, so its default console handling still applies.
		super.onConsoleMessage(consoleMessage);
		// The logger is looked up from the shared WebViewManager client on every message.
		LogInterface mLog = WebViewManager.getInstance().getClient().mLog;
		try {
			StringBuilder buf = new StringBuilder();
			String errorString = "";

			if (consoleMessage.messageLevel() != null)
				errorString = "messageLevel =" + consoleMessage.messageLevel().toString();
			if (consoleMessage.sourceId() != null)
				errorString += ", sourceId=" + consoleMessage.sourceId();
			if (consoleMessage.lineNumber() != 0)
				errorString += ", lineNumber=" + consoleMessage.lineNumber();

			buf.append("CustomWebChromeClient onConsoleMessage:").append(errorString);
			if (consoleMessage.message() != null)
				buf.append(", message=" + consoleMessage.message());
			mLog.d(TAG_WEBVIEW_CHECK, buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mLog.e(TAG_WEBVIEW_CHECK, e.getMessage());
		}
		return false;
	}

    /**
     * Returning true tells the web view that this client handles the alert, so the script stays
     * blocked until result.confirm or result.cancel is called. Every path below calls one of them.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
    		final JsResult result) {
        final Context context = view.getContext();
        // With no usable Activity, or a paused CustomWebView, no dialog can be shown, so the
        // result is cancelled right away to keep the script from waiting for ever.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || (view instanceof CustomWebView && ((CustomWebView)view).isPaused)) {
            result.cancel();
        } else {
            // A request that arrives while an earlier dialog is showing replaces it. The flag is
            // reset so that the earlier dialog's dismiss listener still cancels the JS result it
            // was holding.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                isAlertResume = false;
            }
            mDialog = new AlertDialog.Builder(context).setMessage(message).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            isAlertResume = true;
                        }

                    }).create();
            // Back or an outside touch cancels the dialog, and a dismiss follows. Setting the flag
            // here stops the dismiss listener from cancelling the result again.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    isAlertResume = true;
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This catches a dialog closed by dismiss() alone, with no button or cancel,
                    // so the JS result is never left pending.
                    if (!isAlertResume) {
                        result.cancel();
                        isAlertResume = false;
                    }
                }
            });
            // The flag is reset just before showing, so only an answer given on this dialog counts
            // as answered.
            isAlertResume = false;
            mDialog.show();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        final Context context = view.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || (view instanceof CustomWebView && ((CustomWebView)view).isPaused)) {
            result.cancel();
        } else {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                isAlertResume = false;
            }
            // The positive button makes the JS confirm() return true, and the negative button or a
            // cancel makes it return false.
            mDialog = new AlertDialog.Builder(context).setMessage(message).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                isAlertResume = true;
                            }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                isAlertResume = true;
                            }

                    }).create();
            // The title is the page host, or "JavaScript" for a data URL (see getJsDialogTitle).
            mDialog.setTitle(getJsDialogTitle(url));
            mDialog.setMessage(message);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    isAlertResume = true;
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isAlertResume) {
                        result.cancel();
                        isAlertResume = false;
                    }
                }
            });
            isAlertResume = false;
            mDialog.show();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
    		final JsPromptResult result) {
        final Context context = view.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || (view instanceof CustomWebView && ((CustomWebView)view).isPaused)) {
            result.cancel();
        } else {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                isAlertResume = false;
            }
            // The custom view puts the message in a TextView above an EditText that is prefilled
            // with defaultValue.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            final EditText et = new EditText(context);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setText(message);
            ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            et.getPaint().setFakeBoldText(true);
            et.setInputType(InputType.TYPE_CLASS_TEXT);
            // Selecting all on focus lets typed input replace the default value instead of
            // appending to it.
            et.setSelectAllOnFocus(true);
            et.setHorizontallyScrolling(true);
            et.setText(defaultValue);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // This value is the top margin between the message and the field. At density 3, 6dp
            // gives 18 px.
            int topMargin = DisplayUtil.dip2px(context, 6);
            params.setMargins(0, topMargin, 0, 0);
            ll.addView(et, params);
            mDialog = builder.setMessage(message).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The JS prompt() call receives the field's text. Cancel paths go
                            // through result.cancel instead.
                            result.confirm(et.getText().toString());
                            isAlertResume = true;
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                            isAlertResume = true;
                        }

                    }).create();
            mDialog.setTitle(getJsDialogTitle(url));
            // The layout with the message and input field is attached after create, so the field
            // shows up inside the dialog.
            mDialog.setView(ll);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    isAlertResume = true;
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isAlertResume) {
                        result.cancel();
                        isAlertResume = false;
                    }
                }
            });
            isAlertResume = false;
            mDialog.show();
        }
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
    		final JsResult result) {
        final Context context = view.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || (view instanceof CustomWebView && ((CustomWebView)view).isPaused)) {
            result.cancel();
        } else {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                isAlertResume = false;
            }
            // The positive button lets the navigation leave the page. The negative button, a
            // cancel or a bare dismiss keeps the page.
            mDialog = new AlertDialog.Builder(context).setMessage(message).
                    setPositiveButton("离开此页", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                isAlertResume = true;
                            }

                    }).setNegativeButton("留在此页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                isAlertResume = true;
                            }

                    }).create();
            mDialog.setTitle("确定要离开此页吗?");
            mDialog.setMessage(message);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    isAlertResume = true;
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isAlertResume) {
                        result.cancel();
                        isAlertResume = false;
                    }
                }
            });
            isAlertResume = false;
            mDialog.show();
        }
        return true;
    }

    /**
     * This uses cancel rather than dismiss, so the onCancel listener answers the pending JS result
     * with a cancel and marks it as answered before the dismiss listener runs.
     */
    public void clearDialogs() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }

    }

    /**
     * 获取JS弹窗标题：data URL显示JavaScript，其他显示host
     */
    private String getJsDialogTitle(String url) {
        // A null url returns null. A url the URL class cannot parse, such as "about:blank", is
        // returned unchanged. An http url returns only its host, without scheme, port or path.
        String title = url;
        if (title != null) {
            if (title.startsWith("data:")) {
                title = "JavaScript";
            } else {
                try {
                    URL javaUrl = new URL(url);
                    title = javaUrl.getHost();
                } catch (MalformedURLException e) {
                }
            }
        }
        return title;
    }
}
