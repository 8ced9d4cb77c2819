/*
 * Checks how WBOtherLogin turns authorization results into listener calls. Cancel and failure
 * report code 203 at once, the failure message carrying the result code and the error extra.
 * Success with a token is posted to the main thread, so when it comes from another thread its
 * Bundle arrives only once the main looper runs.
 */
package com.ralrotia.otherlogin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrotia.core.SQResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBOtherLoginTest {

    @Test
    public void cancelAndFailureGive203AndSuccessHandsOnTheTokenOnTheUiThread() throws Exception {
        final List<Object> results = new ArrayList<>();
        final WBOtherLogin login = new WBOtherLogin(Robolectric.buildActivity(Activity.class).setup().get(),
                new SQResultListener() {
                    public void onSuccess(Bundle bundle) {
                        results.add(bundle);
                    }

                    public void onFailture(int code, String msg) {
                        results.add(code + " " + msg);
                    }
                });
        login.login();
        login.authorizeCallBack(Activity.RESULT_CANCELED, null);
        // RESULT_FIRST_USER is 1, the number that appears in the failure message.
        login.authorizeCallBack(Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "denied"));
        Thread thread = new Thread(() -> login.authorizeCallBack(Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok").putExtra("uid", "42")));
        thread.start();
        thread.join();

        assertEquals("203 取消登录", results.get(0));
        assertEquals("203 登录失败 : 1 denied", results.get(1));
        // Success has not been delivered yet; the worker thread only queued it on the main looper.
        assertEquals(2, results.size());
        // Running the queued main-thread work delivers the token and uid.
        ShadowLooper.idleMainLooper();
        Bundle bundle = (Bundle) results.get(2);
        assertEquals("tok", bundle.getString("access_token"));
        assertEquals("42", bundle.getString("uid"));
    }
}
