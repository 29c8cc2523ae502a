/*
 * Intro screen before an exam. It shows the examination chance from UserStatistics as a percentage
 * and starts a new examination from its button, refreshing the chance each time the screen
 * resumes.
 */
package ru.weltetor.pdd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.ExaminationActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.views.TextView_Roboto;

public class ExaminationIntroFragment extends BaseFragment
{
    protected TextView_Roboto examinationChanceTextView;

    public static ExaminationIntroFragment newInstance()
    {
        return new ExaminationIntroFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_EXAM_INTRO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_examination_intro, container, false);
        examinationChanceTextView = (TextView_Roboto) view.findViewById(R.id.examinationChanceTextView);
        Button startExam2013Button = (Button) view.findViewById(R.id.startExam2013Button);

        examinationChanceTextView.setTypeface("font/Roboto-Bold.ttf");

        startExam2013Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only this button is wired, and it always passes false to startNewExamination.
                ExaminationActivity.startNewExamination(false);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateViews();
    }

    protected void updateViews()
    {
        // The view field is null until onCreateView has run, so the refresh skips updates before
        // then.
        if (examinationChanceTextView != null)
        {
            // Drops a ".0" from the number text, so a value printed as 75.0 shows as 75%.
            examinationChanceTextView.setText(String.valueOf(UserStatistics.getExaminationChance()).replace(".0", "") + "%");
        }
    }
}
