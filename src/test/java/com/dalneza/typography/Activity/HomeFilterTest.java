/*
 * Drives the photo editor's filter and adjustment tabs under Robolectric with native graphics, and
 * also checks the unnamed filter classes directly on small bitmaps. Every screen test opens the
 * editor on a JPEG whose left half is red and right half is blue. It then reads one pixel of the
 * red half, from either a list thumbnail or the main image view, through assertPixel. setUp must
 * run before any screen opens so that the editor's background tasks finish whenever the looper is
 * idled. The .acv streams for ToneCurveFilter are built in memory by acv, so no curve files are
 * needed.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BlurFilter;
import unnamed.ContrastFilter;
import unnamed.ExposureFilter;
import unnamed.ImageFilter;
import unnamed.SharpenFilter;
import unnamed.ToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFilterTest {

    @Before
    public void setUp() {
        // Installed before each test so that AsyncTasks started while the editor loads run inline,
        // and their results arrive on the next idle.
        Fixtures.runTasksInPlace();
    }

    /**
     * The filter tab lists thumbnails through each curve; tapping Invert marks it and shows the picture inverted.
     */
    @Test
    public void filterTapShowsItsCurve() throws Exception {
        HomeActivity activity = Fixtures.open(HomeActivity.class, Fixtures.imageIntent(200, 100));
        activity.findViewById(R.id.fl_filter_home).performClick();
        Fixtures.idle();
        RecyclerView list = activity.findViewById(R.id.rcv_filter);
        assertEquals(4, list.getAdapter().getItemCount());
        // item searches only the rows the RecyclerView has laid out, so this needs the Invert row
        // to be on screen.
        ViewGroup invert = item(list, "Invert");
        // Red 255,0,0 through the Invert curve gives 0,255,255 in the thumbnail.
        assertPixel(((BitmapDrawable) ((ImageView) invert.getChildAt(0)).getDrawable()).getBitmap(), 0, 255, 255);

        invert.performClick();
        Fixtures.idle();
        // The row is looked up again rather than reusing invert, so the check reads whichever row
        // carries the name after the list redraws; light grey marks it as chosen.
        assertEquals(Color.LTGRAY, ((ColorDrawable) item(list, "Invert").getBackground()).getColor());
        assertPixel(shown(activity), 0, 255, 255);
    }

    /**
     * On a 360x640dp screen the four bars show whole in the panel. Exposure darkens, contrast then combines
     * with it, and moving exposure back replaces its former value.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void adjustmentsCombineAndReplace() throws Exception {
        HomeActivity activity = Fixtures.open(HomeActivity.class, Fixtures.imageIntent(200, 100));
        activity.findViewById(R.id.fl_adjust_home).performClick();
        Fixtures.idle();
        // getGlobalVisibleRect is true if any part of the bar shows, so the height comparison is
        // what proves that no bar is clipped by the panel.
        for (int id : new int[] {R.id.sb_contrast, R.id.sb_exposure, R.id.sb_sharpness, R.id.sb_blur}) {
            View bar = activity.findViewById(id);
            Rect shown = new Rect();
            assertTrue(bar.getGlobalVisibleRect(shown) && shown.height() == bar.getHeight());
        }
        release(activity, R.id.sb_exposure, 0);
        assertPixel(shown(activity), 180, 0, 0);
        // The expected colour after contrast differs from both plain red and the exposure-only
        // result, which is how the test sees the two effects stacked.
        release(activity, R.id.sb_contrast, 0);
        assertPixel(shown(activity), 138, 102, 102);
        // Only red moves from the previous expectation, so setting exposure again swaps out its
        // earlier effect while the contrast result on green and blue stays.
        release(activity, R.id.sb_exposure, 50);
        assertPixel(shown(activity), 153, 102, 102);
    }

    /**
     * A turned screen builds the editor anew on the same picture.
     */
    @Test
    public void aTurnedScreenKeepsThePicture() throws Exception {
        ActivityController<HomeActivity> editor = Robolectric.buildActivity(HomeActivity.class, Fixtures.imageIntent(200, 100)).setup();
        // recreate destroys this activity and builds a new one; editor.get() then returns the new
        // instance, which must still show the unfiltered red.
        editor.recreate();
        Fixtures.idle();
        assertPixel(shown(editor.get()), 255, 0, 0);
    }

    /**
     * Each channel goes through its own curve, then the all-channel one; points are joined by straight lines.
     */
    @Test
    public void curveFileMapsChannelsAsItsPointsSay() throws Exception {
        ToneCurveFilter filter = new ToneCurveFilter();
        // The curves are all (0,0)-(128,200)-(255,255) and red (0,255)-(255,0), with no green or
        // blue curve. Red 64 inverts to 191, and the all curve then gives 200 + 63*55/127 ≈ 227.
        // Green 64 goes through the all curve alone: 64*200/128 = 100. Blue 192 gives 200 +
        // 64*55/127 ≈ 228.
        filter.loadCurveFile(acv(new int[] {0, 0, 128, 200, 255, 255}, new int[] {0, 255, 255, 0}));
        Bitmap pixel = Bitmap.createBitmap(new int[] {Color.rgb(64, 64, 192)}, 1, 1, Bitmap.Config.ARGB_8888);
        assertEquals(Color.rgb(227, 100, 228), filter.apply(pixel).getPixel(0, 0));
    }

    @Test
    public void neutralValuesLeavePixelsAsTheyWere() throws Exception {
        int[] colors = new int[64];
        for (int i = 0; i < colors.length; i++) {
            // The third channel uses i*37 mod 256, so the 64 pixels spread over many blue values
            // instead of a plain ramp.
            colors[i] = Color.rgb(i * 4, 255 - i * 3, i * 37 % 256);
        }
        Bitmap image = Bitmap.createBitmap(colors, 8, 8, Bitmap.Config.ARGB_8888);
        ToneCurveFilter curve = new ToneCurveFilter();
        curve.loadCurveFile(acv(new int[] {0, 0, 255, 255}));
        // Contrast 1, exposure 0, sharpen 0, blur 0 and a straight 0-0 to 255-255 curve are the
        // values each filter is expected to treat as no change.
        ImageFilter[] filters = {new ContrastFilter(1), new ExposureFilter(0), new SharpenFilter(0), new BlurFilter(0), curve};
        for (ImageFilter filter : filters) {
            // sameAs compares size, config and every pixel, so even a one-level rounding change
            // fails; the message names the filter class that failed.
            assertTrue(filter.getClass().getSimpleName(), filter.apply(image).sameAs(image));
        }
    }

    /**
     * Returns the laid-out row whose subtree shows the given text, failing the test with that name
     * if no row does.
     */
    private static ViewGroup item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * setProgress alone does not call onStopTrackingTouch, which is only sent at the end of a
     * touch, so the activity's listener method is called here directly and the looper is then
     * idled for the filter work it starts.
     */
    private static void release(HomeActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        activity.onStopTrackingTouch(bar);
        Fixtures.idle();
    }

    /**
     * Reads the main image view's bitmap; the cast fails if the view holds anything but a
     * BitmapDrawable.
     */
    private static Bitmap shown(HomeActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgv_gpuimageview)).getDrawable()).getBitmap();
    }

    /**
     * A pixel of the red half, within JPEG tolerance.
     */
    private static void assertPixel(Bitmap image, int red, int green, int blue) {
        // Samples x = width/10 and y = height/2, which lies in the red left half for any width; on
        // a 200x100 image that is pixel 20,50.
        int c = image.getPixel(image.getWidth() / 10, image.getHeight() / 2);
        // The sum of the three channel errors must stay under 12 to allow for JPEG loss; the
        // colour in hex is the failure message.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - red) + Math.abs(Color.green(c) - green) + Math.abs(Color.blue(c) - blue) < 12);
    }

    /**
     * A .acv file of the given curves (all, red, green, blue), each as input, output pairs.
     */
    private static InputStream acv(int[]... curves) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(4);
        // The number of curves written; curveFileMapsChannelsAsItsPointsSay passes two, the all
        // curve and red.
        out.writeShort(curves.length);
        for (int[] points : curves) {
            // Each curve is written as its point count, then its points as big-endian shorts with
            // output before input; callers pass input then output, so each pair is swapped here.
            out.writeShort(points.length / 2);
            for (int i = 0; i < points.length; i += 2) {
                out.writeShort(points[i + 1]);
                out.writeShort(points[i]);
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
