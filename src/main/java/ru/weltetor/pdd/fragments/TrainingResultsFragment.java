/*
 * Shows the outcome of the run held in the shared Training.current, which must be set before this
 * fragment is created. It shows a pass or fail heading worded for an exam or a training, the
 * numbers of right and wrong answers, and the elapsed time. Its buttons restart the same run, move
 * on to the next card, or hand work on mistakes to the hosting TrainingResultsActivity. Restart
 * and next also finish the hosting activity after launching.
 */
package ru.weltetor.pdd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.ExaminationActivity;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.activities.TrainingResultsActivity;
import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.views.TextView_Roboto;

public class TrainingResultsFragment extends BaseFragment {

    public static TrainingResultsFragment newInstance() {
        return new TrainingResultsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exams and trainings report under separate screen names, chosen by the runtime type of
        // the current run.
        setScreenName(Training.current instanceof Examination ? Statistics.S_EXAMINATION_RESULTS : Statistics.S_TRAINING_RESULTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdd_training_results, container, false);
        TextView_Roboto resultTextView = (TextView_Roboto)view.findViewById(R.id.resultTextView);
        TextView_Roboto correctNumberTextView = (TextView_Roboto)view.findViewById(R.id.correctNumberTextView);
        TextView_Roboto wrongNumberTextView = (TextView_Roboto)view.findViewById(R.id.wrongNumberTextView);
        TextView_Roboto timeTextView = (TextView_Roboto)view.findViewById(R.id.timeTextView);

        // Captured once so the type checks below all test the same run.
        final Training training = Training.current;

        resultTextView.setTypeface("font/Roboto-Thin.ttf");
        if (training instanceof Examination) {
            resultTextView.setText(getString(training.isFailed() ? R.string.examination_result_failed : R.string.examination_result_succeed));
        } else {
            resultTextView.setText(getString(training.isFailed() ? R.string.training_result_failed : R.string.training_result_succeed));
        }

        // The number of right answers is derived, not stored: with 20 answers of which 3 are
        // wrong, this shows 17.
        correctNumberTextView.setText(String.valueOf(training.answers.size() - training.wrongAnswers.size()));
        wrongNumberTextView.setText(String.valueOf(training.wrongAnswers.size()));
        // The stamps are in milliseconds. For 125000 ms, sec is 125 and min is 2, so the text
        // becomes "2м. 5c.". Under a minute only the seconds part is shown.
        long sec = (training.endUTC - training.startUTC) / 1000;
        long min = sec / 60;
        String timeStr = String.valueOf(sec % 60) + "c.";
        if (min > 0) {
            timeStr = String.valueOf(min) + "м. " + timeStr;
        }
        timeTextView.setText(timeStr);

        Button repeatButton = (Button)view.findViewById(R.id.repeatButton);
        Button nextButton = (Button)view.findViewById(R.id.nextButton);
        Button workOnBugsButton = (Button)view.findViewById(R.id.workOnBugsButton);

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (training instanceof Examination) {
                    // The new exam keeps the same is2014 flag as the finished one.
                    ExaminationActivity.startNewExamination(((Examination)Training.current).is2014);
                } else {
                    TrainingActivity.startNewTraining(getActivity(), Training.current.card, Training.current.theme);
                }
                getActivity().finish();
            }
        });

        // Exams have no next step, so the button is hidden. A card value of -1 marks a run by
        // theme rather than by card, and that picks the label.
        if (training instanceof Examination) {
            nextButton.setVisibility(View.GONE);
        } else if (Training.current.card != -1) {
            nextButton.setText(getString(R.string.training_result_next_card));
        } else {
            nextButton.setText(getString(R.string.training_result_next_theme));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a theme run nothing new is started, so the tap only closes the results.
                if (Training.current.card != -1) {
                    TrainingActivity.startNewTraining(getActivity(), Training.current.card + 1, null);
                }
                getActivity().finish();
            }
        });

        // Work on mistakes is offered only for a training with at least one wrong answer.
        if (training instanceof Examination || training.wrongAnswers.size() == 0) {
            workOnBugsButton.setVisibility(View.GONE);
        } else {
            workOnBugsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainingResultsActivity activity = (TrainingResultsActivity)getActivity();
                    // getActivity() returns null once the fragment is detached, so a late tap does
                    // nothing.
                    if (activity != null) {
                        activity.worksOnBugs();
                    }
                }
            });
        }

        return view;
    }
}
