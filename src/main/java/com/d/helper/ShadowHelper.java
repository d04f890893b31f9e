package com.d.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Makes the drag shadow shown under the cell an icon is dragged over: an alpha-only silhouette of
 * the icon, then turned into a soft glow. One instance serves the whole app.
 */
public class ShadowHelper {

    private static ShadowHelper instance;

    private final Paint mOutlinePaint;
    private final Paint mGlowPaint;
    private final Paint mFillPaint;

    private ShadowHelper(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutlinePaint.setMaskFilter(new BlurMaskFilter(3 * density, BlurMaskFilter.Blur.OUTER));

        mGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGlowPaint.setColor(Color.BLACK);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(Color.argb(90, 0, 0, 0));
    }

    public static synchronized ShadowHelper getInstance(Context context) {
        if (instance == null)
            instance = new ShadowHelper(context);
        return instance;
    }

    /**
     * Returns a new mutable ALPHA_8 bitmap of the icon's size holding its silhouette, or null when
     * there is no usable icon.
     */
    public Bitmap createMediumDropShadow(Bitmap icon) {
        if (icon == null || icon.isRecycled())
            return null;

        Bitmap shadow = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(shadow);
        canvas.drawBitmap(icon, 0, 0, null);
        return shadow;
    }

    /**
     * Replaces the silhouette in srcDst, in place, with a blurred ring around its edge over a faint
     * copy of the shape. srcDstCanvas must draw into srcDst.
     */
    public void applyExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas) {
        if (srcDst == null || srcDst.isRecycled())
            return;

        int[] offset = new int[2];
        Bitmap outline = srcDst.extractAlpha(mOutlinePaint, offset);
        Bitmap shape = srcDst.extractAlpha();

        srcDstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (outline != null) {
            srcDstCanvas.drawBitmap(outline, offset[0], offset[1], mGlowPaint);
            outline.recycle();
        }
        if (shape != null) {
            srcDstCanvas.drawBitmap(shape, 0, 0, mFillPaint);
            shape.recycle();
        }
    }

    /** Frees a shadow bitmap; null or already recycled bitmaps are ignored. */
    public void recycleShadowBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
