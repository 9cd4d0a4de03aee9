/*
 * Builds cells in code once and then reuses them. Each cell is a square frame a third of the
 * screen wide, with the picture at child 0 and a tint at child 1; getView finds both by position.
 * Pictures are kept in a map keyed by file path, so a decoded file isn't decoded again. The
 * selection flag is read at bind time, so a change shows only when rows are redrawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalneza.typography.Activity.GalleryActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Square picture cells, three to the screen's width, each decoded once; selected ones are tinted in selection mode.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<GalleryItem> items;
    private final int cellSize;
    private final HashMap<String, Bitmap> pictures = new HashMap<>();
    private boolean selectionMode;

    public GalleryAdapter(Context context, ArrayList<GalleryItem> items, GalleryActivity activity) {
        this.context = context;
        this.items = items;
        // A 1080-px-wide screen gives 360-px cells. The activity is used only for this
        // measurement.
        this.cellSize = activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(this.context);
            cell.setLayoutParams(new AbsListView.LayoutParams(this.cellSize, this.cellSize));
            ImageView image = new ImageView(this.context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View mark = new View(this.context);
            mark.setBackgroundColor(0x8000BFA5);
            cell.addView(mark, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        GalleryItem item = this.items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(this.pictures.computeIfAbsent(item.getPath(), this::decode));
        cell.getChildAt(1).setVisibility(this.selectionMode && item.isSelected() ? View.VISIBLE : View.GONE);
        return cell;
    }

    /**
     * Decodes the file halved while its shorter side stays at least a cell wide.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Keeps doubling while the shorter side still covers a cell. For 4000x3000 with 360-px
        // cells it stops at 8, giving 375 px, since 16 would give only 187.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= this.cellSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
