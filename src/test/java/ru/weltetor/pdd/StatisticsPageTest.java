/*
 * Tests the statistics page of the main screen. The test seeds answers through UserStatistics,
 * opens the page, and checks one bar per card plus the five weakest themes listed with checked
 * boxes. It then checks that training refuses to start with no theme chosen. With two themes
 * ticked, the training it starts must hold exactly those themes' tickets.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;

public class StatisticsPageTest extends AppTest {
    /**
     * The checkbox ids follow the order of the five recommended-theme rows, from weakest down.
     */
    static final int[] CHECKBOXES = {R.id.recommendTheme1Checkbox, R.id.recommendTheme2Checkbox,
            R.id.recommendTheme3Checkbox, R.id.recommendTheme4Checkbox, R.id.recommendTheme5Checkbox};

    @Test
    public void barsFollowTheCardsAndTheWeakestThemesCanBeTrained() throws Exception {
        // themes 1 to 4 all right, theme 5 once: themes 6 to 9 and then 5 are the weakest
        for (Ticket ticket : Data.tickets) {
            // Every ticket of themes 1 to 4 is answered right, and so is ticket id 5. No other
            // ticket gets an answer.
            if (ticket.theme <= 4 || ticket.id == 5) {
                UserStatistics.setTicketAnswer(ticket, ticket.rightAnswer);
            }
        }
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.statisticsButton);

        ViewGroup columns = (ViewGroup) main.findViewById(R.id.statisticsColumnsLayout);
        // There is one column per card, 40 in all, whatever the user has unlocked.
        assertEquals(40, columns.getChildCount());
        int correct = UserStatistics.getNumberOfCorrectAnswersForCard(1);
        assertEquals(5, correct);
        // A bar is 5 dp tall per right answer, so card 1's 5 answers give dpToPx(25).
        assertEquals(Utils.dpToPx(correct * 5), ((ViewGroup) columns.getChildAt(0)).getChildAt(0).getLayoutParams().height);

        int[] titles = {R.id.recommendTheme1TitleTextView, R.id.recommendTheme2TitleTextView,
                R.id.recommendTheme3TitleTextView, R.id.recommendTheme4TitleTextView, R.id.recommendTheme5TitleTextView};
        // Themes 6 to 9 have no right answers and come first in theme order. Theme 5, with one
        // right answer, comes after them.
        int[] weakest = {6, 7, 8, 9, 5};
        for (int i = 0; i < 5; i++) {
            assertEquals(Data.themes.get(weakest[i] - 1).title, text(main, titles[i]).toString());
            CheckBox checkBox = (CheckBox) main.findViewById(CHECKBOXES[i]);
            assertTrue(checkBox.isChecked());
            checkBox.setChecked(false);
        }
        click(main, R.id.startTrainingButton);
        // With every box cleared, the start button shows this message instead of starting
        // training.
        assertEquals("Выберите хотя бы одну тему!", shadowOf(dialog()).getMessage().toString());

        ((CheckBox) main.findViewById(CHECKBOXES[1])).setChecked(true);
        ((CheckBox) main.findViewById(CHECKBOXES[4])).setChecked(true);
        click(main, R.id.startTrainingButton);
        startNext(TrainingActivity.class);
        // Box index 1 is theme 7, at list index 6, and box index 4 is theme 5, at list index 4.
        // Only the size and the set of tickets are compared, so the order in the training is not
        // checked.
        List<Ticket> expected = new ArrayList<>(Data.themes.get(6).getTickets());
        expected.addAll(Data.themes.get(4).getTickets());
        assertEquals(expected.size(), Training.current.tickets.size());
        assertTrue(Training.current.tickets.containsAll(expected));
    }
}
