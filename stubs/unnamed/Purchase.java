// Stand-in for Play in-app billing's purchase: the store can't be had here and is not rebuilt.
package unnamed;

/**
 * A bought item and the developer payload recorded with it.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    /**
     * Built directly, not parsed from the store's signed JSON.
     */
    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }
}
