/*
 * Statistics screen that, on each resume, shows five recommended themes from UserStatistics with
 * every checkbox ticked. It also sets the height of each bar column from that card's number of
 * correct answers. The start button collects the checked themes in checkbox order and starts a
 * training over one combined Theme. If no theme is checked, it shows an alert instead.
 */
package ru.weltetor.pdd.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;
import ru.weltetor.pdd.views.Button_Roboto;
import ru.weltetor.pdd.views.TextView_Roboto;

public class StatisticsFragment extends BaseFragment {

    /**
     * Each child is a ViewGroup whose first child is the bar, laid out with
     * FrameLayout.LayoutParams.
     */
    protected LinearLayout statisticsColumnsLayout;
    protected TextView_Roboto recommendTheme1TitleTextView, recommendTheme2TitleTextView,
        recommendTheme3TitleTextView, recommendTheme4TitleTextView, recommendTheme5TitleTextView;
    protected CheckBox recommendTheme1Checkbox, recommendTheme2Checkbox, recommendTheme3Checkbox,
        recommendTheme4Checkbox, recommendTheme5Checkbox;
    /**
     * Filled by updateViews; the click handler reads positions 0 to 4, so it relies on at least
     * five recommended themes.
     */
    protected List<Theme> recommendThemes;
    protected Button_Roboto startTrainingButton;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_STATISTICS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdd_statistics, container, false);


        statisticsColumnsLayout = (LinearLayout)view.findViewById(R.id.statisticsColumnsLayout);
        recommendTheme1TitleTextView = (TextView_Roboto)view.findViewById(R.id.recommendTheme1TitleTextView);
        recommendTheme1Checkbox = (CheckBox)view.findViewById(R.id.recommendTheme1Checkbox);
        recommendTheme2TitleTextView = (TextView_Roboto)view.findViewById(R.id.recommendTheme2TitleTextView);
        recommendTheme2Checkbox = (CheckBox)view.findViewById(R.id.recommendTheme2Checkbox);
        recommendTheme3TitleTextView = (TextView_Roboto)view.findViewById(R.id.recommendTheme3TitleTextView);
        recommendTheme3Checkbox = (CheckBox)view.findViewById(R.id.recommendTheme3Checkbox);
        recommendTheme4TitleTextView = (TextView_Roboto)view.findViewById(R.id.recommendTheme4TitleTextView);
        recommendTheme4Checkbox = (CheckBox)view.findViewById(R.id.recommendTheme4Checkbox);
        recommendTheme5TitleTextView = (TextView_Roboto)view.findViewById(R.id.recommendTheme5TitleTextView);
        recommendTheme5Checkbox = (CheckBox)view.findViewById(R.id.recommendTheme5Checkbox);
        startTrainingButton = (Button_Roboto)view.findViewById(R.id.startTrainingButton);

        startTrainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked themes are added in checkbox order 1 to 5, which sets the order of
                // tickets in the combined theme.
                final List<Theme> themes = new ArrayList<>();
                if (recommendTheme1Checkbox.isChecked()) {
                    themes.add(recommendThemes.get(0));
                }
                if (recommendTheme2Checkbox.isChecked()) {
                    themes.add(recommendThemes.get(1));
                }
                if (recommendTheme3Checkbox.isChecked()) {
                    themes.add(recommendThemes.get(2));
                }
                if (recommendTheme4Checkbox.isChecked()) {
                    themes.add(recommendThemes.get(3));
                }
                if (recommendTheme5Checkbox.isChecked()) {
                    themes.add(recommendThemes.get(4));
                }

                // Starting a training needs at least one theme; the OK button only dismisses the
                // alert.
                if (themes.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                        .setMessage("Выберите хотя бы одну тему!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                } else {
                    // The anonymous Theme rebuilds its list on every getTickets call by appending
                    // each selected theme's tickets in turn; a ticket found in two themes appears
                    // twice.
                    TrainingActivity.startNewTraining(getActivity(), -1, new Theme() {
                        @Override
                        public List<Ticket> getTickets() {
                            List<Ticket> result = new ArrayList<>();
                            for (Theme theme : themes) {
                                result.addAll(theme.getTickets());
                            }
                            return result;
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the recommendations and bars current when the user
        // returns from a training.
        updateViews();
    }

    protected void updateViews() {
        // Any exception, such as fewer than five themes or a column that does not match the casts,
        // ends the update silently; views set before the failure keep their new values, and later
        // ones keep their old values.
        try {
            recommendThemes = UserStatistics.getRecommendedThemes();
            recommendTheme1TitleTextView.setText(recommendThemes.get(0).title);
            recommendTheme2TitleTextView.setText(recommendThemes.get(1).title);
            recommendTheme3TitleTextView.setText(recommendThemes.get(2).title);
            recommendTheme4TitleTextView.setText(recommendThemes.get(3).title);
            recommendTheme5TitleTextView.setText(recommendThemes.get(4).title);
            // Every refresh ticks all five boxes again, discarding the user's earlier choices.
            recommendTheme1Checkbox.setChecked(true);
            recommendTheme2Checkbox.setChecked(true);
            recommendTheme3Checkbox.setChecked(true);
            recommendTheme4Checkbox.setChecked(true);
            recommendTheme5Checkbox.setChecked(true);

            // column bar height follows the number of correct answers per card
            for (int i = 0; i < statisticsColumnsLayout.getChildCount(); i++) {
                View v = ((ViewGroup)statisticsColumnsLayout.getChildAt(i)).getChildAt(0);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
                // Child i shows card i + 1 because cards are numbered from 1; 4 correct answers
                // give 4 * 5 = 20 dp, converted to pixels.
                lp.height = Utils.dpToPx(UserStatistics.getNumberOfCorrectAnswersForCard(i + 1) * 5);
                v.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
    }
}
