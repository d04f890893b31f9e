package com.d.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws desktop icon tiles over a soft drop shadow. One instance serves the whole app.
 */
public class IconEffects {

    private static IconEffects instance;

    private final Paint mBlurPaint;
    private final Paint mShadowPaint;
    private final int mShadowOffsetY;

    private IconEffects(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlurPaint.setMaskFilter(new BlurMaskFilter(2 * density, BlurMaskFilter.Blur.NORMAL));

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.argb(110, 0, 0, 0));

        mShadowOffsetY = Math.round(density);
    }

    public static synchronized IconEffects getInstance(Context context) {
        if (instance == null)
            instance = new IconEffects(context);
        return instance;
    }

    /**
     * Returns a new bitmap of the tile's size: the tile's blurred alpha, moved a little down, with
     * the tile drawn over it. The tile itself is left as it is.
     */
    public Bitmap recreateIcon(Bitmap tile) {
        Bitmap result = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // extractAlpha grows the shadow by the blur radius and reports where its origin lies.
        int[] offset = new int[2];
        Bitmap shadow = tile.extractAlpha(mBlurPaint, offset);
        if (shadow != null) {
            canvas.drawBitmap(shadow, offset[0], offset[1] + mShadowOffsetY, mShadowPaint);
            shadow.recycle();
        }

        canvas.drawBitmap(tile, 0, 0, null);
        return result;
    }
}
