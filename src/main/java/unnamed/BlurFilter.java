/*
 * Blurs with two one-dimensional passes through the same averaging routine: first along rows, then
 * along the columns of the row result. Together the passes give a square box average.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A box blur of radius round(size * 10), horizontal then vertical (edges clamped).
 */
public class BlurFilter extends ImageFilter {
    private float blurSize;

    public BlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        // A size of 0.3 gives r = 3, a 7-pixel window. Any size that rounds to 0 or below returns
        // the input unchanged.
        int r = Math.round(this.blurSize * 10), w = src.getWidth(), h = src.getHeight();
        if (r <= 0) {
            return src;
        }
        int[] rows = blur(getPixels(src), h, w, w, 1, r);
        return setPixels(src, blur(rows, w, h, 1, w, r));
    }

    /**
     * Averages each pixel with the r pixels on either side along its line.
     */
    private static int[] blur(int[] p, int lines, int length, int lineStep, int step, int r) {
        int[] out = new int[p.length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int c = 0;
                // Each of the four 8-bit channels, alpha included, is averaged separately.
                for (int b = 0; b < 32; b += 8) {
                    int sum = 0;
                    for (int j = i - r; j <= i + r; j++) {
                        sum += p[l * lineStep + Math.max(0, Math.min(length - 1, j)) * step] >>> b & 255;
                    }
                    // Adding r, which is half the window rounded down, rounds the average to the
                    // nearest value.
                    c |= (sum + r) / (2 * r + 1) << b;
                }
                out[l * lineStep + i * step] = c;
            }
        }
        return out;
    }
}
