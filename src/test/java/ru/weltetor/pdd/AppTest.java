/*
 * Base class for the Robolectric tests. It starts one API server for the whole test JVM from a
 * changed copy of the bundled question bank and publishes its address through a system property.
 * Before each test it clears the preferences and statics that the app keeps between runs, then
 * reloads the data. The static helpers drive the UI on the main looper: click and answer tap a
 * view and then idle the looper, and startNext turns the app's recorded activity starts into real
 * activities. settle and waitFor poll until background requests and their callbacks are done.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.weltetor.api.RequestLoader;
import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Store;

/** Runs the app in its host: App is created from the manifest; state kept in statics is reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The replacement API server; its bank has question 1 changed after the app's data.json. */
    protected static final ApiServer server = startServer();

    /**
     * Raising the bank timestamp by one and giving question 1 that same new timestamp makes the
     * server's copy newer by exactly one changed question. For example, a bundled timestamp of 100
     * becomes 101 for both.
     */
    static ApiServer startServer() {
        try {
            JSONObject bank = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/data.json")), StandardCharsets.UTF_8));
            long timestamp = bank.getLong("timestamp") + 1;
            bank.put("timestamp", timestamp);
            bank.getJSONArray("questions").getJSONObject(0).put("question", "Изменённый вопрос о шлагбауме?").put("timestamp", timestamp);
            // The temporary file is deleted when the JVM exits. The server address is set as the
            // api.server property while AppTest is first loaded, before any test runs.
            File file = File.createTempFile("bank", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), bank.toString().getBytes(StandardCharsets.UTF_8));
            ApiServer server = new ApiServer(0, file, new File("src/main/assets/images/tickets"));
            System.setProperty("api.server", server.address());
            return server;
        } catch (Exception e) {
            // Wrapped as unchecked so it can run in a static field initializer; a failure here
            // stops every test class that extends AppTest.
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetState() throws Exception {
        // Each of these classes keeps a private static prefs field, read by reflection. Clearing
        // them starts every test without stored user, statistics, registration or update values.
        for (String name : new String[]{"data.UserData", "data.UserStatistics", "util.GCMHelper", "services.UpdateService"}) {
            ((SharedPreferences) field(name, "prefs").get(null)).edit().clear().commit();
        }
        // Reset to 0 so that times left over from an earlier test do not carry into this one.
        field("data.UserStatistics", "nextSynchronizeUTC").set(null, 0L);
        field("util.GCMHelper", "lastRegisterUTC").set(null, 0L);
        BaseActionBarActivity.current = null;
        Store.clear();
        // Reloaded after the preferences are cleared, so each test begins with freshly loaded
        // question data.
        Data.loadData();
    }

    /**
     * Short names are resolved under ru.weltetor.pdd; for example, "util.GCMHelper" becomes
     * ru.weltetor.pdd.util.GCMHelper.
     */
    protected static Field field(String className, String name) throws Exception {
        return field(Class.forName("ru.weltetor.pdd." + className), name);
    }

    /**
     * setAccessible lets the tests read and write private fields; static fields are then used with
     * a null target.
     */
    protected static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    protected static void settle() {
        // Done means RequestLoader's worker thread is blocked waiting and its private requests
        // queue is empty. The looper is idled on each poll so posted callbacks run, and once more
        // afterwards for callbacks posted just before the worker went idle.
        waitFor(() -> {
            idle();
            try {
                return RequestLoader.instance.getState() == Thread.State.WAITING
                        && ((Collection<?>) field(RequestLoader.class, "requests").get(RequestLoader.instance)).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        idle();
    }

    /** Runs the main looper until the condition holds, letting background work finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls at most 1000 times with 10 ms sleeps, roughly ten seconds plus looper time. The
        // final assert turns a condition that never holds into a failure instead of a hang.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs the delayed tasks that fall
        // due, such as timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned instance is
        // in front and BaseActionBarActivity.current points to it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The oldest activity start that the app asked for and no test has taken yet, or null. */
    protected static Intent nextStarted() {
        // Each call removes the intent it returns, so every recorded start can be taken only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for next, as the system would. */
    protected static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = nextStarted();
        assertTrue("no activity started", intent != null);
        // Compares the target class by name; a start of a different screen fails with that
        // component in the message.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return start(cls, intent);
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View parent, int id) {
        View view = parent.findViewById(id);
        // Refuses a missing or hidden view, since a user could not tap it, and names its resource
        // in the message.
        assertTrue("not shown: " + parent.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // result.
        idle();
    }

    /** Taps the right answer of the current question, or a wrong one. */
    protected static void answer(Activity activity, boolean right) {
        Ticket ticket = Training.current.getCurrentTicket();
        // A wrong answer is the one after the right one, wrapping round. With three answers and
        // right answer 2, it taps answer 0.
        int number = right ? ticket.rightAnswer : (ticket.rightAnswer + 1) % ticket.answers.size();
        ((ViewGroup) activity.findViewById(R.id.answersContainer)).getChildAt(number).performClick();
        idle();
    }

    /** Taps Next; when the registration prompt comes instead, closes it and taps again. */
    protected static void next(Activity activity) {
        click(activity, R.id.nextButton);
        // Only one extra tap is made, so a second prompt would be left open.
        if (dialogShown()) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            click(activity, R.id.nextButton);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T fragmentView(MainActivity main, int page, int id) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Paging first makes the pager create that page's fragment. The tag follows the format
        // that FragmentPagerAdapter uses: pager id, then position.
        pager.setCurrentItem(page);
        idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (T) fragment.getView().findViewById(id);
    }

    protected static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    protected static String text(View parent) {
        return ((TextView) parent.findViewById(R.id.titleTextView)).getText().toString();
    }

    protected static boolean dialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, so an earlier dialog that is still open goes unseen.
        return dialog != null && dialog.isShowing();
    }

    protected static AlertDialog dialog() {
        assertTrue("no dialog shown", dialogShown());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
