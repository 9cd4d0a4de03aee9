/*
 * Builds each tab as a centred TextView with its icon above the text, taking icon and name from
 * two parallel arrays at the same position. The count comes from names, so icons must be at least
 * as long.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sticker category tabs: icon and name. While locked, the paid categories (all but the first,
 * Free) carry a lock mark.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.TabHolder> {
    private final Context context;
    private final int[] icons;
    private final String[] names;
    private boolean locked;

    public StickerCategoryAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    public void setLocked(boolean locked) {
        // Only stores the flag: tabs already on screen change only after refresh rebinds them.
        this.locked = locked;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(this.context);
        tab.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        tab.setPadding(24, 8, 24, 8);
        tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TabHolder(tab);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        TextView tab = (TextView) holder.itemView;
        tab.setCompoundDrawablesWithIntrinsicBounds(0, this.icons[position], 0, 0);
        // Position 0 is never marked: with locked on, the names {Free, Quotes} read Free and
        // Quotes (locked).
        tab.setText(this.locked && position > 0 ? this.names[position] + " (locked)" : this.names[position]);
    }

    @Override
    public int getItemCount() {
        return this.names.length;
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        TabHolder(TextView tab) {
            super(tab);
        }
    }
}
