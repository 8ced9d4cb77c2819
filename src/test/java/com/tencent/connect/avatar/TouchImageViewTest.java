/*
 * Drives TouchImageView with synthetic touch events and reads its image matrix after each step. It
 * checks that a bitmap is first scaled to cover the crop rect and follows drags and pinches. After
 * release, the image must be animated back so it covers the rect at no less than the fitted scale.
 * setUp gives every test a 400x300 bitmap in a 300x300 view, with a 200x200 rect at 50,50. touch
 * feeds pointer events straight to onTouchEvent, and settle lets the release animation finish
 * before the matrix is read.
 */
package com.tencent.connect.avatar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new TouchImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        // Runs the layout pass first, so the view has its size before the bitmap and the rect are
        // set.
        ShadowLooper.idleMainLooper();
        view.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.setViewRect(new Rect(50, 50, 250, 250));
    }

    private float[] values() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private void touch(int action, float... xy) {
        // Coordinates arrive as x,y pairs, one pair per pointer, and pointer ids are given 0, 1,
        // ... in that order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Lets the bounce animation's thread finish and runs what it posts. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(400);
            ShadowLooper.idleMainLooper();
        }
    }

    private void assertMatrix(float scale, float x, float y) {
        float[] values = values();
        assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
        // Translations get a looser tolerance than the scale because they come out of thirds, such
        // as 16.67.
        assertEquals(x, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(y, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void aBitmapIsFittedDraggedAndBroughtBack() throws Exception {
        // 400x300 covers the 200x200 rect at 2/3, centred: 267x200 from x = 50 - 33.3
        assertMatrix(2f / 3, 16.67f, 50f);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Moving the single finger by (80, -40) shifts the translation by the same amount: 16.67 +
        // 80 = 96.67 and 50 - 40 = 10, with the scale unchanged.
        touch(MotionEvent.ACTION_MOVE, 180, 60);
        assertMatrix(2f / 3, 96.67f, 10f);
        touch(MotionEvent.ACTION_UP, 180, 60);
        // The bottom edge at 10 + 200 = 210 also leaves a gap above 250, which is why y goes back
        // to 50 and not just x.
        settle();

        // the left edge left a gap, so it returns to the rect's left; the top returns to its top
        assertMatrix(2f / 3, 50f, 50f);
    }

    @Test
    public void aPinchBelowTheFittedScaleIsUndone() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        // The second pointer's index 1 is packed into the action bits, so the view sees a second
        // finger go down at 200,150.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
        // The fingers go from 100 apart to 50 apart, which halves the fitted 2/3 to 1/3.
        touch(MotionEvent.ACTION_MOVE, 125, 150, 175, 150);
        assertEquals(1f / 3, values()[Matrix.MSCALE_X], 0.001f);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 125, 150, 175, 150);
        settle();

        float[] values = values();
        // After release the scale is raised back to the fitted 2/3, because the pinch went below
        // it.
        assertEquals(2f / 3, values[Matrix.MSCALE_X], 0.001f);
        // back within the rect: no gap on any side
        assertEquals(true, values[Matrix.MTRANS_X] <= 50f && values[Matrix.MTRANS_X] + 400 * 2f / 3 >= 250f);
        assertEquals(true, values[Matrix.MTRANS_Y] <= 50f && values[Matrix.MTRANS_Y] + 300 * 2f / 3 >= 250f);
    }
}
