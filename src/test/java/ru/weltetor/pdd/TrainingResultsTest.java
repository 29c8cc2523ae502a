/*
 * Tests the results screen shown after a card's 20 questions. finishCard opens the card at list
 * position 4, which is card 5, and pushes its start time back 30 seconds. It answers the first
 * right questions correctly and the rest wrongly. The tests then check the summary, one tab per
 * mistake, the repeat button and the next-card button.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.activities.TrainingResultsActivity;
import ru.weltetor.pdd.data.Training;

public class TrainingResultsTest extends AppTest {
    static TrainingResultsActivity finishCard(int right) throws Exception {
        TrainingActivity training = CardTrainingTest.openCard(MainActivityTest.launch(), 4);
        // Pushing the start time back makes the time spent at least 30 seconds, which the repeat
        // check later needs to tell apart from a fresh clock.
        Training.current.startUTC -= 30000;
        for (int i = 0; i < 20; i++) {
            answer(training, i < right);
            next(training);
        }
        return startNext(TrainingResultsActivity.class);
    }

    @Test
    public void summaryAndOneTabPerMistake() throws Exception {
        TrainingResultsActivity results = finishCard(18);
        // 18 right means 2 wrong, so there are 3 tabs: the summary plus one for each mistake.
        assertEquals(3, results.getSupportActionBar().getTabCount());
        assertEquals("Билет пройден", text(results, R.id.resultTextView).toString());
        assertEquals("18", text(results, R.id.correctNumberTextView).toString());
        assertEquals("2", text(results, R.id.wrongNumberTextView).toString());

        click(results, R.id.workOnBugsButton);
        // Work on bugs jumps to tab 1, the first mistake, which shows the user's answer and the
        // right one.
        assertEquals(1, ((ViewPager) results.findViewById(R.id.pager)).getCurrentItem());
        Training.Answer wrong = Training.current.wrongAnswers.get(0);
        assertEquals(wrong.ticket.answers.get(wrong.number), text(results, R.id.userAnswerTextView).toString());
        assertEquals(wrong.ticket.answers.get(wrong.ticket.rightAnswer), text(results, R.id.rightAnswerTextView).toString());

        long repeated = System.currentTimeMillis();
        click(results, R.id.repeatButton);
        startNext(TrainingActivity.class);
        // Repeat reopens card 5, the card just finished.
        assertEquals(5, Training.current.card);
        // the repeat's clock starts at the tap, not back by the finished card's time
        assertTrue(Training.current.startUTC >= repeated);
    }

    @Test
    public void aFailedCardOffersTheNextOne() throws Exception {
        // 17 right means 3 mistakes, so the card fails and the next button moves on to card 6.
        TrainingResultsActivity results = finishCard(17);
        assertEquals("Билет не пройден", text(results, R.id.resultTextView).toString());
        click(results, R.id.nextButton);
        startNext(TrainingActivity.class);
        assertEquals(6, Training.current.card);
    }
}
