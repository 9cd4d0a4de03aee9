/*
 * Scales the three colour channels through one lookup table and leaves alpha as it is.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Each channel c becomes c * 2^exposure.
 */
public class ExposureFilter extends ImageFilter {
    private float exposure;

    public ExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        // Exposure 1 doubles each value, so 150 becomes 300 and is clamped to 255. Exposure 0
        // makes no change, and -1 halves.
        int[] table = linear((float) Math.pow(2, this.exposure), 0);
        return map(src, table, table, table);
    }
}
