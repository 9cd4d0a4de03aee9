/*
 * Maps each category to the folder name that getStickerNames and loadStickerBitmap look under in
 * assets/stickers/.
 */
package unnamed;

/**
 * The sticker categories, each with its folder under assets/stickers/.
 */
public enum StickerCategory {
    FREE("free"), QUOTES("quotes"), FONTS("fonts");

    private final String folder;

    StickerCategory(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return this.folder;
    }
}
