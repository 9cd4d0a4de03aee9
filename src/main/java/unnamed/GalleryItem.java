/*
 * Plain holder. The gallery adapter uses path as its picture cache key and selected to decide the
 * tint.
 */
package unnamed;

/**
 * A saved picture in the gallery, and whether it is selected.
 */
public class GalleryItem {
    private String path;
    private boolean selected;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
