/*
 * Drives CustomWebChromeClient's alert, confirm, prompt and before-unload handlers and answers the
 * Robolectric dialogs they show. The Answer recorder shows what each JsPromptResult was told. It
 * finally checks that a paused view or a finishing activity gets an immediate cancel and no new
 * dialog.
 */
package com.tencent.connect.webview.webviewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.connect.webview.Pages;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomWebChromeClientTest {

    /** The page's side of a JS dialog: how it was answered. */
    public static class Answer implements JsPromptResult {
        /**
         * Last answer given, as confirm, confirm:<text> or cancel; null until one arrives.
         */
        public String value;

        @Override
        public void confirm() {
            value = "confirm";
        }

        @Override
        public void confirm(String text) {
            value = "confirm:" + text;
        }

        @Override
        public void cancel() {
            value = "cancel";
        }
    }

    /**
     * The dialog must still be showing, so a dismissed one fails here instead of being clicked.
     */
    private static AlertDialog shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(int button) {
        shown().getButton(button).performClick();
        // The click listener is delivered through a message on the main looper, so the result is
        // only set after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jsDialogsAnswerThePageByButtonCancelOrDismissal() {
        Activity activity = Pages.activity();
        CustomWebView view = Pages.open(activity, null, null);
        CustomWebChromeClient chrome = new CustomWebChromeClient();
        String url = "https://page.example/form";

        Answer replaced = new Answer();
        Answer confirm = new Answer();
        chrome.onJsAlert(view, url, "saved", replaced);
        // Opened while the alert is still up. After negative is pressed on the confirm, both
        // results read cancel, so showing the confirm cancelled the alert it replaced.
        chrome.onJsConfirm(view, url, "delete?", confirm);
        assertEquals("page.example", shadowOf(shown()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", replaced.value);
        assertEquals("cancel", confirm.value);

        Answer alert = new Answer();
        chrome.onJsAlert(view, url, "saved", alert);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirm", alert.value);

        Answer prompt = new Answer();
        chrome.onJsPrompt(view, url, "name?", "ann", prompt);
        LinearLayout fields = (LinearLayout) shadowOf(shown()).getView();
        ((EditText) fields.getChildAt(1)).setText("bob");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirm:bob", prompt.value);

        Answer leave = new Answer();
        chrome.onJsBeforeUnload(view, url, "unsaved changes", leave);
        // cancel() stands for dismissal without a button, which must still cancel the page's
        // result.
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", leave.value);

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        view.onPause();
        Answer paused = new Answer();
        chrome.onJsConfirm(view, url, "delete?", paused);
        view.onResume();
        activity.finish();
        Answer finishing = new Answer();
        chrome.onJsPrompt(view, url, "name?", "", finishing);
        assertEquals("cancel", paused.value);
        assertEquals("cancel", finishing.value);
        // The latest dialog is still the one from before the pause, so neither refused call showed
        // a dialog.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
