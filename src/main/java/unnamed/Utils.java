/*
 * Stateless static helpers used across the screens. Asset paths are built from fixed prefixes
 * (fonts/ and stickers/<folder>/). Picked content is copied into the cache directory, which
 * clearTempDir later empties of plain files. Several helpers print and swallow IOException,
 * returning an empty list or null instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers shared by the screens: units, keyboard, fonts, image bounds, stickers and the temp folder.
 */
public class Utils {

    public static int pxToDp(Context context, float px) {
        // Divides by the density and rounds: 96 px at density 2 is 48.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static void showKeyboard(EditText editText, Context context) {
        // Requesting focus first gives the input method a focused view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Typeface getTypeface(Context context, String fontName) {
        // fontName must be the asset's full file name under fonts/.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Returns {left, top, width, height} of the image as it is drawn inside the view; the whole view
     * when it holds no image.
     */
    public static int[] getImageBounds(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return new int[]{0, 0, imageView.getWidth(), imageView.getHeight()};
        }
        float[] values = new float[9];
        // Only scale and translation are read, so any rotation or skew in the matrix is ignored.
        // Example: a 200x100 drawable at scale 2, shifted 50 px down, gives {0, 50, 400, 200}.
        imageView.getImageMatrix().getValues(values);
        int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        return new int[]{Math.round(values[Matrix.MTRANS_X]), Math.round(values[Matrix.MTRANS_Y]), width, height};
    }

    /**
     * The image file names in assets/stickers/&lt;folder&gt;, sorted.
     */
    public static ArrayList<String> getStickerNames(Context context, String folder) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // If listing fails, the list stays empty.
            names.addAll(Arrays.asList(context.getAssets().list("stickers/" + folder)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // sort(null) uses the natural String order, so names sort case-sensitively.
        names.sort(null);
        return names;
    }

    public static Bitmap loadStickerBitmap(Context context, String folder, String name) {
        try (InputStream in = context.getAssets().open("stickers/" + folder + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on failure; StickerAdapter then sets a null bitmap, which leaves the
            // cell empty.
            return null;
        }
    }

    /**
     * The file path of a file: Uri; a content: Uri is copied into the temp folder and that copy's
     * path is returned.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every call writes the same file name, so a later pick replaces the earlier copy.
        File copy = new File(getTempDir(context), "picked");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on any I/O failure; a partly written copy is left for clearTempDir.
            return null;
        }
    }

    /**
     * The app's cache dir, where the crop is saved.
     */
    public static File getTempDir(Context context) {
        return context.getCacheDir();
    }

    public static void clearTempDir(Context context) {
        // listFiles returns null when the directory can't be read, hence the check.
        File[] files = getTempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are deleted; subdirectories and their contents stay.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
