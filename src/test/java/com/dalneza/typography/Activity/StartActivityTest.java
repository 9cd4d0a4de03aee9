/*
 * Checks the start screen. The manifest's launcher entry must resolve to StartActivity, and the
 * photo button must pick an image and forward its path to CropActivity. The gallery button must
 * open GalleryActivity, and the app must delete its leftover cropped file when it starts.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;
import com.dalneza.typography.mApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * The start command: launches the activity that the manifest's MAIN/LAUNCHER filter names and
     * writes a screenshot of it to target/launcher.png.
     */
    @Test
    public void launcherOpensFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity in this package may answer MAIN/LAUNCHER.
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        // The screenshot is written before the assertions, so it exists even when the launcher
        // turns out to be the wrong screen.
        Bitmap shot = Fixtures.draw(activity.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(activity instanceof StartActivity);
        assertTrue(activity.findViewById(R.id.btn_photo).isShown());
    }

    @Test
    public void photoOpensTheCropScreenWithThePickedPathAndGalleryOpensTheGallery() throws Exception {
        StartActivity start = Fixtures.open(StartActivity.class, new Intent());
        start.findViewById(R.id.btn_photo).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // launches.
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = Fixtures.writeJpeg(new File(start.getFilesDir(), "photo.jpg"), 20, 10);
        // The result is matched to the picker through the pick intent, and its data is a file Uri
        // to a real 20x10 JPEG in the files folder.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(start).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the file's path, not its Uri, in the image extra.
        assertEquals(photo.getPath(), crop.getStringExtra("image"));

        shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.btn_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileLeftInTheTempFolderIsGoneAfterTheAppStarts() throws Exception {
        mApp app = (mApp) RuntimeEnvironment.getApplication();
        // cropped is the same cache name that Fixtures.imageIntent uses for the editor's picture.
        File left = Fixtures.writeJpeg(new File(app.getCacheDir(), "cropped"), 10, 10);
        // onCreate is called again by hand because Robolectric already ran it before the test,
        // when the file did not exist yet.
        app.onCreate();
        assertFalse(left.exists());
    }
}
