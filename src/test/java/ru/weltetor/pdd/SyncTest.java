/*
 * Tests that statistics and paused cards reach the server and come back on a simulated second
 * install. The helpers read the private static prefs and nextSynchronizeUTC fields of
 * UserStatistics through the shared field helper. logIn registers a new account and stores its
 * token. secondInstall wipes the local prefs and pulls from the server. backdate moves stored
 * times back, and minutePassed makes the next sync due at once. The second test also covers the
 * profile's sync, reset and logout.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import ru.weltetor.api.RegistrationRequest;
import ru.weltetor.api.Request;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.ProfileActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.data.entries.Ticket;

public class SyncTest extends AppTest {
    static void logIn() {
        // sendImpl runs the request on this thread, and the token is read from the response's
        // "answer" field.
        Request registration = new RegistrationRequest().setName("Тест").setEmail(UUID.randomUUID() + "@example.com").setPassword("secret");
        registration.sendImpl();
        UserData.setUserToken(registration.responseObject.optString("answer"));
        settle();
    }

    static SharedPreferences local() throws Exception {
        // The field is static, so it is read with a null instance.
        return (SharedPreferences) field("data.UserStatistics", "prefs").get(null);
    }

    /** Another install on the same account: nothing kept on this one. */
    static void secondInstall() throws Exception {
        // commit writes the prefs before returning, so synchronize only sees the emptied prefs.
        local().edit().clear().commit();
        UserStatistics.synchronize();
        settle();
    }

    /** Moves every stored time ten seconds back, as if the answers were given earlier. */
    static void backdate() throws Exception {
        SharedPreferences.Editor editor = local().edit();
        for (Map.Entry<String, ?> entry : local().getAll().entrySet()) {
            if (entry.getKey().contains("timestamp_")) {
                // Only keys containing "timestamp_" are changed, and their values are cast to
                // Long.
                editor.putLong(entry.getKey(), (Long) entry.getValue() - 10);
            }
        }
        editor.commit();
    }

    static void minutePassed() throws Exception {
        // Zeroing the next sync time lifts the throttle that kept the first round of answers
        // local.
        field("data.UserStatistics", "nextSynchronizeUTC").set(null, 0L);
    }

    @Test
    public void answersAndPausesReachASecondInstall() throws Exception {
        logIn();
        // Card 7 gets one right and one wrong answer and is left paused. Theme 2 training then
        // records a right answer for its first ticket.
        Training.startNewTraining(7, null);
        TrainingRulesTest.answer(true);
        TrainingRulesTest.answer(false);

        Training.startNewTraining(0, Data.themes.get(1));
        Ticket first = Training.current.getCurrentTicket();
        TrainingRulesTest.answer(true);
        idleFor(1000);
        settle();
        secondInstall();
        // the answer came within a minute of the login's sync, so it stayed here
        assertFalse(UserStatistics.isCorrectAnswer(first.id));
        assertEquals(0, UserStatistics.getNumberOfCorrectAnswersForCard(7));

        minutePassed();
        Training.startNewTraining(7, null);
        TrainingRulesTest.answer(true);
        TrainingRulesTest.answer(false);
        Training.startNewTraining(0, Data.themes.get(1));
        TrainingRulesTest.answer(true);
        idleFor(1000);
        settle();

        secondInstall();
        assertTrue(UserStatistics.isCorrectAnswer(first.id));
        Training.startNewTraining(7, null);
        // The paused card 7 came back with both of its answers.
        assertEquals(2, Training.current.answers.size());
        ListView cards = (ListView) MainActivityTest.launch().findViewById(R.id.listView);
        // The badge is at row 6, which is card 7. One right answer of the card's 20 questions is 1
        // × 100 / 20 = 5%.
        assertEquals("5%", ThemeTrainingTest.badge(cards, 6).getText().toString());
    }

    @Test
    public void theProfileSyncsResetsAndLogsOut() throws Exception {
        logIn();
        Ticket ticket = Data.ticketsById.get(21);
        UserStatistics.setTicketAnswer(ticket, ticket.rightAnswer);
        // Moving the answer's time back ten seconds makes the later reset newer than it, even when
        // both happen within the same second.
        backdate();
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.profileButton);
        ProfileActivity profile = startNext(ProfileActivity.class);

        click(profile, R.id.syncButton);
        settle();
        // This snapshot of the prefs still holds the synced answer for ticket 21, before the
        // reset.
        Map<String, ?> kept = local().getAll();
        secondInstall();
        assertTrue(UserStatistics.isCorrectAnswer(21));

        click(profile, R.id.resetButton);
        // The reset waits for the confirm dialog's positive button.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserStatistics.isCorrectAnswer(21));
        settle();

        // the first install still holds the older answer until its next sync
        SharedPreferences.Editor editor = local().edit().clear();
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
            // Only long and int values are written back; values of any other type in the snapshot
            // are dropped.
            if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            }
        }
        editor.commit();
        assertTrue(UserStatistics.isCorrectAnswer(21));
        UserStatistics.synchronize();
        settle();
        // The pulled reset is newer than the restored answer, so the answer is gone after the
        // sync.
        assertFalse(UserStatistics.isCorrectAnswer(21));

        // The logout menu item clears authorization and finishes the profile screen.
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertFalse(UserData.isUserAuthorized());
        assertTrue(profile.isFinishing());
    }
}
