// Stand-in for the SimpleCropView library, which no registry here serves.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.CropResultCallback;
import unnamed.SaveResultCallback;

/**
 * An ImageView holding a bitmap and a centred crop frame of the chosen ratio (not drawn).
 */
public class CropImageView extends ImageView {

    /**
     * Frame ratios as width : height; FREE takes the whole image.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int width, height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * ROTATE_90D turns right, ROTATE_270D turns left.
     */
    public enum RotateDegrees {
        ROTATE_90D, ROTATE_270D
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect frame = new Rect();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
        this.updateFrame();
    }

    public Bitmap getImageBitmap() {
        return this.bitmap;
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        this.updateFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (this.bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : 270);
            this.setImageBitmap(Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * Crops and saves on the main thread once the caller's turn is over; the callbacks run there.
     */
    public void startCrop(final Uri saveUri, final CropResultCallback cropCallback, final SaveResultCallback saveCallback) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                CropImageView.this.crop(saveUri, cropCallback, saveCallback);
            }
        });
    }

    /**
     * The frame becomes the largest centred rectangle of the mode's ratio inside the image.
     */
    private void updateFrame() {
        if (this.bitmap == null) {
            return;
        }
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        if (this.cropMode != CropMode.FREE) {
            if (width * this.cropMode.height > height * this.cropMode.width) {
                width = height * this.cropMode.width / this.cropMode.height;
            } else {
                height = width * this.cropMode.height / this.cropMode.width;
            }
        }
        int left = (this.bitmap.getWidth() - width) / 2;
        int top = (this.bitmap.getHeight() - height) / 2;
        this.frame.set(left, top, left + width, top + height);
    }

    private void crop(Uri saveUri, CropResultCallback cropCallback, SaveResultCallback saveCallback) {
        Bitmap cropped;
        try {
            cropped = Bitmap.createBitmap(this.bitmap, this.frame.left, this.frame.top, this.frame.width(), this.frame.height());
        } catch (RuntimeException e) {
            cropCallback.onError();
            return;
        }
        cropCallback.onCropped(cropped);
        try (OutputStream out = this.getContext().getContentResolver().openOutputStream(saveUri)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            saveCallback.onError();
            return;
        }
        saveCallback.onSaved(saveUri);
    }
}
