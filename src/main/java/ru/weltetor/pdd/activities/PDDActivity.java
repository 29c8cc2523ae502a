/*
 * Shows one PDD group in a PDDFragment. start passes the group as its index in Data.pddGroups
 * rather than as the object, and onCreate resolves it again from that index. The group must
 * therefore be in Data.pddGroups, because indexOf gives -1 for any other group and the lookup
 * would throw.
 */
package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.entries.PDDGroup;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.PDDFragment;

public class PDDActivity extends BaseActionBarActivity {
    protected static final String ARG_GROUP_ID = "group_id";

    public static void start(Activity activity, PDDGroup group) {
        Intent intent = new Intent(activity, PDDActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_GROUP_ID, Data.pddGroups.indexOf(group));
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd);

        final PDDGroup group = Data.pddGroups.get(getIntent().getExtras().getInt(ARG_GROUP_ID));
        // A group with subgroups uses its own title; a leaf group uses its parent's title.
        setTitle(group.groups.size() > 0 ? group.title : group.parent.title);

        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the restored fragment is reused.
            getSupportFragmentManager().beginTransaction().add(R.id.container, PDDFragment.newInstance(group)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.sendScreenName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            result = true;
            // Up closes the screen and returns to whatever opened it.
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
