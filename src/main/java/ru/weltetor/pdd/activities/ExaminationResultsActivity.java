/*
 * Shows the results of an examination in a single TrainingResultsFragment. show can be called
 * without an activity because it starts the screen from the application context in a new task. The
 * up button closes the screen, and every resume reports the hosted fragment's screen name.
 */
package ru.weltetor.pdd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.TrainingResultsFragment;

public class ExaminationResultsActivity extends BaseActionBarActivity {
    public static void show() {
        Intent intent = new Intent(App.context, ExaminationResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_examination_results);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TrainingResultsFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Can be null if the commit above has not run yet, so the screen name is sent only when
        // the fragment exists.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.sendScreenName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
