/*
 * Tests ticket training opened from a card on the main screen. Answers are marked and the strip of
 * past tickets is coloured, and leaving and reopening a card restores its progress. Hint links
 * open the referenced signs, and a second mistake offers registration only once. openCard is
 * shared with other tests to open a card by its list position.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.weltetor.pdd.activities.AuthActivity;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.views.SignesView;

public class CardTrainingTest extends AppTest {
    static TrainingActivity openCard(MainActivity main, int position) {
        ListView cards = (ListView) main.findViewById(R.id.listView);
        // Clicking the row makes MainActivity ask for the training screen, which startNext then
        // launches.
        cards.performItemClick(null, position, 0);
        return startNext(TrainingActivity.class);
    }

    @Test
    public void answersAreMarkedAndThePauseIsRestored() throws Exception {
        MainActivity main = MainActivityTest.launch();
        TrainingActivity training = openCard(main, 0);
        // A card opened fresh starts at its first ticket.
        assertEquals(Training.current.tickets.get(0).question, text(training, R.id.questionTextView).toString());

        answer(training, true);
        assertEquals("Правильно!", text(training, R.id.statusTextView).toString());
        ViewGroup answers = (ViewGroup) training.findViewById(R.id.answersContainer);
        int right = Training.current.getCurrentTicket().rightAnswer;
        // With two answers, 1 - right picks the other one: right 0 gives 1, and right 1 gives 0.
        Spanned wrong = (Spanned) ((TextView) answers.getChildAt(1 - right)).getText();
        // After a right answer the wrong option carries exactly one strikethrough span, while the
        // right one stays plain text.
        assertEquals(1, wrong.getSpans(0, wrong.length(), StrikethroughSpan.class).length);
        assertTrue(!(((TextView) answers.getChildAt(right)).getText() instanceof Spanned));
        // The hint appears once the question has been answered.
        assertEquals(View.VISIBLE, training.findViewById(R.id.hintScrollView).getVisibility());

        click(training, R.id.nextButton);
        answer(training, false);
        assertEquals("Ошибка!", text(training, R.id.statusTextView).toString());
        click(training, R.id.nextButton);
        // Tickets 0 and 1 were answered and ticket 2 was skipped, so the zero-based current number
        // is 3.
        click(training, R.id.skipButton);
        assertEquals(3, Training.current.currentTicketNumber);
        ViewGroup past = (ViewGroup) training.findViewById(R.id.pastNumbersLinearLayout);
        // The strip shows past tickets in order, green for a right answer and red for a wrong one.
        assertEquals(0xFF00CC00, ((ColorDrawable) past.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFCC0000, ((ColorDrawable) past.getChildAt(1).getBackground()).getColor());
        training.finish();

        // the pause brings back both answers and the strip
        training = openCard(main, 0);
        // Only the two answers are restored; the skipped ticket comes back, so the number returns
        // to 2.
        assertEquals(2, Training.current.answers.size());
        assertEquals(2, Training.current.currentTicketNumber);
        past = (ViewGroup) training.findViewById(R.id.pastNumbersLinearLayout);
        assertEquals(0xFFCC0000, ((ColorDrawable) past.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void hintOpensTheSignsOfItsReference() throws Exception {
        TrainingActivity training = openCard(MainActivityTest.launch(), 0);
        answer(training, true);
        TextView hint = (TextView) training.findViewById(R.id.hintTextView);
        Spanned text = (Spanned) hint.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link covers the reference 1.1 in the hint text.
        assertEquals("1.1", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(hint);
        AlertDialog dialog = dialog();
        final SignesView signes = (SignesView) shadowOf(dialog).getView();
        // The sign view gets its child only after background work, so the test waits for it.
        waitFor(() -> signes.getChildCount() == 1);
        // Tapping the signs closes the dialog.
        signes.performClick();
        assertTrue(!dialog.isShowing());

        click(training, R.id.cancelImageView);
        // The cancel icon hides the hint, and the hint button shows it again.
        assertEquals(View.GONE, training.findViewById(R.id.hintScrollView).getVisibility());
        click(training, R.id.hintButton);
        assertEquals(View.VISIBLE, training.findViewById(R.id.hintScrollView).getVisibility());
    }

    @Test
    public void theSecondMistakeOffersRegistrationOnce() throws Exception {
        TrainingActivity training = openCard(MainActivityTest.launch(), 0);
        answer(training, false);
        click(training, R.id.nextButton);
        answer(training, false);
        click(training, R.id.nextButton);
        // The prompt halts the move: the second Next leaves the training on ticket 1.
        assertEquals(1, Training.current.currentTicketNumber);
        // Accepting the prompt opens the auth screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        startNext(AuthActivity.class);

        // The offer is not repeated: this Next moves on to ticket 2 and starts no activity.
        click(training, R.id.nextButton);
        assertEquals(2, Training.current.currentTicketNumber);
        assertNull(nextStarted());
    }
}
