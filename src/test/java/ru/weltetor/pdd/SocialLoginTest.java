/*
 * Tests sign-in through the social network buttons on the auth screen. The SDK classes used by the
 * tests read system properties: a uid property makes sign-in succeed for that user, and the
 * offline property makes the profile request return no user. signIn forces a new account, gets the
 * email dialog to reject a bad address, then accepts a good one and waits for the profile screen.
 * The @After method removes every property, so one test's sign-in can't leak into the next.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import ru.weltetor.pdd.activities.AuthActivity;
import ru.weltetor.pdd.activities.ProfileActivity;
import ru.weltetor.pdd.data.UserData;

public class SocialLoginTest extends AppTest {
    /**
     * For the fb keys, Session.isOpened is true only while stub.fb.uid is set, and
     * Request.executeAsync passes a null user while stub.fb.offline is set.
     */
    static final String[] ACCOUNTS = {"stub.vk.uid", "stub.ok.uid", "stub.fb.uid", "stub.fb.offline"};

    @After
    public void signOutOfTheSdks() {
        for (String account : ACCOUNTS) {
            System.clearProperty(account);
        }
    }

    /** Signs in with the button; a new account is asked for its email, a bad one first. */
    static String signIn(int button, String account, String email) {
        // Clearing the token stops the previous sign-in from counting as authorized, so the wait
        // on isUserAuthorized below waits for this sign-in.
        UserData.setUserToken("");
        // A random uid makes each call a new network account, which is why the email dialog
        // appears.
        System.setProperty(account, UUID.randomUUID().toString());
        AuthActivity auth = start(AuthActivity.class, null);
        click(auth, button);
        waitFor(AppTest::dialogShown);
        AlertDialog dialog = dialog();
        EditText field = (EditText) dialog.findViewById(R.id.editText);
        field.setText("not an email");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Не правильный email", field.getError().toString());
        assertTrue(dialog.isShowing());
        field.setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(UserData::isUserAuthorized);
        startNext(ProfileActivity.class);
        return UserData.getUserToken();
    }

    @Test
    public void eachNetworkSignsInAndLinksByEmail() {
        String email = UUID.randomUUID() + "@example.com";
        // Three different network accounts give one email. Equal tokens show that the server links
        // all three accounts to one user.
        String token = signIn(R.id.vkImageView, "stub.vk.uid", email);
        assertEquals(token, signIn(R.id.okImageView, "stub.ok.uid", email));
        assertEquals(token, signIn(R.id.fbImageView, "stub.fb.uid", email));
    }

    @Test
    public void aRefusedSignInLeavesTheUserOut() {
        // No uid property is set, so the session reports CLOSED_LOGIN_FAILED.
        AuthActivity auth = start(AuthActivity.class, null);
        click(auth, R.id.fbImageView);
        waitFor(() -> auth.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertFalse(UserData.isUserAuthorized());

        // signed in to Facebook, but the profile request fails
        System.setProperty("stub.fb.uid", UUID.randomUUID().toString());
        // The session opens, but the me request passes a null user to its callback.
        System.setProperty("stub.fb.offline", "true");
        click(auth, R.id.fbImageView);
        waitFor(() -> auth.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertFalse(UserData.isUserAuthorized());
    }
}
