/*
 * Renders a view into an ARGB bitmap of the view's size, writes it as a JPEG at quality 95 into a
 * folder under the public Pictures directory, asks the media scanner to index it, then posts the
 * file Uri to the listener on the main looper. Everything except the callback runs synchronously
 * inside execute.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves what a view shows as a JPEG in Pictures/&lt;folder&gt;/&lt;fileName&gt; and adds it to the
 * media store, on the calling (main) thread; the listener is told by a post to the main thread.
 */
public class SaveViewTask {
    private final Context context;
    private final String folder;
    private final String fileName;
    private final OnSavedListener listener;

    public SaveViewTask(Context context, String folder, String fileName, OnSavedListener listener) {
        this.context = context;
        this.folder = folder;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void execute(View view) {
        // The view must already be laid out: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha: empty areas become white, not black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.folder);
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream
        // throws and the catch below ends the save.
        dir.mkdirs();
        File file = new File(dir, this.fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns before scanning, so the listener is never
            // called.
            return;
        }
        MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        final Uri uri = Uri.fromFile(file);
        // Because the callback is posted rather than called directly, onSaved runs after the
        // current main-thread work, not inside execute.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SaveViewTask.this.listener.onSaved(uri);
            }
        });
    }

    public interface OnSavedListener {
        void onSaved(Uri uri);
    }
}
