/*
 * Shows PermissionDialog once in portrait and once in landscape. It checks that the description
 * text is set and that its container runs vertically in portrait and horizontally otherwise. The
 * window must span the display width, and a Back key press must leave the dialog open. The OK
 * image must run the listener while the dialog still shows, then dismiss it.
 */
package com.ralrotia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotia.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void showsAcrossTheWidthIgnoresBackAndItsButtonRunsTheListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = activity.getPackageName();
        for (boolean portrait : new boolean[] {true, false}) {
            final PermissionDialog dialog = new PermissionDialog(activity, portrait);
            final boolean[] ranWhileShowing = {false};
            // Records whether the dialog was still showing when the listener ran, which shows the
            // listener comes before dismissal.
            dialog.setBtnClickListener(() -> ranWhileShowing[0] = dialog.isShowing());
            dialog.show();
            // Drains queued main-thread work after show, before any view is queried.
            ShadowLooper.idleMainLooper();
            dialog.setDescText("需要存储权限");

            TextView desc = (TextView) dialog.findViewById(Util.getIdByName("tv_permission_desc", "id", pkg, activity));
            assertEquals("需要存储权限", desc.getText().toString());
            assertEquals(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,
                    ((LinearLayout) desc.getParent()).getOrientation());
            assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(),
                    dialog.getWindow().getAttributes().width);

            // Both halves of a Back press are sent, and the dialog must stay up.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());

            dialog.findViewById(Util.getIdByName("iv_permission_ok", "id", pkg, activity)).performClick();
            assertTrue(ranWhileShowing[0]);
            assertFalse(dialog.isShowing());
        }
    }
}
