/* Stand-in for the Odnoklassniki SDK: no OK here. Sign-in succeeds for the OK user id that the
 * system property stub.ok.uid names, and is refused when it is not set. */
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class Odnoklassniki {
    protected String userId;

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        return new Odnoklassniki();
    }

    public void requestAuthorization(Activity activity, final OkTokenRequestListener listener, boolean useWebAuthorization) {
        userId = System.getProperty("stub.ok.uid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                listener.onError();
            } else {
                listener.onSuccess(UUID.randomUUID().toString());
            }
        });
    }

    /** Answers the API methods the app calls, as JSON text. */
    public String request(String method, String httpMethod) throws IOException {
        if (userId == null || !method.equals("users.getLoggedInUser")) {
            throw new IOException("Not signed in or unknown method: " + method);
        }
        return "\"" + userId + "\"";
    }
}
