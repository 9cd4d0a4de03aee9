/*
 * The constructor updates the shared cache and takes a snapshot of its filters, so later cache
 * changes don't affect this run. Each run decodes the input afresh and applies every filter in the
 * map's order. As a result, one adjustment changes the result without stacking on earlier outputs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalneza.typography.Activity.HomeActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches the filter under its adjustment name (replacing the former one), then in the background applies
 * every cached filter in order to the input image and shows the result.
 */
public class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {
    private final Context context;
    private final HomeActivity activity;
    private final Uri uri;
    private final List<ImageFilter> filters;

    public ApplyFilterTask(Context context, HomeActivity activity, String adjustment, ImageFilter filter, Uri uri,
                           LinkedHashMap<String, ImageFilter> cache) {
        this.context = context;
        this.activity = activity;
        this.uri = uri;
        // Putting a name that already exists replaces its filter, so each adjustment appears only
        // once in the chain.
        cache.put(adjustment, filter);
        this.filters = new ArrayList<>(cache.values());
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = BitmapUtils.decode(this.context, this.uri, 1920, 1080);
        // A null decode, or a null result from a filter, stops the chain, and onPostExecute then
        // leaves the display as it was.
        for (int i = 0; bitmap != null && i < this.filters.size(); i++) {
            bitmap = this.filters.get(i).apply(bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            this.activity.setGpuImage(bitmap);
        }
    }
}
