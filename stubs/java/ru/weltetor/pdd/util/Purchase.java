/* Stand-in for the in-app billing helper's purchase. */
package ru.weltetor.pdd.util;

public class Purchase {
    protected final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
