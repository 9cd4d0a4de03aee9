/*
 * Robolectric tests for three paths: from the edit screen's Done to a JPEG in Pictures/CurveText,
 * through the share screen's options, and through the gallery that lists, deletes and reshares
 * saved pictures. Screens are opened through Fixtures, and started activities are read back from
 * the shadow activities. The ad step between saving and sharing is exercised for the purchased,
 * offline and failing-ad cases.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.stream.IntStream;

import unnamed.AppConstants;
import unnamed.GalleryItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportShareGalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved pictures are expected here: Pictures/CurveText on the shadowed external storage.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CurveText");

    @Before
    public void setUp() {
        Fixtures.runTasksInPlace();
        // Storage is reported as mounted for every test; the gallery-without-storage test
        // overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void letAdsLoad() {
        // The load error is set statically on InterstitialAd, so it is cleared after each test to
        // let the next test's ads load.
        InterstitialAd.setLoadError(null);
    }

    @Test
    public void doneExportsPictureWithTextAndSharesItAfterTheAd() throws Exception {
        HomeActivity home = this.openHome();
        ((EditText) home.findViewById(R.id.edt_base)).setText("Hello");
        View gesture = home.findViewById(R.id.rl_draw_gesture);
        int y = gesture.getHeight() / 2;
        // Draws a horizontal stroke across the middle of the gesture area, which the later pixel
        // check looks for.
        Fixtures.stroke(gesture, 10, y, 100, y, 200, y);
        home.findViewById(R.id.vi_done_in_home).performClick();
        // Done is refused while the adjust tab is still open.
        assertEquals("Please complete the current events", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.fl_adjust_home_tab_done).performClick();
        // The picture is saved but nothing has started yet; the share screen opens only after
        // idling.
        assertNull(shadowOf(this.doneUntilSaved(home)).peekNextStartedActivity());
        Fixtures.idle();
        File[] saved = this.folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("CurveText-"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View export = home.findViewById(R.id.rl_export);
        // The exported picture has exactly the export view's size.
        assertEquals(export.getWidth() + "x" + export.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        assertTrue(Color.blue(picture.getPixel(picture.getWidth() - 5, 5)) > 200);
        // Some pixel in the row 15 px above the stroke must have green above 60, showing that the
        // text was drawn there.
        assertTrue(IntStream.range(0, picture.getWidth()).anyMatch(x -> Color.green(picture.getPixel(x, y - 15)) > 60));
        assertEquals(Uri.fromFile(saved[0]).toString(), this.next(home, ShareActivity.class).getStringExtra("image share"));
    }

    @Test
    public void adFreeOrOfflineSharesAtOnce() throws Exception {
        SharedPreferences prefs = this.app.getSharedPreferences(this.app.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the screen opened next already sees the purchase.
        prefs.edit().putBoolean("key sticker purchase", true).commit();
        this.next(this.doneUntilSaved(this.openHome()), ShareActivity.class);
        prefs.edit().clear().commit();
        // Having no active network is the second path that goes straight to sharing.
        shadowOf((ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        this.next(this.doneUntilSaved(this.openHome()), ShareActivity.class);
    }

    @Test
    public void anAdThatFailsToLoadStillOpensTheShareScreen() throws Exception {
        // With the ad's load failing, both the edit screen and the gallery must still reach the
        // share screen after idling.
        InterstitialAd.setLoadError(3);
        HomeActivity home = this.doneUntilSaved(this.openHome());
        Fixtures.idle();
        this.next(home, ShareActivity.class);
        GalleryActivity gallery = Fixtures.open(GalleryActivity.class, new Intent());
        this.click(gallery.findViewById(R.id.gv_image), 0);
        Fixtures.idle();
        this.next(gallery, ShareActivity.class);
    }

    @Test
    public void shareOptionsSendThePicture() throws Exception {
        Uri uri = Uri.fromFile(Fixtures.writeJpeg(new File(this.folder, "a.jpg"), 50, 50));
        ShareActivity share = Fixtures.open(ShareActivity.class, new Intent().putExtra("image share", uri.toString()));
        GridView grid = share.findViewById(R.id.gv_share);
        this.click(grid, 0);
        Intent facebook = shadowOf(share).getNextStartedActivity();
        // Position 0 pins a package and carries the picture's Uri as the stream.
        assertEquals("com.facebook.katana " + uri, facebook.getPackage() + " " + facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        this.click(grid, 4);
        Intent mail = shadowOf(share).getNextStartedActivity();
        // Position 4 is mail: the rfc822 type with the same stream.
        assertEquals("message/rfc822 " + uri, mail.getType() + " " + mail.getParcelableExtra(Intent.EXTRA_STREAM));
        this.click(grid, 5);
        // Position 5 wraps the send in the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.imv_back_share).performClick();
        this.next(share, StartActivity.class);

        // From here Robolectric only starts intents that resolve to a registered activity, so the
        // pinned package at position 1 fails and its toast appears.
        shadowOf(this.app).checkActivities(true);
        this.click(grid, 1);
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryDeletesExactlyTheSelectedPictures() throws Exception {
        for (char c = 'a'; c < 'd'; c++) {
            Fixtures.writeJpeg(new File(this.folder, c + ".jpg"), 40, 40);
        }
        GalleryActivity gallery = Fixtures.open(GalleryActivity.class, new Intent());
        GridView grid = gallery.findViewById(R.id.gv_image);
        // Files are looked up through the adapter's items, since the test doesn't fix the grid's
        // order.
        File first = this.fileAt(grid, 0), kept = this.fileAt(grid, 1), third = this.fileAt(grid, 2);
        // The long press selects cell 0 and the click adds cell 2, while cell 1 stays unselected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        this.click(grid, 2);
        gallery.findViewById(R.id.tv_delete).performClick();
        assertFalse(first.exists() || third.exists());
        assertTrue(kept.exists());
        // The adapter itself shrinks to the one remaining picture.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(kept, this.fileAt(grid, 0));

        this.click(grid, 0);
        Fixtures.idle();
        assertEquals(Uri.fromFile(kept).toString(), this.next(gallery, ShareActivity.class).getStringExtra("image share"));
    }

    @Test
    public void galleryWithoutStorageSaysSoAndItsBarsStillAnswer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        GalleryActivity gallery = Fixtures.open(GalleryActivity.class, new Intent());
        // Opening without storage only shows a toast; the option bar's buttons must still respond
        // afterwards.
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.imv_check).performClick();
        gallery.findViewById(R.id.tv_cancel).performClick();
        gallery.findViewById(R.id.imv_check).performClick();
        gallery.findViewById(R.id.tv_delete).performClick();
        // After check, cancel, check and delete, the option bar is hidden.
        assertFalse(gallery.findViewById(R.id.ll_option_gallery).isShown());
    }

    private HomeActivity openHome() throws Exception {
        return Fixtures.open(HomeActivity.class, Fixtures.imageIntent(400, 300));
    }

    /** Clicks Done and runs tasks until the save callback has deleted the temp file. */
    private HomeActivity doneUntilSaved(HomeActivity home) {
        File temp = new File(this.folder, AppConstants.TEMP_FILE_NAME);
        home.findViewById(R.id.vi_done_in_home).performClick();
        // Runs main-looper tasks one at a time until the temp file is gone, stopping after 1000 so
        // that a stuck save fails the assertion instead of hanging.
        for (int i = 0; i < 1000 && temp.exists(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(temp.exists());
        return home;
    }

    private Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call checks the next start in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void click(GridView grid, int position) {
        // The item id passed is the position itself.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private File fileAt(GridView grid, int position) {
        return new File(((GalleryItem) grid.getAdapter().getItem(position)).getPath());
    }
}
