/*
 * Runs on a background thread and decodes the input once to fit 150x150. For each item it loads
 * that item's curve file into a new ToneCurveFilter and stores the filtered result as the item's
 * thumbnail. The same list, changed in place, goes back to the activity on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalneza.typography.Activity.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Makes each filter's thumbnail from a small copy of the input image, then fills the filter list.
 */
public class FilterThumbnailTask extends AsyncTask<Void, Void, List<FilterItem>> {
    private final Context context;
    private final HomeActivity activity;
    private final Uri uri;
    private final List<FilterItem> items;

    public FilterThumbnailTask(Context context, HomeActivity activity, Uri uri, List<FilterItem> items) {
        this.context = context;
        this.activity = activity;
        this.uri = uri;
        this.items = items;
    }

    @Override
    protected List<FilterItem> doInBackground(Void... params) {
        Bitmap small = BitmapUtils.decode(this.context, this.uri, 150, 150);
        // An unreadable input skips every item, but the list still goes to the activity, with no
        // thumbnails.
        for (int i = 0; small != null && i < this.items.size(); i++) {
            FilterItem item = this.items.get(i);
            ToneCurveFilter filter = new ToneCurveFilter();
            try (InputStream in = this.context.getAssets().open("filters/" + item.getId() + ".acv")) {
                filter.loadCurveFile(in);
                item.setThumbnail(filter.apply(small));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.items;
    }

    @Override
    protected void onPostExecute(List<FilterItem> items) {
        this.activity.setFilterAdapter(items);
    }
}
