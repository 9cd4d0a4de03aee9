/*
 * Stand-in for GPUImage's GPUImageView, which renders through OpenGL ES that Robolectric doesn't provide:
 * an ImageView showing the given bitmap at the given aspect ratio, which saves it as JPEG.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {
    private float ratio;
    private Bitmap image;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Keeps width / height at the ratio, as large as the given space allows.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.requestLayout();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        this.setImageBitmap(image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height * this.ratio) {
            width = Math.round(height * this.ratio);
        } else {
            height = Math.round(width / this.ratio);
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * Writes the shown image as JPEG to Pictures/folder/fileName, then tells the listener on the main thread.
     */
    public void saveToPictures(String folder, String fileName, final OnPictureSavedListener listener) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        final File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves the bitmap as given, with no filter, unlike the library, which captures the
            // rendered frame.
            this.image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A file Uri, whereas the library has the media scanner index the file and reports
                // the Uri the scanner returns.
                listener.onPictureSaved(Uri.fromFile(file));
            }
        });
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
