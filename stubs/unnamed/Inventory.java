// Stand-in for Play in-app billing's inventory: the store can't be had here and is not rebuilt.
package unnamed;

/**
 * The owned purchase, if any.
 */
public class Inventory {
    private final Purchase purchase;

    Inventory(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase(String sku) {
        // Holds at most one purchase, unlike the real inventory of many.
        return this.purchase != null && this.purchase.getSku().equals(sku) ? this.purchase : null;
    }
}
