/* Stand-in for the Facebook SDK's session: no Facebook here. Sign-in succeeds for the Facebook
 * user id that the system property stub.fb.uid names, and fails when it is not set. */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    protected final String userId = System.getProperty("stub.fb.uid");
    protected final String accessToken = UUID.randomUUID().toString();

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        new Handler(Looper.getMainLooper()).post(() -> callback.call(session,
                session.isOpened() ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED, null));
        return session;
    }

    public boolean isOpened() {
        return userId != null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
