/*
 * Examination screen: it keeps TrainingActivity's layout, menu forwarding and fragment hosting,
 * and only swaps in ExaminationFragment through createFragment.
 */
package ru.weltetor.pdd.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.fragments.ExaminationFragment;

public class ExaminationActivity extends TrainingActivity {
    public static void startNewExamination(boolean is2014) {
        // Examination data is prepared before the activity starts, because it is started from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK.
        Examination.startExamination(is2014);
        Intent intent = new Intent(App.context, ExaminationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ExaminationFragment();
    }
}
