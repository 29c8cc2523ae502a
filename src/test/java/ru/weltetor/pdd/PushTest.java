/*
 * Checks that launching the app registers for push messages and sends the id with an empty owner,
 * and that logging in sends it again under the user's token, as the test server reports.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.util.GCMHelper;

public class PushTest extends AppTest {
    @Test
    public void theFrontActivityRegistersAndLoginSendsTheIdAgain() throws Exception {
        MainActivityTest.launch();
        waitFor(GCMHelper::isRegisterIdSent);
        String id = GCMHelper.getRegisterId();
        assertTrue(id.startsWith("YOUR_GCM_SENDER_ID:"));
        assertEquals("", server.pushTokenOwner(id));

        SyncTest.logIn();
        assertEquals(UserData.getUserToken(), server.pushTokenOwner(id));
    }
}
