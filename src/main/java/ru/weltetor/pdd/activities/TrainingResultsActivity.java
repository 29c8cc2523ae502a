/*
 * Shows the outcome of the current training as swipeable pages, each mirrored by an action-bar
 * tab. Page 0 is the summary, and each later page shows one wrongly answered question. The pager
 * adapter reads its lists from Training.current when the activity is created, and each
 * wrong-answer fragment looks up its question in that same list by index, so the current training
 * must not be replaced while this screen is open. Tab selection and page swipes drive each other,
 * and both tab changes and resumes report the visible page's screen name to analytics.
 */
package ru.weltetor.pdd.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.TrainingResultsFragment;
import ru.weltetor.pdd.util.Utils;

public class TrainingResultsActivity extends BaseActionBarActivity implements ActionBar.TabListener {

    /**
     * Starts the screen from the application context; because that context is not an Activity,
     * Android requires FLAG_ACTIVITY_NEW_TASK for the launch.
     */
    public static void show() {
        Intent intent = new Intent(App.context, TrainingResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(intent);
    }

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_training_results);

        // The activity's theme must supply a support action bar, since it is used without a null
        // check; tabs are added below once the adapter knows how many pages exist.
        final ActionBar actionBar = getSupportActionBar();
        // Specify that we will be displaying tabs in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping keeps the tab strip in step; selecting the tab calls back into onTabSelected,
        // which moves the pager to the page it is already on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }
    }

    /**
     * Jumps to the first wrong-answer tab (index 1); that tab exists only when the training has at
     * least one wrong answer, so callers must ensure that first.
     */
    public void worksOnBugs() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.Tab tab = actionBar.getTabAt(1);
        actionBar.selectTab(tab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home (up) button just closes this screen; other items fall through to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());

        // Flushing pending transactions first makes sure the fragment for the newly selected page
        // is attached, so the tag lookup below can find it.
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();

        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", and this rebuilds that tag for the visible page; e.g. pager id 42 on
        // page 2 gives "android:switcher:42:2".
        Fragment currentFragment = fm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
        if (currentFragment != null) {
            // onResume is called by hand so the page refreshes on every tab switch; the cast holds
            // because getItem only returns BaseFragment subclasses.
            currentFragment.onResume();
            ((BaseFragment)currentFragment).sendScreenName();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the tab-switch lookup so the visible page refreshes and reports its screen name
        // when the activity returns to the front.
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();

        Fragment currentFragment = fm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.onResume();
            ((BaseFragment)currentFragment).sendScreenName();
        } else if (mViewPager.getCurrentItem() == 0) {
            Statistics.sendScreen(Statistics.S_TRAINING_RESULTS);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Captured once from Training.current when the adapter is built, so the page count and
         * titles keep following that training even if current is replaced later.
         */
        public final List<Training.Answer> wrongAnswers = Training.current.wrongAnswers;
        public final List<Ticket> tickets = Training.current.tickets;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment fragment;
            // Position 0 is the summary; position p ≥ 1 maps to wrong answer p − 1, e.g. page 3
            // shows wrongAnswers[2].
            switch (position) {
                case 0:
                    fragment = TrainingResultsFragment.newInstance();
                    break;
                default:
                    fragment = WrongAnswerFragment.newInstance(position - 1);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One results page plus one page per wrong answer.
            return wrongAnswers.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String s;
            switch (position) {
                case 0:
                    // The summary tab uses the first literal when there were no mistakes and the
                    // second otherwise; both are upper-cased in the device locale.
                    s = (wrongAnswers.size() == 0) ? "Без ошибок".toUpperCase(l) : "Результаты".toUpperCase(l);
                    break;
                default:
                    Ticket ticket = wrongAnswers.get(position - 1).ticket;
                    // Numbers the question by its place in the training's ticket list, not by
                    // ticket id: a wrong ticket at index 4 gets 5, and a ticket missing from the
                    // list (indexOf −1) would get 0.
                    int ticketNumber = tickets.indexOf(ticket) + 1;
                    s = ("Вопрос #" + ticketNumber).toUpperCase(l);
                    break;
            }
            return s;
        }
    }

    /**
     * A fragment showing one wrongly answered question with the right answer.
     */
    public static class WrongAnswerFragment extends BaseFragment {

        protected static final String ARG_WRONG_ANSWER_POSITION = "wrong_answer_position";

        /**
         * Passes the index through fragment arguments, which Android keeps across recreation, so a
         * restored fragment still knows which wrong answer it shows.
         */
        public static WrongAnswerFragment newInstance(int wrongAnswerPosition) {
            WrongAnswerFragment fragment = new WrongAnswerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_WRONG_ANSWER_POSITION, wrongAnswerPosition);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pdd_wrong_answer, container, false);

            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView questionTextView = (TextView) view.findViewById(R.id.questionTextView);
            TextView userAnswerTextView = (TextView) view.findViewById(R.id.userAnswerTextView);
            TextView hintTextView = (TextView) view.findViewById(R.id.hintTextView);
            TextView rightAnswerTextView = (TextView) view.findViewById(R.id.rightAnswerTextView);

            // Indexes the current training's wrong-answer list, so that list must still hold at
            // least index + 1 entries whenever the view is rebuilt.
            Training.Answer answer = Training.current.wrongAnswers.get(getArguments().getInt(ARG_WRONG_ANSWER_POSITION));
            Ticket ticket = answer.ticket;

            // Unlike the tab title, the screen name uses the ticket id.
            setScreenName("Работа над ошибками: Вопрос #" + ticket.id);

            // The image stays hidden until the asset loads, and stays hidden if the callback
            // delivers no drawable.
            imageView.setVisibility(View.GONE);
            Utils.asyncGetDrawable("images/tickets/" + ticket.qpic, new Utils.IGetAssetsDrawableCallback() {
                @Override
                public void onLoad(Drawable drawable) {
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });

            questionTextView.setText(ticket.question);
            // Both answers are looked up by index in the ticket's answer list: the user's choice
            // with answer.number and the correct one with ticket.rightAnswer; the hint is rendered
            // from HTML.
            userAnswerTextView.setText(ticket.answers.get(answer.number));
            hintTextView.setText(Html.fromHtml(ticket.hint));
            rightAnswerTextView.setText(ticket.answers.get(ticket.rightAnswer));

            return view;
        }
    }

}
