// Stand-in for the SimpleCropView library, which no registry here serves.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.CropResultCallback;
import unnamed.SaveResultCallback;

/**
 * An ImageView holding a bitmap and a crop frame of the chosen ratio, drawn over the image with the rest dimmed.
 * A drag from inside the frame moves it; a drag from near a corner resizes it, the opposite corner staying put.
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

    /**
     * What a drag does: nothing, move the frame, or move corner 0 to 3 (bit 1: a right corner, bit 2: a bottom one).
     */
    private static final int NO_DRAG = -1, MOVE = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The frame in the bitmap's pixels, and as it was when the drag started.
     */
    private final Rect frame = new Rect(), downFrame = new Rect();
    private final Paint dimPaint = new Paint(), framePaint = new Paint();
    /**
     * In the view's pixels: how near a corner a drag must start to resize, and the frame's smallest side.
     */
    private final float touchRadius, minFrameSize;
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int drag = NO_DRAG;
    private float downX, downY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.touchRadius = 24 * density;
        this.minFrameSize = 48 * density;
        this.dimPaint.setColor(0xAA000000);
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2 * density);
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
        // The crop and save run on the main thread here, whereas the library crops and saves on a
        // background thread and posts its callbacks to the main thread.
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
        this.invalidate();
    }

    /**
     * Maps the bitmap's pixels to the view, as ImageView draws them.
     */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        matrix.setScale(this.getDrawable().getIntrinsicWidth() / (float) this.bitmap.getWidth(),
                this.getDrawable().getIntrinsicHeight() / (float) this.bitmap.getHeight());
        matrix.postConcat(this.getImageMatrix());
        matrix.postTranslate(this.getPaddingLeft(), this.getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        Matrix matrix = this.bitmapToView();
        RectF image = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        RectF frame = new RectF(this.frame);
        matrix.mapRect(image);
        matrix.mapRect(frame);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, this.dimPaint);
        canvas.drawRect(frame, this.framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix toView = this.bitmapToView();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.drag = this.dragAt(event.getX(), event.getY(), toView, point);
            this.downFrame.set(this.frame);
            this.downX = point[0];
            this.downY = point[1];
        }
        if (this.drag == NO_DRAG) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (this.drag == MOVE) {
                this.frame.offsetTo(clamp(Math.round(this.downFrame.left + point[0] - this.downX), 0, this.bitmap.getWidth() - this.frame.width()),
                        clamp(Math.round(this.downFrame.top + point[1] - this.downY), 0, this.bitmap.getHeight() - this.frame.height()));
            } else {
                this.resizeFrame(point[0] - this.downX, point[1] - this.downY, toBitmap.mapRadius(this.minFrameSize));
            }
            this.invalidate();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.drag = NO_DRAG;
        }
        return true;
    }

    /**
     * The corner nearest the touch within touchRadius, else MOVE inside the frame, else NO_DRAG.
     */
    private int dragAt(float x, float y, Matrix toView, float[] point) {
        float[] corners = {this.frame.left, this.frame.top, this.frame.right, this.frame.top,
                this.frame.left, this.frame.bottom, this.frame.right, this.frame.bottom};
        toView.mapPoints(corners);
        int drag = this.frame.contains((int) point[0], (int) point[1]) ? MOVE : NO_DRAG;
        float nearest = this.touchRadius;
        for (int i = 0; i < 4; i++) {
            float distance = (float) Math.hypot(corners[2 * i] - x, corners[2 * i + 1] - y);
            if (distance <= nearest) {
                nearest = distance;
                drag = i;
            }
        }
        return drag;
    }

    /**
     * Moves the dragged corner by (dx, dy) from where it started, keeping the mode's ratio, the minimum size and
     * the frame inside the image; with a ratio, the larger of the two sizes that the drag asks for is taken.
     */
    private void resizeFrame(float dx, float dy, float minSize) {
        boolean right = (this.drag & 1) != 0, bottom = (this.drag & 2) != 0;
        float anchorX = right ? this.downFrame.left : this.downFrame.right;
        float anchorY = bottom ? this.downFrame.top : this.downFrame.bottom;
        float width = this.downFrame.width() + (right ? dx : -dx);
        float height = this.downFrame.height() + (bottom ? dy : -dy);
        float maxWidth = right ? this.bitmap.getWidth() - anchorX : anchorX;
        float maxHeight = bottom ? this.bitmap.getHeight() - anchorY : anchorY;
        if (this.cropMode == CropMode.FREE) {
            width = Math.min(Math.max(width, minSize), maxWidth);
            height = Math.min(Math.max(height, minSize), maxHeight);
        } else {
            float ratio = this.cropMode.width / (float) this.cropMode.height;
            width = Math.min(Math.max(Math.max(width, height * ratio), minSize * Math.max(1, ratio)), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        float left = right ? anchorX : anchorX - width;
        float top = bottom ? anchorY : anchorY - height;
        this.frame.set(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private void crop(Uri saveUri, CropResultCallback cropCallback, SaveResultCallback saveCallback) {
        Bitmap cropped;
        try {
            cropped = Bitmap.createBitmap(this.bitmap, this.frame.left, this.frame.top, this.frame.width(), this.frame.height());
        } catch (RuntimeException e) {
            // Nothing to crop: only the crop callback hears of it, and no save follows.
            cropCallback.onError();
            return;
        }
        cropCallback.onCropped(cropped);
        try (OutputStream out = this.getContext().getContentResolver().openOutputStream(saveUri)) {
            // Always JPEG at quality 95, whereas the library uses the format and quality set with
            // setCompressFormat and setCompressQuality.
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            saveCallback.onError();
            return;
        }
        saveCallback.onSaved(saveUri);
    }
}
