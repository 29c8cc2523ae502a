/*
 * Exercises the account flow end to end against the test API server. It covers field validation on
 * registration, a successful registration that opens the profile, a duplicate email refused with
 * the server's toast, and login with a wrong and then a right password. It also checks that
 * RequestLoader runs a registration and a login queued together in the order they were sent. The
 * helpers fill the auth screen's fields and read their error texts.
 */
package ru.weltetor.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.weltetor.api.AuthRequest;
import ru.weltetor.api.RegistrationRequest;
import ru.weltetor.api.Request;
import ru.weltetor.api.RequestLoader;
import ru.weltetor.pdd.activities.AuthActivity;
import ru.weltetor.pdd.activities.MainActivity;
import ru.weltetor.pdd.activities.ProfileActivity;
import ru.weltetor.pdd.data.UserData;

public class AccountTest extends AppTest {
    /**
     * Returns the field after setting its text, so the caller can send it further events, as the
     * Enter key press below does.
     */
    static EditText field(AuthActivity auth, int id, String text) {
        EditText field = (EditText) auth.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Converts the error to a String and keeps null for a field without an error, so assertEquals
     * compares plain text.
     */
    static String error(AuthActivity auth, int id) {
        CharSequence error = ((EditText) auth.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationChecksItsFieldsAndOpensTheProfile() throws Exception {
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.profileButton);
        AuthActivity auth = startNext(AuthActivity.class);
        click(auth, R.id.registrationButton);
        // Submitting the empty form must put a required-field error on each of the three fields.
        click(auth, R.id.registerButton);
        assertEquals("Введите свое имя", error(auth, R.id.nameEditText));
        assertEquals("Введите email", error(auth, R.id.emailEditText));
        assertEquals("Введите пароль", error(auth, R.id.passwordEditText));

        field(auth, R.id.nameEditText, "Иван");
        field(auth, R.id.emailEditText, "ivan@");
        field(auth, R.id.passwordEditText, "дуб-77");
        click(auth, R.id.registerButton);
        assertEquals("Не правильный email", error(auth, R.id.emailEditText));

        // A random address keeps each run's registration unique on the server.
        String email = UUID.randomUUID() + "@example.com";
        field(auth, R.id.emailEditText, email);
        // Pressing Enter in the password field submits the form, just like the register button.
        field(auth, R.id.passwordEditText, "дуб-77").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(UserData::isUserAuthorized);
        startNext(ProfileActivity.class);
        // Opening the profile also finishes the auth screen.
        assertTrue(auth.isFinishing());

        // the same email again: the server's message reaches the user
        UserData.setUserToken("");
        auth = start(AuthActivity.class, null);
        click(auth, R.id.registrationButton);
        field(auth, R.id.nameEditText, "Пётр");
        field(auth, R.id.emailEditText, email);
        field(auth, R.id.passwordEditText, "other");
        click(auth, R.id.registerButton);
        // The refusal reaches the user through the message listener that App installs, which shows
        // it as a toast.
        waitFor(() -> "Пользователь с таким email уже зарегистрирован".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserData.isUserAuthorized());

        // login: a wrong password is refused, the right one opens the profile
        click(auth, R.id.authButton);
        field(auth, R.id.passwordEditText, "лес-77");
        click(auth, R.id.enterButton);
        waitFor(() -> "Неверный email или пароль".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused login the loading overlay must be hidden again, so the user can retry.
        assertEquals(View.GONE, auth.findViewById(R.id.loadingLayout).getVisibility());
        field(auth, R.id.passwordEditText, "дуб-77");
        click(auth, R.id.enterButton);
        waitFor(UserData::isUserAuthorized);
        startNext(ProfileActivity.class);

        // Once the user is authorized, the main screen's profile button opens the profile directly
        // instead of the auth screen.
        click(main, R.id.profileButton);
        startNext(ProfileActivity.class);
    }

    @Test
    public void requestsQueuedTogetherRunInTheOrderSent() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        Request[] login = new Request[1];
        Request.IRequestCallback callback = new Request.IRequestCallback() {
            @Override public void onResponse(Request request, JSONObject response) {
                // Only the login is recorded, because its response status shows whether the
                // account already existed when it ran.
                if (request instanceof AuthRequest) login[0] = request;
            }
            @Override public void onFailed(Request request) {
            }
        };
        // the loader's worker waits until both are queued
        synchronized (field(RequestLoader.class, "lock").get(RequestLoader.instance)) {
            new RegistrationRequest().setName("Иван").setEmail(email).setPassword("дуб-77").send(callback);
            new AuthRequest().setEmail(email).setPassword("дуб-77").send(callback);
        }
        settle();
        assertEquals(200, login[0].responseStatus);
    }
}
