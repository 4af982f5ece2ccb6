/*
 * Fresco postprocessor that redraws each decoded image in grayscale by painting the source bitmap
 * onto the destination through a zero-saturation color matrix.
 */
package edu.evbetra.parents.view.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class GrayscalePostprocessor extends BasePostprocessor {


    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        super.process(destBitmap, sourceBitmap);

        Canvas c = new Canvas(destBitmap);
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 maps each pixel to its luminance, which removes all color.
        cm.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(sourceBitmap, 0, 0, paint);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Because the key is fixed, every instance shares the cached gray results for the same
        // image.
        return new SimpleCacheKey("gray");
    }
}
