package com.quavidor.musicstore.util;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Helper for decoding large images at a reduced size.
 */
public class ImageLoadingUtils {

    /**
     * The calculation needs nothing from the context.
     */
    public ImageLoadingUtils(Context context) {
    }

    /**
     * Returns the largest power-of-two sample size that keeps the decoded image at least
     * reqWidth x reqHeight. The options must hold the bounds of the image (outWidth, outHeight).
     * For example, 4000x3000 with 612x459 requested gives 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
