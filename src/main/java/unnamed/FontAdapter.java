/*
 * Rows reuse the recycled view when one is given and show the file name without its .ttf ending.
 * Each row then goes through style, the hook that GlowAdapter overrides; here it sets the row's
 * typeface from the font file.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Single-choice rows of the font list, each showing its name in that font.
 */
public class FontAdapter extends BaseAdapter {
    protected final Context context;
    protected final String[] names;

    public FontAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return this.names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the full file name, extension included, the same form that style passes to
        // Utils.getTypeface.
        return this.names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform single-choice row is a checked text view, so its root can be cast to
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(this.context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(this.names[position].replace(".ttf", ""));
        this.style(row, position);
        return row;
    }

    protected void style(TextView row, int position) {
        row.setTypeface(Utils.getTypeface(this.context, this.names[position]));
    }
}
