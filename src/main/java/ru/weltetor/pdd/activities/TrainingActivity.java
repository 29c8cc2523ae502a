/*
 * Hosts a training session. startNewTraining prepares the Training data before starting the
 * screen, and createFragment supplies the hosted fragment so that subclasses such as
 * ExaminationActivity can swap it. The options menu is built by the container fragment, and items
 * other than up go to that fragment first and then to the activity default. Every resume reports
 * the fragment's screen name.
 */
package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.TrainingFragment;

public class TrainingActivity extends BaseActionBarActivity {
    protected static final String TAG = TrainingActivity.class.getName();

    public static void startNewTraining(Activity activity, int card, Theme theme) {
        // Card numbers above 40 are shifted down by 40, e.g. 45 becomes 5, while 40 stays 40.
        Training.startNewTraining(card > 40 ? card - 40 : card, theme);
        activity.startActivity(new Intent(activity, TrainingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_training);
        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the fragment manager restores the
            // fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.container, createFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.sendScreenName();
        }
    }

    /**
     * Overridden by subclasses to host a different fragment in the same layout.
     */
    protected Fragment createFragment() {
        return new TrainingFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Menu creation is handed to the container fragment, and any failure, such as the
            // fragment not existing yet, is swallowed. Returning true still shows whatever menu
            // was built.
            getSupportFragmentManager().findFragmentById(R.id.container).onCreateOptionsMenu(menu, getMenuInflater());
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                // The fragment gets the first chance at the item, and the activity default is used
                // only if the fragment does not handle it.
                result = getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(item);
                if (!result) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }
}
