/*
 * Tests the training and exam rules through Training and Examination directly, with no screens.
 * The answer helper sets an answer on the current ticket and moves to the next one. The tests
 * cover resuming a paused card, failing on a third mistake, passing on 20 right answers, the
 * exam's mistake and time limits, and the 2014 exam's extra questions.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserStatistics;

public class TrainingRulesTest extends AppTest {
    static void answer(boolean right) {
        int rightAnswer = Training.current.getCurrentTicket().rightAnswer;
        // (r + 1) % 2 is always 0 or 1 and never equals r: 0 gives 1, 1 gives 0, and 2 or more
        // gives 0 or 1. So a wrong answer is always one of the first two options.
        Training.current.setAnswer(right ? rightAnswer : (rightAnswer + 1) % 2);
        Training.current.nextTicket();
    }

    @Test
    public void aPauseKeepsTheAnswersAndTheTimeSpent() {
        Training.startNewTraining(2, null);
        answer(true);
        // The clock moves back 30 seconds between the answers, so the resumed card must carry the
        // time spent across the restart.
        Training.current.startUTC -= 30000;
        answer(false);

        Training.startNewTraining(2, null);
        assertEquals(2, Training.current.answers.size());
        assertEquals(1, Training.current.wrongAnswers.size());
        // The resumed card stands on ticket index 2, the first one without an answer.
        assertEquals(2, Training.current.currentTicketNumber);
        assertTrue(Training.current.getTime() >= 30000);
        assertEquals(1, UserStatistics.getNumberOfCorrectAnswersForCard(2));
    }

    @Test
    public void aThirdMistakeFailsTheCardAndDropsItsPause() {
        Training.startNewTraining(3, null);
        answer(true);
        answer(false);
        answer(false);
        // Two mistakes still leave the card open; the third one below fails it.
        assertFalse(Training.current.isFailed());
        answer(false);
        assertTrue(Training.current.isFailed());
        // the answers so far count in the statistics, and the card opens afresh
        assertEquals(0, UserStatistics.getCardStatus(3));
        Training.startNewTraining(3, null);
        assertEquals(0, Training.current.answers.size());
    }

    @Test
    public void allRightAnswersPassTheCard() {
        Training.startNewTraining(4, null);
        for (int i = 0; i < 20; i++) {
            answer(true);
        }
        assertFalse(Training.current.isActive());
        assertFalse(Training.current.isFailed());
        assertEquals(1, UserStatistics.getCardStatus(4));
        assertEquals(20, UserStatistics.getNumberOfCorrectAnswersForCard(4));
    }

    @Test
    public void theExamEndsOnAThirdMistake() {
        // false chooses the exam without the added questions; it has 20 questions.
        Examination.startExamination(false);
        assertEquals(20, Training.current.tickets.size());
        answer(false);
        answer(false);
        assertTrue(Training.current.isActive());
        answer(false);
        // The third mistake ends the exam at once, but isFailed is checked only after finish().
        assertFalse(Training.current.isActive());
        Training.current.finish();
        assertTrue(Training.current.isFailed());
    }

    @Test
    public void theExamEndsWhenTimeRunsOut() {
        Examination.startExamination(false);
        answer(true);
        // Moving the start 21 minutes back must end the exam even though only one answer was
        // given.
        Training.current.startUTC -= 21 * 60000;
        assertFalse(Training.current.isActive());
        Training.current.finish();
        assertTrue(Training.current.isFailed());
    }

    @Test
    public void the2014ExamAddsFiveQuestionsOfTheSameSectionPerMistake() {
        // true chooses the 2014 exam. One early mistake adds 5 questions, so 20 + 5 = 25 and the
        // exam stays open.
        Examination.startExamination(true);
        answer(false);
        for (int i = 1; i < 20; i++) {
            answer(true);
        }
        assertEquals(25, Training.current.tickets.size());
        assertTrue(Training.current.isActive());
        // The section is (id − 1) / 5 % 4. For example, id 23 gives 22 / 5 = 4, and 4 % 4 = 0. The
        // last added question must be in the same section as the missed first one.
        int section = (Training.current.tickets.get(0).id - 1) / 5 % 4;
        assertEquals(section, (Training.current.tickets.get(24).id - 1) / 5 % 4);
        for (int i = 0; i < 5; i++) {
            answer(true);
        }
        assertFalse(Training.current.isActive());
        assertFalse(Training.current.isFailed());
    }
}
