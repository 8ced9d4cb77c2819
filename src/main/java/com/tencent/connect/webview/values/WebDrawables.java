/*
 * Loads images from the application's assets folder by file name and wraps them as Drawables, with
 * the public constants being the asset names callers pass in. Names ending in ".9.png" are decoded
 * as nine-patches and need a valid chunk. Other names are decoded at the resources' screen
 * density, preferring RGB_565, and wrapped in a BitmapDrawable. Any failure yields null rather
 * than an exception.
 */
package com.tencent.connect.webview.values;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebDrawables {
    /**
     * Each constant is a file name looked up in the root of the assets folder when passed as name
     * to getDrawable.
     */
    public static final String webview_close = "com_tencent_open_webview_close.png";
    public static final String webview_more = "com_tencent_open_webview_more.png";
    public static final String webview_left_unclickable = "com_tencent_open_webview_left_unclickable.png";
    public static final String webview_right_unclickable = "com_tencent_open_webview_right_unclickable.png";
    public static final String webview_stop = "com_tencent_open_webview_stop.png";
    public static final String webview_qb = "com_tencent_open_webview_qqbrowser.png";
    public static final String webview_left = "com_tencent_open_webview_left.png";
    public static final String webview_right = "com_tencent_open_webview_right.png";
    public static final String webview_refresh = "com_tencent_open_webview_refresh.png";
    public static final String webview_share_item_qq = "thrdcall_share_qq.png";
    public static final String webview_share_item_qzone = "thrdcall_share_qzone.png";
    public static final String webview_share_item_open_other_browser = "thrdcall_open_by_other_browser.png";
    public static final String webview_share_item_open_qq_browser = "thrdcall_open_by_qq_browser.png";

    /**
     * Returns null when the asset is missing, decoding fails, or a nine-patch file has no valid
     * chunk; the asset stream is closed in every case.
     */
    public static Drawable getDrawable(String name, Context context) {
        InputStream is = null;
        Drawable result = null;
        try {
            // Assets are read through the application context, so the result does not depend on
            // which Activity or wrapper context the caller passes.
            Context app = context.getApplicationContext();
            AssetManager an = app.getAssets();
            is = an.open(name);
            if (is != null) {
                // Only the file-name suffix picks the path: "bar.9.png" is decoded as a nine-patch
                // here, while "bar.png" takes the plain-bitmap branch.
                if (name.endsWith(".9.png")) {
                    Bitmap bmp = null;
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // A bitmap without a valid nine-patch chunk is not used as a plain bitmap
                    // fallback, so result stays null.
                    if (bmp != null && NinePatch.isNinePatchChunk(bmp.getNinePatchChunk())) {
                        // The empty Rect gives the drawable zero padding.
                        result = new NinePatchDrawable(bmp, bmp.getNinePatchChunk(), new Rect(), null);
                    }
                } else {
                    BufferedInputStream bis = new BufferedInputStream(is);
                    Bitmap bmp = null;
                    TypedValue value = new TypedValue();
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 is only a preference to the decoder. Where it is honored, it uses 2
                    // bytes per pixel, so a 48x48 icon takes 4608 bytes instead of 9216.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    // A sample size of 1 decodes at full resolution, with no subsampling.
                    opts.inSampleSize = 1;
                    opts.inJustDecodeBounds = false;
                    Rect padding = null;
                    // The empty TypedValue has density 0, which decodeResourceStream treats as a
                    // 160 dpi source and scales to the resources' screen density. For example, a
                    // 48 px image becomes 144 px on a 480 dpi screen.
                    bmp = BitmapFactory.decodeResourceStream(app.getResources(), value, bis, padding, opts);
                    if (bmp != null) {
                        if (name.endsWith(".9.png")) {
                            if (NinePatch.isNinePatchChunk(bmp.getNinePatchChunk())) {
                                result = new NinePatchDrawable(bmp, bmp.getNinePatchChunk(), new Rect(), null);
                            }
                        } else {
                            result = new BitmapDrawable(bmp);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // A missing asset makes open throw FileNotFoundException, which is caught here, so the
            // method returns null.
            ex.printStackTrace();
        } finally {
            // Closing here releases the asset stream on success and on every failure path; a
            // failed close is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
