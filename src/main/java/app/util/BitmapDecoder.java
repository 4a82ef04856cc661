/*
 * Decodes either at full size or in two passes: a bounds-only read to learn the image size, then a
 * decode sampled by that size.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// Decodes image files, optionally down-sampled by a power of two to about the requested size.
public class BitmapDecoder {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while one more halving still leaves both sides at least the requested size; e.g.
        // 4000x3000 with a 1000x1000 request stops at 2, since 4 would leave only 750 rows.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
