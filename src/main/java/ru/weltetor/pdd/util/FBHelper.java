/*
 * Signs the user in through the Facebook session API and keeps the signed-in user's id and access
 * token in static fields. auth clears the old token, saves the callback and opens the active
 * session with the shared listener. When the session opens, the listener asks for the current user
 * in the background, stores the id and token, and reports success. If the login fails or the
 * session closes, it reports false. Only one callback is kept, so a later auth call replaces the
 * earlier one.
 */
package ru.weltetor.pdd.util;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class FBHelper {
    //region fields

    protected static final String TAG = FBHelper.class.getName();

    public static String userId;

    public static String accessToken;

    protected static ICallback callback;

    //endregion

    //region staticConstructor

    protected static final Session.StatusCallback listener = new Session.StatusCallback() {
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
            // The listener can fire more than once; each time the session is open, it sends a new
            // request for the current user.
            if (session.isOpened()) {
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // a failed request, such as with no network, gives no user
                        if (user != null) {
                            userId = user.getId();
                            accessToken = session.getAccessToken();
                        }

                        if (callback != null)
                            callback.onComplete(user != null);
                    }
                }).executeAsync();
            } else if (state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED) {
                if (callback != null)
                    callback.onComplete(false);
            }
        }
    };

    //endregion

    //region public

    public static void auth(Activity context, ICallback callback) {
        // Only the token is cleared; userId keeps its old value until a user request succeeds.
        accessToken = null;
        FBHelper.callback = callback;

        // Passing true lets the SDK show its login interface when no cached session can be opened.
        Session.openActiveSession(context, true, listener);
    }

    //endregion

    //region nested classes

    public interface ICallback {
        void onComplete(boolean isOK);
    }

    //endregion
}
