/*
 * Screen that hosts ProfileFragment in TrainingActivity's frame. The static show helper starts it
 * from any activity, and createFragment returns a new fragment on each call.
 */
package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.weltetor.pdd.fragments.ProfileFragment;

public class ProfileActivity extends TrainingActivity {
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return ProfileFragment.newInstance();
    }
}
