/*
 * loadCurveFile overwrites the lookup tables for as many curves as the file holds, up to four.
 * apply then folds the all-channel table into each colour table, so every pixel needs just one
 * lookup per channel.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tone curves read from a Photoshop .acv file: each channel goes through its own curve, then the all-channel one.
 */
public class ToneCurveFilter extends ImageFilter {
    /** all, red, green, blue: 256-entry lookup tables. */
    private final int[][] curves = {linear(1, 0), linear(1, 0), linear(1, 0), linear(1, 0)};

    /**
     * Reads big-endian 16-bit numbers: version, curve count, then per curve its point count and
     * (output, input) pairs; points are joined by straight segments.
     */
    public void loadCurveFile(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        // The version number is read and discarded.
        in.readShort();
        int count = Math.min(in.readShort(), 4);
        for (int c = 0; c < count; c++) {
            int n = in.readShort();
            int[] xs = new int[n], ys = new int[n];
            for (int i = 0; i < n; i++) {
                ys[i] = in.readShort();
                xs[i] = in.readShort();
            }
            for (int x = 0, k = 0; x < 256; x++) {
                while (k < n - 2 && x >= xs[k + 1]) {
                    k++;
                }
                // f is clamped to 0..1, so inputs before the first point or past the last keep the
                // end values. With the points (0,0), (128,200) and (255,255), input 64 gives 100
                // and input 200 gives about 231.
                float f = Math.max(0, Math.min(1, (x - xs[k]) / (float) (xs[k + 1] - xs[k])));
                this.curves[c][x] = clamp(ys[k] + f * (ys[k + 1] - ys[k]));
            }
        }
    }

    @Override
    public Bitmap apply(Bitmap src) {
        int[][] tables = new int[3][256];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                // The channel's own curve is applied first, and its result indexes the 256-entry
                // all-channel table.
                tables[c][i] = this.curves[0][this.curves[c + 1][i]];
            }
        }
        return map(src, tables[0], tables[1], tables[2]);
    }
}
