/* Stand-in for the in-app billing helper: no store here. It answers unpaid: setup succeeds, the
 * store's inventory holds nothing, and a purchase does not go through. */
package ru.weltetor.pdd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup contacts no billing service; it only marks the helper ready until dispose.
 */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** What the store holds for this user. */
    static final Inventory store = new Inventory();

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected boolean setupDone = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        handler.post(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK)));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK), store));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        checkSetupDone();
        handler.post(() -> listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE), null));
    }

    /**
     * Always false; the helper it imitates returns true for its own purchase request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }

    protected void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }
}
