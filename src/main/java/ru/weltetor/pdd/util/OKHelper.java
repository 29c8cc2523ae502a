/*
 * Signs the user in through the Odnoklassniki SDK and keeps the signed-in user's id and token in
 * static fields. auth clears the old token, saves the callback and asks the SDK to authorize. When
 * a token arrives, the listener fetches the current user id in the background, checks and stores
 * it on the main thread, and then reports the result. Errors and cancels report false. Only one
 * callback is kept, so a later auth call replaces the earlier one.
 */
package ru.weltetor.pdd.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import ru.weltetor.pdd.App;
import ru.ok.android.sdk.OkTokenRequestListener;

public class OKHelper {
    //region fields

    protected static final String TAG = OKHelper.class.getName();

    public static String userId;

    public static String accessToken;

    protected static ICallback callback;

    //endregion

    //region staticConstructor

    protected static final OkTokenRequestListener listener = new OkTokenRequestListener() {

        @Override
        public void onSuccess(final String token) {
            new AsyncTask<Void,Void,String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                    try {
                        // The network call runs off the main thread. An IOException is logged and
                        // leaves the result null, which is reported as failure.
                        result = App.odnoklassniki.request("users.getLoggedInUser", "get");
                    } catch (IOException e) {
                        Log.e( TAG, "Can't request users.getLoggedInUser.", e );
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // The id comes in quotes; any other body is an error.
                    if( result != null && !result.matches("\".+\"") )
                        result = null;
                    if( result != null ) {
                        // Removes the surrounding quotes; for example, the body "12345" in quotes
                        // gives 12345. The pattern needs at least one character between the
                        // quotes, so the id is never empty.
                        userId = result.substring(1, result.length()-1);
                        accessToken = token;
                    }

                    // The callback runs on the main thread in both cases. The token is stored only
                    // when the id was read.
                    if( callback != null )
                        callback.onComplete( result != null );
                }
            }.execute();
        }

        @Override
        public void onError() {
            if (callback != null)
                callback.onComplete(false);
        }

        @Override
        public void onCancel() {
            if( callback != null )
                callback.onComplete(false);
        }
    };

    //endregion

    //region public

    public static void auth( Activity context, ICallback callback ) {
        accessToken = null;
        OKHelper.callback = callback;

        App.odnoklassniki.requestAuthorization(context, listener, false);
    }

    //endregion

    //region nested classes

    public interface ICallback {
        void onComplete(boolean isOK);
    }

    //endregion
}
