/*
 * Backs a grid with an array of drawable resource ids. Each cell is a square ImageView that is
 * created once and then reused, and the showIcon hook fills it, which subclasses override to show
 * other content.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells showing the given icons.
 */
public class ShapeAdapter extends BaseAdapter {
    protected final Context context;
    protected final int[] icons;

    public ShapeAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return this.icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return this.icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            // The cell is 64dp in pixels with an eighth of that as padding: at density 2 it is 128
            // px square with 16 px on each side.
            int size = (int) (64 * this.context.getResources().getDisplayMetrics().density);
            cell = new ImageView(this.context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setPadding(size / 8, size / 8, size / 8, size / 8);
        }
        this.showIcon(cell, position);
        return cell;
    }

    protected void showIcon(ImageView cell, int position) {
        cell.setImageResource(this.icons[position]);
    }
}
