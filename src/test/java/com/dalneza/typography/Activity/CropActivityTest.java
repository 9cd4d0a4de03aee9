/*
 * Robolectric tests that drive the crop screen through real clicks and strokes on a natively
 * rendered CropImageView. Each test writes a JPEG fixture that is red in one half and blue in the
 * other, opens the activity with its path in the image extra, and acts on it. It then checks
 * either the image shown or the file that Done writes to the cache dir and hands to the home
 * screen.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * The chosen ratio's label is the disabled one, and Done opens HomeActivity with the cache file
     * "cropped" holding a crop of that ratio.
     */
    @Test
    public void doneOpensHomeWithCropOfChosenRatio() throws Exception {
        // Each row holds a label id and its width:height ratio; every round opens a fresh activity
        // so the ratios don't affect each other.
        int[][] ratios = {{R.id.tv_crop_1x1, 1, 1}, {R.id.tv_crop_16x9, 16, 9}};
        for (int[] ratio : ratios) {
            CropActivity activity = open(photo(320, 240));
            View label = activity.findViewById(ratio[0]);
            label.performClick();
            assertFalse(label.isEnabled());
            assertTrue(activity.findViewById(R.id.tv_crop_free).isEnabled());
            Bitmap crop = done(activity);
            // The check is cross-multiplied so no division rounds: 16:9 accepts 320x180 because
            // 16*180 and 9*320 are both 2880, and it demands an exact match.
            assertEquals(ratio[1] * crop.getHeight(), ratio[2] * crop.getWidth());
        }
    }

    /**
     * 1:1 draws a frame that Free doesn't. The square dragged to the right stops at the image's edge, so a third
     * of its top row is red; in Free, a corner dragged inwards keeps less than the whole picture.
     */
    @Test
    public void draggedFrameDecidesTheCrop() throws Exception {
        CropActivity activity = open(photo(320, 240));
        CropImageView view = activity.findViewById(R.id.cropImageView);
        Bitmap free = Fixtures.draw(view);
        activity.findViewById(R.id.tv_crop_1x1).performClick();
        // The rendering before choosing 1:1 must differ from the one after, which shows that the
        // square frame is drawn.
        assertFalse(free.sameAs(Fixtures.draw(view)));
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Drags from the centre 200 px to the right, pausing at 50 px.
        Fixtures.stroke(view, x, y, x + 50, y, x + 200, y);
        Bitmap crop = done(activity);
        assertEquals(crop.getWidth(), crop.getHeight());
        int red = 0;
        for (int i = 0; i < crop.getWidth(); i++) {
            red += Color.red(crop.getPixel(i, 0)) > 128 ? 1 : 0;
        }
        // On the 320x240 photo, the 240 px square pushed right spans columns 80 to 320. The red
        // half ends at 160, so 80 of 240 columns, a third, are red. The 3 px tolerance and the
        // >128 test absorb JPEG blur at the boundary.
        assertEquals(crop.getWidth() / 3f, red, 3);

        activity = open(photo(320, 240));
        view = activity.findViewById(R.id.cropImageView);
        float[] corner = imageCorner(view);
        // The stroke starts on the image's top-left corner, so in Free mode it pulls that corner
        // inward.
        Fixtures.stroke(view, corner[0], corner[1], corner[0] + 20, corner[1] + 10, corner[0] + 40, corner[1] + 30);
        crop = done(activity);
        assertTrue(crop.getWidth() + "x" + crop.getHeight(), crop.getWidth() < 300 && crop.getHeight() < 220);
    }

    /**
     * A corner dragged past the opposite one leaves a 16:9 frame of the smallest size (48dp on screen).
     */
    @Test
    public void cornerDragKeepsRatioAndMinimumSize() throws Exception {
        CropActivity activity = open(photo(320, 240));
        CropImageView view = activity.findViewById(R.id.cropImageView);
        activity.findViewById(R.id.tv_crop_16x9).performClick();
        float[] corner = imageCorner(view);
        // In 16:9, the 320x240 photo's frame is 320x180, leaving 30 image px above it.
        // mapRadius(1) is the view's scale and turns that gap into screen px, so the stroke starts
        // on the frame's corner.
        corner[1] += (240 - 180) / 2f * view.getImageMatrix().mapRadius(1);
        // The stroke ends at the view's far corner, past the frame's opposite corner.
        Fixtures.stroke(view, corner[0], corner[1], corner[0] + 100, corner[1] + 100, view.getWidth(), view.getHeight());
        Bitmap crop = done(activity);
        // The minimum is 48 on screen, so dividing by the scale gives the crop's height in image
        // px: at scale 2 that is 24 px high and about 43 px wide.
        assertEquals(48 / view.getImageMatrix().mapRadius(1), crop.getHeight(), 1);
        assertEquals(crop.getHeight() * 16 / 9f, crop.getWidth(), 1);
    }

    /**
     * A file that is no picture leaves nothing to crop: Done hides the dialog and unlocks the screen.
     */
    @Test
    public void failedCropUnlocksTheScreen() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        // Text bytes decode to no image, so the crop has no source.
        Files.write(text.toPath(), "not a picture".getBytes());
        CropActivity activity = open(text);
        activity.findViewById(R.id.fl_done).performClick();
        Fixtures.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.fl_done).isClickable());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Turns and flips move the red left half of a 200x100 image as named; Back opens StartActivity.
     */
    @Test
    public void turnsAndFlipsMovePixels() throws Exception {
        CropActivity activity = open(photo(200, 100));
        // Each step acts on the result of the one before, so order matters. Turning right moves
        // the red half to the top, a vertical flip moves it to the bottom, turning left from there
        // moves it to the right, and a horizontal flip brings it back to the left.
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
        // EXIF orientation 6 is the javadoc's 90: the stored 200x100 picture must show as 100x200
        // with red on top.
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

    /**
     * Done, then the crop that HomeActivity is opened with.
     */
    private static Bitmap done(CropActivity activity) {
        activity.findViewById(R.id.fl_done).performClick();
        Fixtures.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The crop is written to the cache dir, which is the directory Utils.getTempDir returns.
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "cropped")), next.getData());
        return BitmapFactory.decodeFile(next.getData().getPath());
    }

    /**
     * The image's top-left corner where the view shows it.
     */
    private static float[] imageCorner(CropImageView view) {
        float[] corner = {0, 0};
        view.getImageMatrix().mapPoints(corner);
        // The image matrix maps into the content area, so padding is added to get view
        // coordinates.
        return new float[] {corner[0] + view.getPaddingLeft(), corner[1] + view.getPaddingTop()};
    }

    private static Bitmap click(CropActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ((CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap();
    }

    /**
     * The image is width x height, red in its first half (left or top) and blue in the other, or the reverse.
     */
    private static void assertHalves(Bitmap image, int width, int height, boolean redFirst) {
        // Width and height are compared as one string so that a failure shows both.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        // Sampling at 10% and 90% on both axes lands in opposite halves whether the split is
        // vertical or horizontal, and stays clear of the blurred boundary.
        int first = image.getPixel(width / 10, height / 10), last = image.getPixel(width * 9 / 10, height * 9 / 10);
        int red = redFirst ? first : last, blue = redFirst ? last : first;
        assertTrue(Color.red(red) - Color.blue(red) > 150 && Color.blue(blue) - Color.red(blue) > 150);
    }
}
