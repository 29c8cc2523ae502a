/*
 * Search screen built on TrainingActivity. It puts the view_search layout into the action bar as a
 * custom view, whose root is cast to TextView. After every edit, the whole current text goes to
 * the SearchFragment that createFragment placed in the container.
 */
package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.fragments.SearchFragment;

public class SearchActivity extends TrainingActivity {
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.view_search);
        // OR-ing keeps the existing display options and only adds DISPLAY_SHOW_CUSTOM. Without
        // that flag the custom view set above would not be shown.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) actionBar.getCustomView()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The fragment is looked up on each change rather than kept, so whichever fragment is
            // in R.id.container gets the query. The cast assumes it is a SearchFragment.
            @Override
            public void afterTextChanged(Editable s) {
                ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.container)).search(s.toString());
            }
        });
    }

    @Override
    protected Fragment createFragment() {
        return new SearchFragment();
    }
}
