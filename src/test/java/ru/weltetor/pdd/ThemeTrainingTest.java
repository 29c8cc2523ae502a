/*
 * Tests training by theme from the main screen's themes list. A theme with no questions is greyed
 * and ignores taps. Tapping theme 1 starts a training of only its tickets. One right answer must
 * show on that theme's badge once the main screen resumes. The ActivityController is kept so the
 * main screen can be paused and resumed around the training.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.data.entries.Ticket;

public class ThemeTrainingTest extends AppTest {
    /**
     * The adapter builds a fresh row with no view to reuse, so the badge reflects the adapter's
     * data at call time rather than a row on screen.
     */
    static TextView badge(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.numberOfCorrectAnswersTextView);
    }

    @Test
    public void eachAnswerCountsForItsThemeAtOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.themesButton);
        ListView themes = (ListView) main.findViewById(R.id.listView);
        // The badge is hidden while the theme has no right answers.
        assertEquals(View.GONE, badge(themes, 0).getVisibility());

        // a theme with no questions is greyed and does nothing
        assertEquals(0, Data.themes.get(9).ticketsNumber);
        TextView empty = (TextView) themes.getAdapter().getView(9, null, themes).findViewById(R.id.titleTextView);
        // The colour is an opaque grey, given with its alpha byte.
        assertEquals(0xFF999999, empty.getCurrentTextColor());
        themes.performItemClick(null, 9, 0);
        // Tapping the empty theme starts no activity.
        assertNull(nextStarted());

        themes.performItemClick(null, 0, 0);
        // The pause and the resume at the end follow the real screen life cycle. The resume is
        // what brings the badge up to date.
        controller.pause();
        TrainingActivity training = startNext(TrainingActivity.class);
        assertEquals(Data.themes.get(0).ticketsNumber, Training.current.tickets.size());
        for (Ticket ticket : Training.current.tickets) {
            assertEquals(1, ticket.theme);
        }
        Ticket first = Training.current.getCurrentTicket();
        answer(training, true);
        assertTrue(UserStatistics.isCorrectAnswer(first.id));
        training.finish();

        controller.resume();
        // Integer division gives the percentage: one right answer out of 30 questions would show
        // "3%".
        assertEquals(100 / Data.themes.get(0).ticketsNumber + "%", badge(themes, 0).getText().toString());
    }
}
