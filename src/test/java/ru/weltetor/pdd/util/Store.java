package ru.weltetor.pdd.util;

/** Test code alone sets what the billing stand-in's store holds. */
public class Store {
    public static void own(String sku) {
        IabHelper.store.addPurchase(new Purchase(sku));
    }

    public static void clear() {
        IabHelper.store.purchases.clear();
    }
}
