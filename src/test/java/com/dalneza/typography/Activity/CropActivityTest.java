package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * The chosen ratio's label is the disabled one, and Done opens HomeActivity with the cache file
     * "cropped" holding a crop of that ratio.
     */
    @Test
    public void doneOpensHomeWithCropOfChosenRatio() throws Exception {
        int[][] ratios = {{R.id.tv_crop_1x1, 1, 1}, {R.id.tv_crop_16x9, 16, 9}};
        for (int[] ratio : ratios) {
            CropActivity activity = open(photo(320, 240));
            View label = activity.findViewById(ratio[0]);
            label.performClick();
            assertFalse(label.isEnabled());
            assertTrue(activity.findViewById(R.id.tv_crop_free).isEnabled());
            activity.findViewById(R.id.fl_done).performClick();
            Fixtures.idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "cropped")), next.getData());
            Bitmap crop = BitmapFactory.decodeFile(next.getData().getPath());
            assertEquals(ratio[1] * crop.getHeight(), ratio[2] * crop.getWidth());
        }
    }

    /**
     * Turns and flips move the red left half of a 200x100 image as named; Back opens StartActivity.
     */
    @Test
    public void turnsAndFlipsMovePixels() throws Exception {
        CropActivity activity = open(photo(200, 100));
        assertHalves(click(activity, R.id.vi_rotate_right), 100, 200, true);
        assertHalves(click(activity, R.id.vi_flip_portrait), 100, 200, false);
        assertHalves(click(activity, R.id.vi_rotate_left), 200, 100, false);
        assertHalves(click(activity, R.id.vi_flip_lanscape), 200, 100, true);

        activity.findViewById(R.id.fl_home).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A photo whose EXIF orientation is 90 shows turned upright.
     */
    @Test
    public void exifTurnedPhotoShowsUpright() throws Exception {
        File photo = photo(200, 100);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        CropActivity activity = open(photo);
        assertHalves(((CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap(), 100, 200, true);
    }

    private static File photo(int width, int height) throws Exception {
        return Fixtures.writeJpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"), width, height);
    }

    private static CropActivity open(File photo) {
        return Fixtures.open(CropActivity.class, new Intent().putExtra("image", photo.getPath()));
    }

    private static Bitmap click(CropActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ((CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap();
    }

    /**
     * The image is width x height, red in its first half (left or top) and blue in the other, or the reverse.
     */
    private static void assertHalves(Bitmap image, int width, int height, boolean redFirst) {
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        int first = image.getPixel(width / 10, height / 10), last = image.getPixel(width * 9 / 10, height * 9 / 10);
        int red = redFirst ? first : last, blue = redFirst ? last : first;
        assertTrue(Color.red(red) - Color.blue(red) > 150 && Color.blue(blue) - Color.red(blue) > 150);
    }
}
