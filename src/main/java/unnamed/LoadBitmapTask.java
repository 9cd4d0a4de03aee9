/*
 * Decodes the image off the main thread to fit 1080 wide by 1920 high, then hands it to the editor
 * on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalneza.typography.Activity.HomeActivity;

/**
 * Decodes the input image in the background and shows it in the editor.
 */
public class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    private final Context context;
    private final HomeActivity activity;
    private final Uri uri;

    public LoadBitmapTask(Context context, HomeActivity activity, Uri uri) {
        this.context = context;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapUtils.decode(this.context, this.uri, 1920, 1080);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // An unreadable image sends nothing, so the editor keeps whatever it was showing.
        if (bitmap != null) {
            this.activity.setGpuImage(bitmap);
        }
    }
}
