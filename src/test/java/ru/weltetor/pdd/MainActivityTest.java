/*
 * Starts MainActivity the way the launcher does and checks the layout: four pager pages, eleven
 * cards on the first page, and a bottom button for each page. The other tests reuse launch as
 * their entry point.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;

import ru.weltetor.pdd.activities.MainActivity;

public class MainActivityTest extends AppTest {
    /** Starts the app from its launcher entry, as the README's start command does. */
    public static MainActivity launch() throws Exception {
        Intent intent = App.context.getPackageManager().getLaunchIntentForPackage(App.context.getPackageName());
        // The class comes from the manifest's launcher intent, so the test fails if that entry
        // stops resolving to a MainActivity.
        return (MainActivity) start(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent);
    }

    @Test
    public void startsOnFourPagesSwitchedByTheBottomButtons() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        ListView cards = (ListView) activity.findViewById(R.id.listView);
        assertEquals(11, cards.getAdapter().getCount());

        int[] buttons = {R.id.examButton, R.id.statisticsButton, R.id.pddButton, R.id.trainingButton};
        // Button i must switch to pages[i]; the training button comes last, so the pager also has
        // to move back to page 0.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }
}
