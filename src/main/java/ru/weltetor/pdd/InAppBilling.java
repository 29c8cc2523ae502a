/*
 * Wraps one shared IabHelper to unlock the premium SKU. init builds the helper once, starts setup
 * and, if setup succeeds, queries the inventory so that an existing premium purchase sets the
 * user's premium flag. purchasePremium launches the purchase flow from the current activity, and
 * handleActivityResult must be given the host activity's results so the helper can complete that
 * flow. dispose releases the helper and clears the field, so a later init creates a fresh one.
 * Every method is static and works on the same helper field.
 */
package ru.weltetor.pdd;

import android.app.AlertDialog;
import android.content.Intent;

import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.util.IabHelper;
import ru.weltetor.pdd.util.IabResult;
import ru.weltetor.pdd.util.Inventory;
import ru.weltetor.pdd.util.Purchase;

public class InAppBilling {
    protected static final String TAG = InAppBilling.class.getName();
    /**
     * Request code the purchase flow is launched with; the result for it comes back through
     * handleActivityResult.
     */
    protected static final int REQUEST_CODE = 10001;
    protected static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    protected static final String SKU_PREMIUM = "premium";
    protected static IabHelper helper = null;
    public static void init() {
        if (helper == null) {
            helper = new IabHelper(App.context, KEY);
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                // This only ever upgrades: a missing purchase or a null inventory
                                // from a failed query leaves the flag as it was.
                                if (inv != null && inv.hasPurchase(SKU_PREMIUM) && !UserData.isPremium()) {
                                    UserData.setIsPremium(true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false while no helper exists, so the caller can handle the result itself.
        return (helper != null && helper.handleActivityResult(requestCode, resultCode, data));
    }

    public static void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    public static void purchasePremium() {
        if (helper != null && BaseActionBarActivity.current != null) {
            // Captured now so the callback refreshes the activity that started the purchase, even
            // if current points elsewhere by the time it finishes.
            final BaseActionBarActivity initialActivity = BaseActionBarActivity.current;
            try {
                helper.launchPurchaseFlow(BaseActionBarActivity.current, SKU_PREMIUM, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // 7: the item is already owned
                        if (result.isSuccess() || result.getResponse() == 7) {
                            UserData.setIsPremium(true);
                            initialActivity.updateUI();
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // launchPurchaseFlow throwing IllegalStateException is taken to mean billing is
                // unusable, and the user is told so.
                new AlertDialog.Builder(BaseActionBarActivity.current).setMessage("In App Billing недоступен на Вашем телефоне!").show();
            }
        }
    }
}
