/*
 * Shows the list of themes, each with the share of its questions the user has answered correctly,
 * and starts a training on a theme when its row is tapped. The adapter reads the shared
 * Data.themes, UserData and UserStatistics each time it is asked. For non-premium users it limits
 * the number of rows and turns the last visible row into an upgrade view. Because onResume asks
 * the adapter to redraw, the rows are rebuilt from that shared data every time the page returns.
 */
package ru.weltetor.pdd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.views.TextView_Roboto;
import ru.weltetor.pdd.views.UpgradeView;

public class ThemesFragment extends BaseFragment {

    public static ThemesFragment newInstance() {
        return new ThemesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen name is set once the fragment is created, before any view exists.
        setScreenName(Statistics.S_THEMES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdd_by_themes, container, false);

        ListView listView = (ListView)view.findViewById(R.id.listView);

        listView.setAdapter(themesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into Data.themes, the same mapping
                // that getView uses.
                Theme theme = (Theme)themesAdapter.getItem(position);

                // Themes with no tickets are drawn greyed out, and a tap on them does nothing.
                if(theme.ticketsNumber != 0) {
                    TrainingActivity.startNewTraining(getActivity(), 0, theme);
                }
            }
        });

        return view;
    }

    /**
     * Created as a field initializer, so it already exists when onCreateView attaches it and when
     * onResume refreshes it.
     */
    protected BaseAdapter themesAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Premium users see every theme. Others get 11 rows plus 5 for each bonus earned; for
            // example, a user who left a review but told no friends gets 16 rows.
            if(UserData.isPremium()) {
                return Data.themes.size();
            } else {
                return 11 + (UserData.isUserLeftReview() ? 5 : 0) + (UserData.isUserToldFriends() ? 5 : 0);
            }
        }

        @Override
        public Object getItem(int position) {
            return Data.themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When fewer rows than themes are shown, the last row is an upgrade offer instead of a
            // theme. With 11 rows, positions 0–9 are themes and position 10 is the upgrade view.
            if(getCount() < Data.themes.size() && position == getCount() - 1) {
                return getUpgradeView(convertView, parent);
            }

            // A recycled row may be an UpgradeView, which lacks the title and percentage views, so
            // a fresh item layout is inflated in that case.
            if(convertView == null || convertView instanceof UpgradeView) {
                convertView = getLayoutInflater(getArguments()).inflate(R.layout.list_item_training, parent, false);
            }

            TextView_Roboto titleTextView = (TextView_Roboto)convertView.findViewById(R.id.titleTextView);
            TextView_Roboto numberOfCorrectAnswersTextView = (TextView_Roboto)convertView.findViewById(R.id.numberOfCorrectAnswersTextView);

            Theme theme = (Theme)getItem(position);

            titleTextView.setText(theme.title);
            titleTextView.setTextColor(theme.ticketsNumber == 0 ? 0xFF999999 : 0xFF222222);
            int numberOfCorrectAnswersPercent = UserStatistics.getNumberOfCorrectAnswersForTheme(theme.id);
            // Turns the count of correct answers into a whole-number percentage of the theme's
            // tickets; for example, 7 of 20 gives 35. Empty themes are forced to 0, which also
            // avoids dividing by zero.
            numberOfCorrectAnswersPercent = theme.ticketsNumber == 0 ? 0 : numberOfCorrectAnswersPercent * 100 / theme.ticketsNumber;
            numberOfCorrectAnswersTextView.setText(String.valueOf(numberOfCorrectAnswersPercent) + "%");
            // A 0% badge is hidden rather than shown.
            numberOfCorrectAnswersTextView.setVisibility(numberOfCorrectAnswersPercent > 0 ? View.VISIBLE : View.GONE);

            // Below 50% uses the low colour, 50–89% the middle colour, and 90% or more the high
            // colour.
            if(numberOfCorrectAnswersPercent < 50) {
                numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_low));
            } else if(numberOfCorrectAnswersPercent < 90) {
                numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_middle));
            } else {
                numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_high));
            }

            return convertView;
        }

        protected View getUpgradeView(View convertView, ViewGroup parent) {
            // A recycled upgrade row is refreshed through update() instead of being replaced with
            // a new one.
            if(convertView instanceof UpgradeView) {
                ((UpgradeView)convertView).update();
            } else {
                convertView = new UpgradeView(getActivity());
            }

            return convertView;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the counts and percentages after a training, a bonus or a purchase.
        themesAdapter.notifyDataSetChanged();
    }
}
