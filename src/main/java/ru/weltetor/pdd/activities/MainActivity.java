/*
 * Main screen: a four-page ViewPager driven by custom buttons instead of an action bar or tab
 * titles. The page-change listener slides a quarter-width indicator under the buttons, reruns
 * onResume on the newly selected page, reports its screen name and hides the keyboard. The
 * training, exam, statistics and PDD buttons select pages 0 to 3, and that order matches
 * PagerAdapter.getItem. The search, profile and share buttons open other screens or share. Each
 * resume refreshes the visible page and starts UpdateService.
 */
package ru.weltetor.pdd.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.ExaminationIntroFragment;
import ru.weltetor.pdd.fragments.PDDFragment;
import ru.weltetor.pdd.fragments.StatisticsFragment;
import ru.weltetor.pdd.fragments.TrainingListsFragment;
import ru.weltetor.pdd.services.UpdateService;
import ru.weltetor.pdd.util.Utils;

public class MainActivity extends BaseActionBarActivity {
    protected View trainingButton;
    protected View examButton;
    protected View statisticsButton;
    protected View pddButton;
    protected View searchButton;
    protected View profileButton;
    protected View shareButton;
    protected View pagerIndicatorView;
    protected ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action bar is hidden because the buttons below act as the navigation.
        getSupportActionBar().hide();

        trainingButton = findViewById(R.id.trainingButton);
        examButton = findViewById(R.id.examButton);
        statisticsButton = findViewById(R.id.statisticsButton);
        pddButton = findViewById(R.id.pddButton);
        pagerIndicatorView = findViewById(R.id.pagerIndicatorView);
        viewPager = (ViewPager) findViewById(R.id.pager);
        searchButton = findViewById(R.id.searchButton);
        profileButton = findViewById(R.id.profileButton);
        shareButton = findViewById(R.id.shareButton);

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerIndicatorView.getLayoutParams();
                // The margin follows the swipe; e.g. with a 270 px indicator, position 1 and
                // offset 0.5 give 270 + 135 = 405 px.
                params.leftMargin = params.width * position + (int) (params.width * positionOffset);
                pagerIndicatorView.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                FragmentManager fm = getSupportFragmentManager();
                // Pending adapter transactions are run first so that a page just added can be
                // found by its tag.
                fm.executePendingTransactions();
                // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>",
                // which is how the page fragment is found here.
                Fragment fragment = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
                if (fragment != null) {
                    // The ViewPager keeps neighbouring pages already resumed, so onResume is
                    // called again to let the selected page refresh its content.
                    fragment.onResume();
                    ((BaseFragment) fragment).sendScreenName();
                }
                // Focus and the soft keyboard from a text field on the previous page would
                // otherwise stay over the new page.
                View focused = getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager) App.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    focused.clearFocus();
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerIndicatorView.getLayoutParams();
        // One quarter of the screen width, one slot for each of the four pages and buttons.
        params.width = metrics.widthPixels / 4;
        pagerIndicatorView.setLayoutParams(params);

        trainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        pddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.show(MainActivity.this);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users go to their profile; everyone else goes to sign-in.
                if (UserData.isUserAuthorized()) {
                    ProfileActivity.show(MainActivity.this);
                } else {
                    AuthActivity.show(MainActivity.this);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistics.sendUserAction(Statistics.A_SHARE);
                Utils.share();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        // Same lookup as in onPageSelected, applied to the page visible on return.
        Fragment fragment = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onResume();
            ((BaseFragment) fragment).sendScreenName();
        } else if (viewPager.getCurrentItem() == 0) {
            Statistics.sendScreen(Statistics.S_PDD);
        }
        // Started on every resume, not just at creation.
        App.context.startService(new Intent(App.context, UpdateService.class));
    }

    /**
     * Fixed adapter of four pages; getCount keeps positions within 0 to 3, so the null fallback in
     * getItem is never returned.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = TrainingListsFragment.newInstance();
                    break;
                case 1:
                    fragment = ExaminationIntroFragment.newInstance();
                    break;
                case 2:
                    fragment = StatisticsFragment.newInstance();
                    break;
                case 3:
                    // The PDD tab opens the top-level group, while nested groups open in
                    // PDDActivity.
                    fragment = PDDFragment.newInstance(Data.mainPDDGroup);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the buttons, not a title strip, label the pages.
            return "";
        }
    }
}
