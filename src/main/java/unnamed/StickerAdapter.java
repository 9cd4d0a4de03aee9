/*
 * Reuses ShapeAdapter's cells but counts and fills them from a list of asset file names, decoding
 * the sticker from assets every time a cell is bound.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid cells showing the stickers of one folder under assets/stickers/.
 */
public class StickerAdapter extends ShapeAdapter {
    private final String folder;
    private final ArrayList<String> names;

    public StickerAdapter(Context context, String folder, ArrayList<String> names) {
        // The icon array is empty because getCount, getItem and showIcon never read it.
        super(context, new int[0]);
        this.folder = folder;
        this.names = names;
    }

    @Override
    public int getCount() {
        return this.names.size();
    }

    @Override
    public Object getItem(int position) {
        return this.names.get(position);
    }

    @Override
    protected void showIcon(ImageView cell, int position) {
        cell.setImageBitmap(Utils.loadStickerBitmap(this.context, this.folder, this.names.get(position)));
    }
}
