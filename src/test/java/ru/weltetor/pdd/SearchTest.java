/*
 * Tests for the search screen, run on Robolectric. The search helper types a query into the action
 * bar's text view and waits for the result list to change size. The first test counts matches
 * against the question bank, checks that an emptied field keeps the results, and checks that a
 * free question opens with its right answer marked. The second test opens a question with an id
 * between 301 and 400: a dialog appears until the review and friends flags are both set on
 * UserData.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.SearchActivity;
import ru.weltetor.pdd.activities.TicketActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.entries.Ticket;

public class SearchTest extends AppTest {
    /**
     * The wait ends only when the row count differs from the count before typing, so the query
     * must give a different number of rows than were shown.
     */
    static ListView search(SearchActivity activity, String query) {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        final int before = list.getCount();
        ((TextView) activity.getSupportActionBar().getCustomView()).setText(query);
        waitFor(() -> list.getCount() != before);
        return list;
    }

    @Test
    public void findsTheQuestionsHoldingEveryWordAndOpensThem() throws Exception {
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.searchButton);
        SearchActivity activity = startNext(SearchActivity.class);

        // The query has a double space and capitals. The expected count below is taken from the
        // lower-case phrase with its last word cut to "дорог", so the list must ignore case and
        // extra spaces.
        ListView list = search(activity, "Главной  ДОРОГИ");
        int expected = 0;
        for (Ticket ticket : Data.tickets) {
            expected += ticket.question.contains("главной дорог") ? 1 : 0;
        }
        // Without this check both counts could be zero and the test would pass while proving
        // nothing.
        assertTrue(expected > 0);
        assertEquals(expected, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(((Ticket) list.getAdapter().getItem(i)).question.contains("главной дороге"));
        }

        // an empty field leaves the list as it is
        ((TextView) activity.getSupportActionBar().getCustomView()).setText("");
        idle();
        assertEquals(expected, list.getCount());

        Ticket first = (Ticket) list.getAdapter().getItem(0);
        // The first hit must have an id of 200 or less, so tapping it opens the question instead
        // of the limit dialog shown in the next test.
        assertTrue(first.id <= 200);
        list.performItemClick(null, 0, 0);
        TicketActivity ticket = startNext(TicketActivity.class);
        assertEquals(first.question, text(ticket, R.id.questionTextView).toString());
        // The answers container is read by the answer's index, so child rightAnswer is the right
        // answer's view. Drawables are compared by constant state, since getDrawable builds a new
        // instance each time.
        TextView right = (TextView) ((ViewGroup) ticket.findViewById(R.id.answersContainer)).getChildAt(first.rightAnswer);
        assertEquals(first.answers.get(first.rightAnswer), right.getText().toString());
        assertEquals(ticket.getResources().getDrawable(R.drawable.bg_training_button_correct).getConstantState(),
                right.getBackground().getConstantState());
    }

    @Test
    public void aQuestionPastTheFreeLimitOffersThePurchase() throws Exception {
        SearchActivity activity = start(SearchActivity.class, null);
        ListView list = search(activity, "На гололёде можно ли ехать на мопеде");
        // The last row of this result is taken to be a question beyond the free range.
        Ticket ticket = (Ticket) list.getAdapter().getItem(list.getCount() - 1);
        assertTrue(ticket.id > 200);
        list.performItemClick(null, list.getCount() - 1, 0);
        AlertDialog oops = dialog();
        assertEquals("Упс", shadowOf(oops).getTitle().toString());
        oops.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !oops.isShowing());
        idle();
        assertFalse(UserData.isPremium());

        // each bonus lets 100 more questions open
        assertTrue(ticket.id > 300 && ticket.id <= 400);
        // With only the review flag set, id 300 or more is still out of reach, so a second, new
        // dialog must appear instead of the old one.
        UserData.setIsUserLeftReview(true);
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(dialog() != oops);
        // Both flags together give 200 + 100 + 100 = 400, which covers this ticket, so tapping it
        // now starts the ticket screen.
        UserData.setIsUserToldFriends(true);
        list.performItemClick(null, list.getCount() - 1, 0);
        startNext(TicketActivity.class);
    }
}
