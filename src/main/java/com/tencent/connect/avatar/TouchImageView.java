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

    private Matrix currentMatrix;
    private Matrix savedMatrix;
    private PointF lastPoint;
    private PointF midPoint;
    private float oldDistance;
    private float scaleFactor;
    private float maxScale;
    private float minScale;
    private float offsetX;
    private float offsetY;
    private Rect viewRect;
    private Bitmap bitmap;
    private boolean animating;

    public boolean touched;

	final String tag = "TouchView";

    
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
        // The view has no size yet while it is being constructed, so this rect is normally
        // replaced through setViewRect before it is used.
        getDrawingRect(viewRect);
        init();
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        bitmap = bm;
        if(bm != null) {
            bitmap = bm;
        }
    }

    private float spacing(MotionEvent motionevent)
    {
        float f1 = 0.0F;
        if(motionevent.getPointerCount() < 2)
            f1 = 0.0F;
        else
        {
            float f = motionevent.getX(0) - motionevent.getX(1);
            float f2 = motionevent.getY(0) - motionevent.getY(1);
            f1 = (float)Math.sqrt(f * f + f2 * f2);
        }
        return f1;
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    public void setViewRect(Rect rect)
    {
        viewRect = rect;
        // Layout is only recomputed when a bitmap is present; setting the rect first and the
        // bitmap later leaves the matrix untouched.
        if(bitmap != null)
            fitImageToView();
    }

    private void calculateMidPoint(PointF midpoint)
    {
        if(bitmap != null)
        {
            float af[] = new float[9];
            currentMatrix.getValues(af);
            float f = af[2];
            float f1 = af[5];
            float f2 = af[0];
            float f3 = bitmap.getWidth();
            float f4 = bitmap.getHeight();
            float f5 = f3 * f2;
            float f6 = f4 * f2;
            float f7 = viewRect.left - f;
            if(f7 <= 1.0F)
                f7 = 1.0F;
            float f8 = (f + f5) - viewRect.right;
            if(f8 <= 1.0F)
                f8 = 1.0F;
            // Places the pinch pivot in proportion to how far the image overhangs each side, so
            // zooming keeps the visible part in place; overhangs are floored at 1 so the divisor
            // is never zero and an image that does not overhang splits evenly.
            float f9 = viewRect.width() * f7 / (f7 + f8) + (float)viewRect.left;
            f7 = viewRect.top - f1;
            if(f7 <= 1.0F)
                f7 = 1.0F;
            float f10 = (f1 + f6) - viewRect.bottom;
            if(f10 <= 1.0F)
                f10 = 1.0F;
            float f11 = viewRect.height() * f7 / (f7 + f10) + (float)viewRect.top;
            midpoint.set(f9, f11);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        if(!animating)
        {
            // Masking with 0xff drops the pointer index so secondary-finger down/up events match
            // cases 5 and 6.
            switch(motionevent.getAction() & 0xff)
            {
            case 0: // '\0'
                currentMatrix.set(getImageMatrix());
                savedMatrix.set(currentMatrix);
                lastPoint.set(motionevent.getX(), motionevent.getY());
                mode = 1;
                break;

            case 5: // '\005'
                oldDistance = spacing(motionevent);
                // Pinches with fingers 10 px or closer are ignored, which also keeps the later
                // division by oldDistance away from zero.
                if(oldDistance > 10F)
                {
                    savedMatrix.set(currentMatrix);
                    calculateMidPoint(midPoint);
                    mode = 2;
                }
                break;

            case 6: // '\006'
            case 1:
                animateToBounds();
                mode = 0;
                break;

            case 2:
                if(mode == 1)
                {
                    // Dragging rebuilds from the matrix saved at touch-down, so the offset is
                    // always the total movement since the finger went down, not a running sum.
                    currentMatrix.set(savedMatrix);
                    float f1 = motionevent.getX() - lastPoint.x;
                    float f2 = motionevent.getY() - lastPoint.y;
                    currentMatrix.postTranslate(f1, f2);
                    setImageMatrix(currentMatrix);
                    break;
                }
                if(mode == 2)
                {
                    currentMatrix.set(currentMatrix);
                    float f3 = spacing(motionevent);
                    if(f3 > 10F)
                    {
                        // Scaling is recomputed from savedMatrix each move so the ratio to the
                        // starting finger distance is applied once rather than compounding.
                        currentMatrix.set(savedMatrix);
                        float f4 = f3 / oldDistance;
                        currentMatrix.postScale(f4, f4, midPoint.x, midPoint.y);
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

    private void animateToBounds()
    {
        if(bitmap != null)
        {
            float f = viewRect.width();
            float f1 = viewRect.height();
            Animation animation = null;
            float af[] = new float[9];
            currentMatrix.getValues(af);
            float f2 = af[2];
            float f3 = af[5];
            float f4 = af[0];
            // Out-of-range zoom is handled first; the position is checked on the next pass, after
            // the animation ends, because animateToBounds is called again from the posted
            // runnable.
            if(f4 > maxScale)
            {
                scaleFactor = maxScale / f4;
                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                setImageMatrix(currentMatrix);
                // The matrix already holds the corrected scale, so the animation starts from the
                // old apparent size (1/scaleFactor) and shrinks to identity, hiding the jump.
                animation = new ScaleAnimation(1F / scaleFactor, 1.0F, 1F / scaleFactor, 1.0F, midPoint.x, midPoint.y);
            } else
            if(f4 < minScale)
            {
                scaleFactor = minScale / f4;
                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                // Unlike the max branch, the new matrix is not applied here before the animation;
                // it is applied on the follow-up call once the animation finishes.
                animation = new ScaleAnimation(1.0F, scaleFactor, 1.0F, scaleFactor, midPoint.x, midPoint.y);
            } else
            {
                boolean flag = false;
                float f5 = bitmap.getWidth() * f4;
                float f6 = bitmap.getHeight() * f4;
                float f7 = (float)viewRect.left - f2;
                float f8 = (float)viewRect.top - f3;
                if(f7 < 0.0F)
                {
                    flag = true;
                    f2 = viewRect.left;
                }
                if(f8 < 0.0F)
                {
                    flag = true;
                    f3 = viewRect.top;
                }
                float f9 = f6 - f8;
                float f10 = f5 - f7;
                // Right and bottom edges are checked after left and top, so when the image is
                // smaller than the rect on an axis, these assignments win and the image aligns to
                // the far edge.
                if(f10 < f)
                {
                    flag = true;
                    f2 = viewRect.left - (f5 - f);
                }
                if(f9 < f1)
                {
                    flag = true;
                    f3 = viewRect.top - (f6 - f1);
                }
                if(flag)
                {
                    float f11 = af[2];
                    float f12 = af[5];
                    float f13 = f11 - f2;
                    float f14 = f12 - f3;
                    af[2] = f2;
                    af[5] = f3;
                    currentMatrix.setValues(af);
                    setImageMatrix(currentMatrix);
                    // The matrix is moved at once and the animation starts at the old offset and
                    // returns to zero, so the image appears to slide into place.
                    animation = new TranslateAnimation(f13, 0.0F, f14, 0.0F);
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
                            Thread.sleep(300L);
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            ThrowableExtension.printStackTrace(interruptedexception);
                        }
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

    private void fitImageToView()
    {
        if(bitmap != null)
        {
            float af[] = new float[9];
            currentMatrix.getValues(af);
            // Uses the larger of the two ratios so the scaled image covers the whole view rect in
            // both directions, cropping the longer side.
            float f = Math.max((float)viewRect.width() / (float)bitmap.getWidth(), (float)viewRect.height() / (float)bitmap.getHeight());
            float f1 = bitmap.getWidth() * f;
            float f2 = bitmap.getHeight() * f;
            // Centres the scaled image on the view rect: a 400x300 bitmap in a 200x200 rect gives
            // scale max(0.5, 0.667)=0.667, size 267x200, so offsetX = left - 33.5 and offsetY =
            // top.
            offsetX = (float)viewRect.left - (f1 - (float)viewRect.width()) / 2.0F;
            offsetY = (float)viewRect.top - (f2 - (float)viewRect.height()) / 2.0F;
            af[2] = offsetX;
            af[5] = offsetY;
            af[4] = f;
            af[0] = f;
            currentMatrix.setValues(af);
            // Caps the scaled image at 2048 px on its longer side; when covering the rect already
            // needs more, maxScale is raised to minScale so the range is never empty.
            maxScale = Math.min(2048F / (float)bitmap.getWidth(), 2048F / (float)bitmap.getHeight());
            minScale = f;
            if(maxScale < minScale)
                maxScale = minScale;
            setImageMatrix(currentMatrix);
        }
    }
}
