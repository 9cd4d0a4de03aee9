/*
 * Adds nothing to ShapeAdapter: the share grid's cells are plain icons taken from an array of
 * resource ids.
 */
package unnamed;

import android.content.Context;

/**
 * Grid cells showing the share targets' icons, as the shape grid shows its icons.
 */
public class ShareOptionAdapter extends ShapeAdapter {

    public ShareOptionAdapter(Context context, int[] icons) {
        super(context, icons);
    }
}
