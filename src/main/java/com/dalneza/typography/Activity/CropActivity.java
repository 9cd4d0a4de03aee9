/*
 * Lets the user crop an image picked earlier and hands the result on. onCreate decodes the file
 * named by the "image" extra, downsampled and turned upright from its EXIF orientation, into a
 * CropImageView that starts in free mode. The label row switches between free and fixed aspect
 * ratios, and the rotate and flip buttons replace the shown bitmap. Done locks every control,
 * shows a blocking progress dialog and starts the crop into a cache file. The nested listeners
 * then either unlock the screen on failure or, on save, open HomeActivity with the saved URI,
 * while home and back return to StartActivity.
 */
package com.dalneza.typography.Activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneza.typography.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BaseActivity;
import unnamed.CropResultCallback;
import unnamed.ErrorCallback;
import unnamed.SaveResultCallback;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    private TextView freeLabel, ratio1x1Label, ratio3x4Label, ratio4x3Label, ratio16x9Label, ratio9x16Label;
    private FrameLayout homeButton, doneButton;

    private CropImageView cropView;

    /**
     * Longest side, in pixels, that decodeBitmap aims for when it picks a power-of-two sample
     * size.
     */
    final int maxSize = 1024;
    private ContentResolver resolver;
    private ProgressDialog progressDialog;
    private final ErrorCallback errorCallback = new CropErrorListener();
    /**
     * A failed crop stage unlocks the screen; the cropped bitmap itself is not used.
     */
    private final CropResultCallback loadCallback = new CropStageListener();
    /**
     * Its onSaved finishes this screen and opens HomeActivity with the saved image; its onError
     * unlocks the controls.
     */
    private final SaveResultCallback resultCallback = new CropResultListener();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        resolver = getContentResolver();
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        cropView.setCropMode(CropImageView.CropMode.FREE);
        initViews();
        loadImage();
    }

    /**
     * Looks up the label and button views and sends all their clicks to onClick; the rotate and
     * flip views are not registered here.
     */
    public void initViews() {
        freeLabel = (TextView) findViewById(R.id.tv_crop_free);
        ratio1x1Label = (TextView) findViewById(R.id.tv_crop_1x1); //square
        ratio3x4Label = (TextView) findViewById(R.id.tv_crop_3x4);
        ratio4x3Label = (TextView) findViewById(R.id.tv_crop_4x3);
        ratio16x9Label = (TextView) findViewById(R.id.tv_crop_16x9);
        ratio9x16Label = (TextView) findViewById(R.id.tv_crop_9x16);

        homeButton = (FrameLayout) findViewById(R.id.fl_home);
        doneButton = (FrameLayout) findViewById(R.id.fl_done);

        freeLabel.setOnClickListener(this);
        ratio1x1Label.setOnClickListener(this);
        ratio3x4Label.setOnClickListener(this);
        ratio4x3Label.setOnClickListener(this);
        ratio16x9Label.setOnClickListener(this);
        ratio9x16Label.setOnClickListener(this);

        homeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // A disabled label marks the active crop mode; free starts active because onCreate set
        // CropMode.FREE.
        freeLabel.setEnabled(false);
    }

    public void onClickRotateFlip(View v) {
        int id = v.getId();
        switch (id) {
            // Left rotation is a 270-degree clockwise turn, the same as a quarter turn
            // counterclockwise.
            case R.id.vi_rotate_left:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                break;
            case R.id.vi_rotate_right:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.vi_flip_portrait:
                flipVertical();
                break;
            case R.id.vi_flip_lanscape:
                flipHorizontal();
                break;
            default:
                break;
        }
    }

    /**
     * Locks every control while a crop is saving, so a second save or a mode change can't start
     * mid-crop. The crop and save callbacks unlock them.
     */
    private void setClickables(boolean b) {
        freeLabel.setClickable(b);
        ratio1x1Label.setClickable(b);
        ratio3x4Label.setClickable(b);
        ratio4x3Label.setClickable(b);
        ratio16x9Label.setClickable(b);
        ratio9x16Label.setClickable(b);
        findViewById(R.id.vi_rotate_left).setClickable(b);
        findViewById(R.id.vi_rotate_right).setClickable(b);
        findViewById(R.id.vi_flip_portrait).setClickable(b);
        findViewById(R.id.vi_flip_lanscape).setClickable(b);
        homeButton.setClickable(b);
        doneButton.setClickable(b);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fl_home:
                onBackPressed();
                break;
            case R.id.fl_done:
                cropAndSave();
                findViewById(R.id.layout_crop).setClickable(true);
                cropView.setClickable(true);
                cropView.setFocusableInTouchMode(true);
                break;
            case R.id.tv_crop_free:
                // Each mode case re-enables all labels first and then disables only the one
                // picked, so exactly one label is disabled at a time.
                enableRatioLabels();
                freeLabel.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.tv_crop_1x1:
                enableRatioLabels();
                ratio1x1Label.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.tv_crop_3x4:
                enableRatioLabels();
                ratio3x4Label.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.tv_crop_4x3:
                enableRatioLabels();
                ratio4x3Label.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.tv_crop_16x9:
                enableRatioLabels();
                ratio16x9Label.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.tv_crop_9x16:
                enableRatioLabels();
                ratio9x16Label.setEnabled(false);
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every ratio label to enabled; each caller then disables the label that matches the
     * new mode.
     */
    public void enableRatioLabels() {
        freeLabel.setEnabled(true);
        ratio1x1Label.setEnabled(true);
        ratio3x4Label.setEnabled(true);
        ratio4x3Label.setEnabled(true);
        ratio16x9Label.setEnabled(true);
        ratio9x16Label.setEnabled(true);
    }

    public void loadImage() {
        // A null path leaves the crop view empty; an IOException from reading EXIF is only logged,
        // and the image is then not shown.
        String path = getIntent().getExtras().getString("image");
        Log.d("path", "cropA: " + path);
        if (path != null) {
            try {
                Bitmap bitmap = decodeBitmap(path);
                // Decoding must come first, since fixOrientation rotates pixels already in memory
                // and recycles the decoded bitmap whenever it rotates.
                bitmap = fixOrientation(bitmap, path);
                cropView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the current bitmap top to bottom into a new bitmap through a scaling matrix and
     * shows the copy; with no image loaded it does nothing.
     */
    public void flipVertical() {
        Bitmap bitmap = cropView.getImageBitmap();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(1f, -1f);
            matrix.postTranslate(bitmap.getWidth(), 0);
            cropView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * Same as flipVertical but scaling x by -1, mirroring left to right.
     */
    public void flipHorizontal() {
        Bitmap bitmap = cropView.getImageBitmap();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(-1f, 1f);
            matrix.postTranslate(bitmap.getWidth(), 0);
            cropView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * Builds a file URI so the path can be opened through the ContentResolver.
     */
    private Uri toUri(String imPath) {
        return Uri.fromFile(new File(imPath));
    }

    // Decodes the image downsampled so that neither side exceeds maxSize
    private Bitmap decodeBitmap(String imPath) {
        Uri uri = toUri(imPath);
        Bitmap bitmap = null;
        if (uri != null) {
            InputStream stream = null;
            try {
                stream = resolver.openInputStream(uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the dimensions into opts without allocating pixels;
                // the stream is then closed and reopened because this pass consumed it.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, opts);
                stream.close();
                // Sample size 1 decodes at full size when both sides are within maxSize.
                int sampleSize = 1;
                if (opts.outHeight > maxSize || opts.outWidth > maxSize) {
                    // Takes 2 to the power of the rounded log base 0.5 of maxSize over the longest
                    // side. Example: a 4000 px side gives 1024/4000 = 0.256, log base 0.5 of that
                    // is about 1.97, rounded to 2, so sampleSize is 4 and the decoded side is 1000
                    // px; a 3000 px side gives about 1.55, also 2, so 750 px.
                    sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(maxSize / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5d)));
                }

                // A fresh Options object leaves inJustDecodeBounds false, so this second pass
                // decodes the pixels.
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;

                stream = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream, null, opts);
                stream.close();
            } catch (FileNotFoundException e) {
                bitmap = null;
                Log.e("dat", "file " + imPath + " not found");
            } catch (IOException e) {
                bitmap = null;
                Log.e("dat", "file " + imPath + " not found");
            }

        } else {
            Toast.makeText(this, "Image has been deleted!", Toast.LENGTH_SHORT).show();
            finish();
        }
        return bitmap;
    }

    private static Bitmap fixOrientation(Bitmap bmp, String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        // A missing orientation tag reads as normal; any value other than the three plain
        // rotations, mirrored ones included, leaves the bitmap as decoded.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp = rotateBitmap(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp = rotateBitmap(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp = rotateBitmap(bmp, 270);
                break;
        }
        return bmp;
    }

    private static Bitmap rotateBitmap(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        src.recycle();
        return bmp;
    }

    /**
     * Controls stay locked until loadCallback reports an error, or resultCallback an error or a save.
     */
    public void cropAndSave() {
        setClickables(false);
        showProgress();
        // The crop is written to the file from getCroppedUri; loadCallback hears the crop stage
        // and resultCallback the save.
        cropView.startCrop(getCroppedUri(), loadCallback, resultCallback);
    }

    public Uri getCroppedUri() {
        // Always the same file name in the app cache directory, so each save replaces the previous
        // crop.
        return Uri.fromFile(new File(getCacheDir(), "cropped"));
    }

    public void showProgress() {
        // Not cancelable, so the dialog stays up until a crop or save callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing...");
        progressDialog.show();
    }

    /**
     * Requires showProgress to have run, since progressDialog is only assigned there.
     */
    public void hideProgress() {
        progressDialog.dismiss();
    }

    class CropStageListener implements CropResultCallback {

        @Override
        public void onError() {
            CropActivity.this.hideProgress();
            CropActivity.this.setClickables(true);
        }

        @Override
        public void onCropped(Bitmap bitmap) {

        }
    }

    class CropErrorListener implements ErrorCallback {

        @Override
        public void onError() {
            CropActivity.this.hideProgress();
            CropActivity.this.setClickables(true);
        }

    }

    class CropResultListener implements SaveResultCallback {

        @Override
        public void onError() {
            // Unlocks the screen so the user can change the crop and try again.
            CropActivity.this.hideProgress();
            CropActivity.this.setClickables(true);
        }

        @Override
        public void onSaved(Uri uri) {
            // Finishes this screen and opens HomeActivity with the saved file's URI as intent
            // data, then dismisses the dialog and unlocks the controls.
            CropActivity.this.finish();
            Intent intent = new Intent(CropActivity.this, HomeActivity.class);
            intent.setData(uri);
            CropActivity.this.startActivity(intent);
            CropActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            CropActivity.this.hideProgress();
            CropActivity.this.setClickables(true);
        }

    }

    @Override
    public void onBackPressed() {
        // Back and the home button both return to StartActivity with a cancelled result and the
        // reverse slide animation.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        super.onBackPressed();
    }
}
