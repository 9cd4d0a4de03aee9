/*
 * Gson fills only id and name; it skips the transient fields, which are set at run time.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A filter of the filter tab; its curve is assets/filters/&lt;id&gt;.acv.
 */
public class FilterItem {
    private int id;
    private String name;
    private transient boolean selected;
    /**
     * Null until FilterThumbnailTask makes it. It stays null when the image or this filter's curve
     * file can't be read.
     */
    private transient Bitmap thumbnail;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
