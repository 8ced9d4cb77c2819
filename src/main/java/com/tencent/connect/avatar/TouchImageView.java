/*
 * Displays a bitmap through an image matrix that the user can drag with one finger and pinch-zoom
 * with two, then snaps it back so it covers a crop rectangle. setViewRect stores that rectangle
 * and, if a bitmap is already set, fitImageToView scales the bitmap to cover it, centres it and
 * fixes the scale limits, so setImageBitmap has to come first. onTouchEvent rebuilds currentMatrix
 * from savedMatrix on every move, so each drag or pinch is measured from where the gesture
 * started. When any finger lifts, animateToBounds corrects scale or position with a 300 ms
 * animation, and the animating flag makes touch input be ignored until it ends.
 */
package com.tencent.connect.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class TouchImageView extends ImageView {
    // 0 = idle, 1 = drag, 2 = pinch zoom
    private int mode;

    /**
     * Matrix being edited and applied to the view; it is reloaded from getImageMatrix at the start
     * of each touch.
     */
    private Matrix currentMatrix;
    /**
     * Snapshot taken when a gesture starts; each move reapplies the gesture's full change to it
     * rather than adding per-event steps.
     */
    private Matrix savedMatrix;
    /**
     * Finger position at ACTION_DOWN, the origin for drag deltas.
     */
    private PointF lastPoint;
    /**
     * Pivot chosen by calculateMidPoint when a pinch begins, reused by animateToBounds as the
     * pivot for its scale correction.
     */
    private PointF midPoint;
    /**
     * Finger spacing when the pinch began; the ratio of the current spacing to it is the zoom
     * factor.
     */
    private float oldDistance;
    /**
     * Correction ratio last computed by animateToBounds when the scale was out of range.
     */
    private float scaleFactor;
    /**
     * Both limits stay 1 until fitImageToView computes them from the bitmap and the crop
     * rectangle.
     */
    private float maxScale;
    private float minScale;
    private float offsetX;
    private float offsetY;
    /**
     * Crop rectangle in view coordinates that the image is kept covering; replaced by setViewRect.
     */
    private Rect viewRect;
    private Bitmap bitmap;
    /**
     * True while a snap-back animation runs; onTouchEvent ignores events while it is set.
     */
    private boolean animating;

    /**
     * Set true by each touch event handled while not animating; nothing here resets it.
     */
    public boolean touched;

	final String tag = "TouchView";

    
    /**
     * init sets ScaleType.MATRIX, which is what lets setImageMatrix position the image; both scale
     * limits start at 1.
     */
    public TouchImageView(Context context)
    {
        super(context);
        currentMatrix = new Matrix();
        savedMatrix = new Matrix();
        mode = 0;
        maxScale = 1F;
        minScale = 1F;
        animating = false;
        lastPoint = new PointF();
        midPoint = new PointF();
        oldDistance = 1.0F;
        scaleFactor = 0.0F;
        touched = false;
        viewRect = new Rect();
        getDrawingRect(viewRect);
        init();
    }

    /**
     * Keeps the bitmap because the fit, midpoint and bounds calculations need its pixel size; each
     * of them does nothing while it is null.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        bitmap = bm;
        if(bm != null) {
            bitmap = bm;
        }
    }

    /**
     * Euclidean distance between the first two pointers, or 0 with fewer than two; pointers at
     * (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event)
    {
        float distance = 0.0F;
        if(event.getPointerCount() < 2)
            distance = 0.0F;
        else
        {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            distance = (float)Math.sqrt(dx * dx + dy * dy);
        }
        return distance;
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Fitting happens only when a bitmap is already set; otherwise the rectangle is just stored.
     */
    public void setViewRect(Rect rect)
    {
        viewRect = rect;
        if(bitmap != null)
            fitImageToView();
    }

    /**
     * Places the pinch pivot inside the crop rectangle in proportion to how much image sticks out
     * on each side, with each overhang clamped to at least 1 so the denominator is never zero.
     * Example: rect 0..100 and image spanning -30..110 give left 30, right 10, so midX = 100*30/40
     * + 0 = 75.
     */
    private void calculateMidPoint(PointF midpoint)
    {
        if(bitmap != null)
        {
            float af[] = new float[9];
            currentMatrix.getValues(af);
            float transX = af[Matrix.MTRANS_X];
            float transY = af[Matrix.MTRANS_Y];
            // Only the X scale is read; every scale applied in this class uses the same factor for
            // X and Y.
            float scale = af[Matrix.MSCALE_X];
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float scaledWidth = bitmapWidth * scale;
            float scaledHeight = bitmapHeight * scale;
            float leadingOverhang = viewRect.left - transX;
            if(leadingOverhang <= 1.0F)
                leadingOverhang = 1.0F;
            float rightOverhang = (transX + scaledWidth) - viewRect.right;
            if(rightOverhang <= 1.0F)
                rightOverhang = 1.0F;
            float midX = viewRect.width() * leadingOverhang / (leadingOverhang + rightOverhang) + (float)viewRect.left;
            leadingOverhang = viewRect.top - transY;
            if(leadingOverhang <= 1.0F)
                leadingOverhang = 1.0F;
            float bottomOverhang = (transY + scaledHeight) - viewRect.bottom;
            if(bottomOverhang <= 1.0F)
                bottomOverhang = 1.0F;
            float midY = viewRect.height() * leadingOverhang / (leadingOverhang + bottomOverhang) + (float)viewRect.top;
            midpoint.set(midX, midY);
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture; during an
     * animation events are consumed but have no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(!animating)
        {
            // Masking with ACTION_MASK drops the pointer index so secondary-finger down/up events
            // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                // Reloading from the view picks up the matrix left by the last animateToBounds.
                currentMatrix.set(getImageMatrix());
                savedMatrix.set(currentMatrix);
                lastPoint.set(event.getX(), event.getY());
                mode = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // A pinch starts only when the fingers are more than 10 apart, which also keeps
                // the later division by oldDistance away from zero.
                if(oldDistance > 10F)
                {
                    savedMatrix.set(currentMatrix);
                    calculateMidPoint(midPoint);
                    mode = 2;
                }
                break;

            // Lifting any finger ends the gesture; mode becomes 0, so a remaining finger does not
            // go on dragging.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                animateToBounds();
                mode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if(mode == 1)
                {
                    currentMatrix.set(savedMatrix);
                    // The delta is measured from the down point and applied to savedMatrix, so the
                    // translation equals the total finger travel.
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    currentMatrix.postTranslate(dx, dy);
                    setImageMatrix(currentMatrix);
                    break;
                }
                if(mode == 2)
                {
                    currentMatrix.set(currentMatrix);
                    float newDistance = spacing(event);
                    if(newDistance > 10F)
                    {
                        currentMatrix.set(savedMatrix);
                        // Example: fingers start 100 apart and move to 150, giving scale 1.5 about
                        // midPoint.
                        float scale = newDistance / oldDistance;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    setImageMatrix(currentMatrix);
                }
                break;

            default:
                break;
            }
            touched = true;
        }
        return true;
    }

    /**
     * Corrects one problem per pass: scale above maxScale, else below minScale, else a gap between
     * the image and an edge of the crop rectangle. After any animation ends the method runs again,
     * so a scale fix can be followed by a position fix, and it stops once nothing is out of range.
     */
    private void animateToBounds()
    {
        if(bitmap != null)
        {
            float viewWidth = viewRect.width();
            float viewHeight = viewRect.height();
            Animation animation = null;
            float af[] = new float[9];
            currentMatrix.getValues(af);
            float transX = af[Matrix.MTRANS_X];
            float transY = af[Matrix.MTRANS_Y];
            float scale = af[Matrix.MSCALE_X];
            if(scale > maxScale)
            {
                // Example: scale 3 with maxScale 2 gives 2/3; the matrix jumps to the smaller size
                // and the animation starts at 1.5, the old apparent size, shrinking to 1.
                scaleFactor = maxScale / scale;
                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                setImageMatrix(currentMatrix);
                animation = new ScaleAnimation(1F / scaleFactor, 1.0F, 1F / scaleFactor, 1.0F, midPoint.x, midPoint.y);
            } else
            if(scale < minScale)
            {
                scaleFactor = minScale / scale;
                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                animation = new ScaleAnimation(1.0F, scaleFactor, 1.0F, scaleFactor, midPoint.x, midPoint.y);
            } else
            {
                boolean outOfBounds = false;
                float scaledWidth = bitmap.getWidth() * scale;
                float scaledHeight = bitmap.getHeight() * scale;
                // A negative overhang means a gap between the rectangle's left or top edge and the
                // image, so that image edge is pinned to the rectangle.
                float leftOverhang = (float)viewRect.left - transX;
                float topOverhang = (float)viewRect.top - transY;
                if(leftOverhang < 0.0F)
                {
                    outOfBounds = true;
                    transX = viewRect.left;
                }
                if(topOverhang < 0.0F)
                {
                    outOfBounds = true;
                    transY = viewRect.top;
                }
                // These are how far the image reaches from the rectangle's left and top; when
                // shorter than the rectangle the far edge is pinned instead. Example: rect 0..100,
                // width 150 at transX -80 gives span 70, so transX becomes 0 - 50 = -50.
                float spanToBottom = scaledHeight - topOverhang;
                float spanToRight = scaledWidth - leftOverhang;
                if(spanToRight < viewWidth)
                {
                    outOfBounds = true;
                    transX = viewRect.left - (scaledWidth - viewWidth);
                }
                if(spanToBottom < viewHeight)
                {
                    outOfBounds = true;
                    transY = viewRect.top - (scaledHeight - viewHeight);
                }
                if(outOfBounds)
                {
                    float oldTransX = af[Matrix.MTRANS_X];
                    float oldTransY = af[Matrix.MTRANS_Y];
                    float deltaX = oldTransX - transX;
                    float deltaY = oldTransY - transY;
                    af[Matrix.MTRANS_X] = transX;
                    af[Matrix.MTRANS_Y] = transY;
                    currentMatrix.setValues(af);
                    setImageMatrix(currentMatrix);
                    // Runs from the old offset back to 0, so the image appears to slide from where
                    // the finger left it.
                    animation = new TranslateAnimation(deltaX, 0.0F, deltaY, 0.0F);
                } else
                {
                    setImageMatrix(currentMatrix);
                }
            }
            if(animation != null)
            {
                // Blocks touch handling for the 300 ms the animation runs; the background thread
                // waits it out, then the UI thread clears the flag and the animation and rechecks
                // bounds.
                animating = true;
                animation.setDuration(300L);
                startAnimation(animation);
                (new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        try
                        {
                            // An interruption is only logged; the cleanup below is still posted.
                            Thread.sleep(300L);
                        }
                        catch(InterruptedException e)
                        {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // post moves the cleanup onto the UI thread, where view state and
                        // animations are changed.
                        post(new Runnable() {
                            @Override
                            public void run()
                            {
                                animating = false;
                                clearAnimation();
                                animateToBounds();
                            }
                        });
                    }
                })).start();
            }
        }
    }

    /**
     * Cover fit: scale is the larger of the width and height ratios so the bitmap fills the
     * rectangle both ways, then it is centred and the overflow cropped. Example: a 200x100 bitmap
     * in a 100x100 rect gives scale 1, width 200 and offsetX = left - 50.
     */
    private void fitImageToView()
    {
        if(bitmap != null)
        {
            float af[] = new float[9];
            currentMatrix.getValues(af);
            float scale = Math.max((float)viewRect.width() / (float)bitmap.getWidth(), (float)viewRect.height() / (float)bitmap.getHeight());
            float scaledWidth = bitmap.getWidth() * scale;
            float scaledHeight = bitmap.getHeight() * scale;
            offsetX = (float)viewRect.left - (scaledWidth - (float)viewRect.width()) / 2.0F;
            offsetY = (float)viewRect.top - (scaledHeight - (float)viewRect.height()) / 2.0F;
            af[Matrix.MTRANS_X] = offsetX;
            af[Matrix.MTRANS_Y] = offsetY;
            af[Matrix.MSCALE_Y] = scale;
            af[Matrix.MSCALE_X] = scale;
            currentMatrix.setValues(af);
            // maxScale keeps the longer scaled side within 2048, so a 1024x512 bitmap may zoom to
            // 2; it is raised to the cover scale if smaller, and minScale equals the cover scale
            // so zooming out cannot leave a gap.
            maxScale = Math.min(2048F / (float)bitmap.getWidth(), 2048F / (float)bitmap.getHeight());
            minScale = scale;
            if(maxScale < minScale)
                maxScale = minScale;
            setImageMatrix(currentMatrix);
        }
    }
}
