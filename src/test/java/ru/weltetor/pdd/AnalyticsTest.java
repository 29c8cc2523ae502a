/*
 * Checks that screen views and user actions reach the tracker by reading what it writes to the log
 * under the Tracker tag. It covers page switches, the share button, opening a card and answering a
 * question.
 */
package ru.weltetor.pdd;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Training;

public class AnalyticsTest extends AppTest {
    /**
     * Passes when at least one logged hit contains every given part, in any order. Otherwise it
     * fails and lists all hits, so the message shows what was actually sent.
     */
    static void assertSent(String... parts) {
        List<String> hits = ShadowLog.getLogsForTag("Tracker").stream().map(log -> log.msg).collect(Collectors.toList());
        for (String hit : hits) {
            boolean all = true;
            for (String part : parts) {
                all &= hit.contains(part);
            }
            if (all) {
                return;
            }
        }
        throw new AssertionError(String.join(", ", parts) + " not in " + hits);
    }

    @Test
    public void screensAndActionsReachTheTracker() throws Exception {
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.examButton);
        assertSent("type=screenview", "screen=Экзамен");
        click(main, R.id.shareButton);
        assertSent("type=event", "action=Touches", "label=Рассказать друзьям");

        TrainingActivity training = CardTrainingTest.openCard(main, 0);
        assertSent("type=screenview", "screen=Тренировка по билету");
        // The label numbers answers from one, so the zero-based right-answer index is shifted by
        // one. For example, index 0 is reported as ": 1".
        int right = Training.current.getCurrentTicket().rightAnswer;
        answer(training, true);
        assertSent("label=Правильный ответ на вопрос #1: " + (right + 1));

        // page 0 and a switch of its lists report the list shown
        click(main, R.id.trainingButton);
        assertSent("type=screenview", "screen=Билеты");
        click(main, R.id.themesButton);
        assertSent("type=screenview", "screen=Темы");
    }
}
