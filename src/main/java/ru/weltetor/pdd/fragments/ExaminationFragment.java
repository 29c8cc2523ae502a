/*
 * Training screen for an exam that adds a countdown to the action bar. When time runs out it
 * finishes the current training and opens the results. The timer is set up from both onAttach and
 * onCreate, and only a call that finds no custom view in the bar installs it.
 */
package ru.weltetor.pdd.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.activities.ExaminationResultsActivity;
import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.Training;

public class ExaminationFragment extends TrainingFragment
{
    protected static final String TAG = ExaminationFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Examination examination = (Examination) Training.current;
        setScreenName(examination.is2014 ? Statistics.S_EXAMINATION_2014 : Statistics.S_EXAMINATION_2013);

        initTimer();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        initTimer();
    }

    @Override
    protected void finish()
    {
        // Finishes the training even when detached; opening the results and closing the activity
        // only happen while an activity is attached.
        Training.current.finish();

        if (getActivity() != null)
        {
            ExaminationResultsActivity.show();
            getActivity().finish();
        }
    }

    protected void initTimer()
    {
        try
        {
            ActionBar actionBar = ((BaseActionBarActivity) getActivity()).getSupportActionBar();
            // The custom-view check keeps a second initTimer call from stacking another countdown.
            // Any exception, including one from a host that is not a BaseActionBarActivity, is
            // caught and leaves the bar without a timer.
            if (actionBar != null && actionBar.getCustomView() == null)
            {
                actionBar.setCustomView(R.layout.view_examination_timer);
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

                final TextView timerTextView = (TextView) actionBar.getCustomView();

                final Handler handler = new Handler(Looper.getMainLooper());
                Runnable timer = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Allows one minute per ticket, in milliseconds: 20 tickets allow
                        // 1,200,000 ms, shown as 20:00.
                        int maxTime = Examination.current.tickets.size() * 60000;
                        int timeElapsed = Examination.current.getTime();
                        int timeLeft = maxTime - timeElapsed;

                        if (timeLeft < 0)
                            finish();
                        else
                        {
                            // Shows the remaining minutes and seconds: 83,500 ms shows as 01:23.
                            timerTextView.setText(String.format("%02d:%02d", timeLeft / 60000, (timeLeft % 60000) / 1000));

                            // Reschedules itself every 250 ms only while attached, so the loop
                            // stops once the fragment leaves its activity.
                            if (getActivity() != null)
                                handler.postDelayed(this, 250);
                        }
                    }
                };
                timer.run();
            }
        } catch (Exception e)
        {
        }
    }
}
