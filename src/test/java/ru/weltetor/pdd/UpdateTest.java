/*
 * Tests the question bank update. Launching the main screen starts UpdateService, which downloads
 * a newer bank and its pictures, then posts a notification. Tapping the notification opens
 * ReloadDataActivity, which loads the new data and returns to the main screen. The test checks
 * that card training and search see the changed question, and that a second run within a day posts
 * nothing.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.ReloadDataActivity;
import ru.weltetor.pdd.activities.SearchActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.services.UpdateService;
import ru.weltetor.pdd.util.Utils;

public class UpdateTest extends AppTest {
    static UpdateService runService() {
        // The service is created and started with start id 1. The wait for stopSelf marks the end
        // of its work.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void aNewerBankIsMergedAndReloadedOnceADay() throws Exception {
        MainActivity main = MainActivityTest.launch();
        assertEquals(UpdateService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        runService();
        NotificationManager manager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The ready notification is posted with id 2.
        Notification ready = notifications.getNotification(2);
        assertEquals("Обновление Правил готово...", shadowOf(ready).getContentText().toString());
        assertTrue(new File(Utils.getDocumentsDir(), "data.json").isFile());
        String[] pictures = new File(Utils.getDocumentsDir(), "images/tickets").list();
        assertEquals(1, pictures.length);
        // One picture is stored, named after ticket 1 with a hex part.
        assertTrue(pictures[0].matches("1_[0-9a-f]+\\.jpg"));

        // The notification's pending intent targets ReloadDataActivity, and the test starts that
        // activity with the same intent.
        Intent reload = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals(ReloadDataActivity.class.getName(), reload.getComponent().getClassName());
        start(ReloadDataActivity.class, reload);
        startNext(MainActivity.class);
        assertEquals("Изменённый вопрос о шлагбауме?", Data.ticketsById.get(1).question);
        assertEquals(pictures[0], Data.ticketsById.get(1).qpic);
        assertTrue(Utils.getDrawable("images/tickets/" + pictures[0]) != null);

        CardTrainingTest.openCard(main, 0);
        assertEquals("Изменённый вопрос о шлагбауме?", Training.current.getCurrentTicket().question);
        ListView found = SearchTest.search(start(SearchActivity.class, null), "шлагбауме");
        assertEquals(1, found.getCount());

        // asked again only after a day, even when the bank here is older
        Data.timestamp -= 1;
        // Clearing all notifications first means a size of 0 proves the second run posted nothing.
        manager.cancelAll();
        runService();
        assertEquals(0, notifications.size());
    }
}
