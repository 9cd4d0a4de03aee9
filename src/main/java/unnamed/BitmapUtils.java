/*
 * Decodes in two passes. The first reads only the bounds to choose a power-of-two sample size, the
 * second decodes with it, and a final resize brings the width to the exact target.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down to fit a size.
 */
public class BitmapUtils {

    /**
     * Decodes the bytes scaled down, keeping the ratio, to fit maxWidth x maxHeight; null if they are no image.
     */
    public static Bitmap decodeScaled(byte[] data, int maxHeight, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Takes the tighter of the two ratios, capped at 1 so images are never enlarged. For
        // example, 4000x3000 into 1080x1920 gives min(0.27, 0.64) = 0.27.
        float scale = Math.min(1, Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight));
        options.inSampleSize = 1;
        // Finds the largest power of two not above 1/scale, so the decode is not smaller than the
        // target. Here 1/0.27 = 3.7, truncated to 3, gives sample size 2 and a 2000x1500 decode.
        while (options.inSampleSize * 2 <= (int) (1 / scale)) {
            options.inSampleSize *= 2;
        }
        int width = Math.round(options.outWidth * scale), height = Math.round(options.outHeight * scale);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The 2000-wide decode is wider than the 1080 target, so it is resized to 1080x810.
        if (bitmap != null && bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Decodes the image at the Uri scaled down to fit; null when it can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxHeight, int maxWidth) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The whole stream is read into memory because decodeScaled reads the data twice.
            return decodeScaled(in.readAllBytes(), maxHeight, maxWidth);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
