/*
 * Works on a copy of the pixel array, so computed results never feed into later pixels, and writes
 * the new array back through the ImageFilter helpers.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A 3x3 sharpen: the centre weighs 1 + 4s, its four neighbours -s (edges clamped). Below 0 it softens,
 * down to the mean of the five pixels at -2.
 */
public class SharpenFilter extends ImageFilter {
    private float sharpness;

    public SharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        // Negative values are scaled by 1/8. At -2, s is -0.25, so the centre weighs 0 and each
        // neighbour 0.25, which gives the mean of the four neighbours; at -1.6 all five pixels
        // weigh 0.2.
        float s = this.sharpness < 0 ? this.sharpness / 8 : this.sharpness;
        int[] p = getPixels(src), out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int up = Math.max(y - 1, 0) * w + x, down = Math.min(y + 1, h - 1) * w + x;
                int left = y * w + Math.max(x - 1, 0), right = y * w + Math.min(x + 1, w - 1);
                // Alpha is copied from the centre pixel, and b steps through the blue, green and
                // red bytes.
                int c = p[i] & 0xff000000;
                for (int b = 0; b < 24; b += 8) {
                    // The weights sum to 1, so a flat area of value v stays v: (1+4s)v - s*4v.
                    int sum = (p[up] >> b & 255) + (p[down] >> b & 255) + (p[left] >> b & 255) + (p[right] >> b & 255);
                    c |= clamp((1 + 4 * s) * (p[i] >> b & 255) - s * sum) << b;
                }
                out[i] = c;
            }
        }
        return setPixels(src, out);
    }
}
