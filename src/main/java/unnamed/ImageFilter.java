/*
 * Subclasses read pixels as packed ARGB ints, transform them and write them into a copy. linear
 * and map let a per-channel filter be a single 256-entry table.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Base of the image filters, which compute on the bitmap's pixels.
 */
public abstract class ImageFilter {

    /**
     * Returns the filtered image; the given bitmap is left as it is.
     */
    public abstract Bitmap apply(Bitmap src);

    protected static int[] getPixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    protected static Bitmap setPixels(Bitmap src, int[] pixels) {
        // Always makes a mutable ARGB_8888 copy, so the input bitmap is untouched and the output
        // format is fixed.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return out;
    }

    protected static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * A lookup table mapping each channel value v to v * scale + offset.
     */
    protected static int[] linear(float scale, float offset) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // With scale 2 and offset 0, entry 100 becomes 200, and entry 200 becomes 400, clamped
            // to 255.
            table[i] = clamp(i * scale + offset);
        }
        return table;
    }

    /**
     * Maps red, green and blue of each pixel through their lookup tables; alpha is kept.
     */
    protected static Bitmap map(Bitmap src, int[] red, int[] green, int[] blue) {
        int[] pixels = getPixels(src);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is shifted down and masked to 0..255 to index its table, and alpha is
            // masked back in unchanged.
            pixels[i] = (c & 0xff000000) | red[c >> 16 & 255] << 16 | green[c >> 8 & 255] << 8 | blue[c & 255];
        }
        return setPixels(src, pixels);
    }
}
