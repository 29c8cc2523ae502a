/*
 * Tests the exam flow started from the exam page. It covers the pass chance shown after 20 right
 * answers, passing with a single mistake, failing on the third mistake and failing when the 20
 * minutes run out. Each path ends on the results screen, reached through startNext.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.weltetor.pdd.activities.ExaminationActivity;
import ru.weltetor.pdd.activities.ExaminationResultsActivity;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserStatistics;

public class ExamTest extends AppTest {
    static ExaminationActivity startExam() throws Exception {
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.examButton);
        click(main, R.id.startExam2013Button);
        return startNext(ExaminationActivity.class);
    }

    @Test
    public void passingTheExamWithTheIntroShowingTheChance() throws Exception {
        // Records right answers for tickets 1 to 20 so the exam page has statistics to work from;
        // with these it shows 2%.
        for (int id = 1; id <= 20; id++) {
            UserStatistics.setTicketAnswer(Data.ticketsById.get(id), Data.ticketsById.get(id).rightAnswer);
        }
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.examButton);
        assertEquals("2%", text(main, R.id.examinationChanceTextView).toString());

        ExaminationActivity exam = startExam();
        assertTrue(Training.current instanceof Examination);
        TextView timer = (TextView) exam.getSupportActionBar().getCustomView();
        // The timer starts at 20:00 and may already have ticked a few seconds, hence 19:5x is
        // accepted too.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("(20:00|19:5\\d)"));
        for (int i = 0; i < 20; i++) {
            // Only the fourth question is answered wrongly, and the hint stays hidden for every
            // question of the exam.
            answer(exam, i != 3);
            assertEquals(View.GONE, exam.findViewById(R.id.hintScrollView).getVisibility());
            assertEquals(View.GONE, exam.findViewById(R.id.hintButton).getVisibility());
            // next closes the registration prompt if it appears after a mistake.
            next(exam);
        }
        ExaminationResultsActivity results = startNext(ExaminationResultsActivity.class);
        assertEquals("Экзамен сдан", text(results, R.id.resultTextView).toString());
        click(results, R.id.repeatButton);
        startNext(ExaminationActivity.class);
        // Repeating starts a new exam with no answers.
        assertEquals(0, Training.current.answers.size());
    }

    @Test
    public void theThirdMistakeEndsTheExamFailed() throws Exception {
        ExaminationActivity exam = startExam();
        for (int i = 0; i < 3; i++) {
            answer(exam, false);
            next(exam);
        }
        ExaminationResultsActivity results = startNext(ExaminationResultsActivity.class);
        assertEquals("Экзамен не сдан", text(results, R.id.resultTextView).toString());
    }

    @Test
    public void runningOutOfTimeEndsTheExamFailed() throws Exception {
        startExam();
        // Moving the start back by 20 minutes uses up the exam time; idling 250 ms lets a timer
        // tick notice this and end the exam.
        Training.current.startUTC -= 20 * 60000;
        idleFor(250);
        ExaminationResultsActivity results = startNext(ExaminationResultsActivity.class);
        assertEquals("Экзамен не сдан", text(results, R.id.resultTextView).toString());
    }
}
