/*
 * Maps all three colour channels through one lookup table.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Each channel c (0..1) becomes (c - 0.5) * contrast + 0.5.
 */
public class ContrastFilter extends ImageFilter {
    private float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        // The offset 127.5*(1-contrast) turns v*contrast into (v-127.5)*contrast+127.5. At
        // contrast 2, 200 becomes 272.5, which is clamped to 255.
        int[] table = linear(this.contrast, 127.5f * (1 - this.contrast));
        return map(src, table, table, table);
    }
}
