/* Stand-in for the in-app billing helper's inventory: the items the user owns. */
package ru.weltetor.pdd.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    protected final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
