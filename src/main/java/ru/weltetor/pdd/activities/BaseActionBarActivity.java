/*
 * Common base for the app's action-bar activities. Each one tries GCMHelper registration when it
 * is created and records itself in the static current field while resumed. InAppBilling gets the
 * first claim on activity results, and updateUI refreshes the fragments that are visible.
 */
package ru.weltetor.pdd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import ru.weltetor.pdd.InAppBilling;
import ru.weltetor.pdd.util.GCMHelper;

public class BaseActionBarActivity extends ActionBarActivity {
    /** The activity in front, or null when none is. */
    public static BaseActionBarActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GCMHelper.tryRegister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an entry that still points at this activity is cleared, so a pause here never wipes
        // out another activity that has already recorded itself.
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that InAppBilling consumes skip the superclass, so they are not dispatched on to
        // fragments.
        if (!InAppBilling.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Refreshes what the screen shows after a purchase, a bonus or a sync. */
    public void updateUI() {
        // The list can hold null slots, hence the null check. Calling onResume directly re-runs
        // each visible fragment's refresh code without any lifecycle change.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onResume();
            }
        }
    }
}
