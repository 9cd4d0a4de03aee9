/*
 * Builds each row in code, a vertical layout of a square thumbnail above a centred name, and binds
 * it from a FilterItem. A tap hands the item to the HomeActivity the adapter was built with. After
 * the items' selection changes, refresh rebinds every row so the grey background follows
 * isSelected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalneza.typography.Activity.HomeActivity;

import java.util.List;

/**
 * The filter tab's list: thumbnail and name of each filter, the selected one on a grey background.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    private final Context context;
    private final List<FilterItem> items;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 72 dp to pixels: at density 2 the thumbnail is 144 px square with 12 px
        // padding.
        int size = Math.round(72 * this.context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(size / 12, size / 12, size / 12, size / 12);
        ImageView image = new ImageView(this.context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(this.context);
        name.setGravity(Gravity.CENTER);
        layout.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(layout, image, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FilterItem item = this.items.get(position);
        holder.image.setImageBitmap(item.getThumbnail());
        holder.name.setText(item.getName());
        holder.itemView.setBackgroundColor(item.isSelected() ? Color.LTGRAY : Color.TRANSPARENT);
        // Set on every bind because holders are recycled; a listener made only once would keep
        // pointing at the first item bound.
        holder.itemView.setOnClickListener(new ItemClickListener(item));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Rebinds all rows, not just the changed one, so both the old and the new selected backgrounds
     * are redrawn.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the two child views so that binding doesn't have to search the layout.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view, ImageView image, TextView name) {
            super(view);
            this.image = image;
            this.name = name;
        }
    }

    class ItemClickListener implements View.OnClickListener {
        private final FilterItem item;

        ItemClickListener(FilterItem item) {
            this.item = item;
        }

        /**
         * The context must be a HomeActivity, or tapping a row fails at the cast.
         */
        @Override
        public void onClick(View v) {
            ((HomeActivity) FilterAdapter.this.context).applyFilterItem(this.item);
        }
    }
}
