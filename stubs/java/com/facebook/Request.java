/* Stand-in for the Facebook SDK's graph request: "me" is the signed-in user of the session. While
 * the system property stub.fb.offline is set, the request fails as with no network: no user. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    protected final Session session;
    protected final GraphUserCallback callback;

    protected Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        final GraphUser user = System.getProperty("stub.fb.offline") == null ? () -> session.userId : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response()));
    }
}
