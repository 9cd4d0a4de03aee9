/*
 * Helpers shared by the screen tests. runTasksInPlace and idle make background work finish
 * synchronously, and writeJpeg and imageIntent put a half red, half blue picture on disk. open
 * starts a screen fully and drains its looper, while stroke and draw feed touches to a view and
 * render it.
 */
package com.dalneza.typography;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test fixtures: pictures on disk, screens opened as the app opens them, and touches.
 */
public class Fixtures {

    /**
     * Runs AsyncTasks in place, so that idling the main looper finishes them.
     */
    public static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A JPEG whose left half is red and right half blue.
     */
    public static File writeJpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue covers x from width/2 to width, so a 200-wide image is red in columns 0 to 99 and
        // blue from 100 on.
        canvas.drawRect(width / 2f, 0, width, height, blue);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is still lossy, which is why assertPixel allows a small error.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent imageIntent(int width, int height) throws IOException {
        // Every call overwrites the same cache file, so only the latest picture exists.
        File cropped = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped"), width, height);
        return new Intent().setData(Uri.fromFile(cropped));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger stroke through the given points, in the view's coordinates.
     */
    public static void stroke(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // With only two values the first test wins, so only DOWN is sent and no UP. Event
            // times step by i*10 with i going up by 2, so each point comes 20 ms after the one
            // before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
