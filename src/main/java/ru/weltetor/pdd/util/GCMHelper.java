/*
 * Gets a push registration id in the background and reports it to the app's server until the
 * server confirms it. The id, the app version and a "sent" flag live in the private preference
 * file "gcm_data". tryRegister checks Play services first. If no id is stored, it starts a
 * RegisterTask, at most once every five minutes per process. If an id is stored but not yet
 * confirmed, it resends it. When the class loads, the static block wipes the stored data if it was
 * saved under a different version, so the next tryRegister registers again.
 */
package ru.weltetor.pdd.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

import ru.weltetor.api.Request;
import ru.weltetor.pdd.App;
import ru.weltetor.pdd.network.PushTokenRequest;

public final class GCMHelper {
    //region constants

    protected static final String TAG = GCMHelper.class.getName();
    /**
     * The request code is passed to the error dialog, so the activity can tell that dialog's
     * result apart from other results.
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected static final String PREF_REGISTER_ID = "register_id";
    protected static final String PREF_APP_VERSION = "app_version";
    protected static final String PREF_IS_REGISTER_ID_SENT = "is_register_id_sent";

    //endregion

    //region fields

    protected static final SharedPreferences prefs = App.context.getSharedPreferences("gcm_data", Context.MODE_PRIVATE);

    /**
     * This value is kept only in memory, so the five-minute limit starts over whenever the process
     * restarts; the first call always goes ahead because it starts at 0.
     */
    protected static long lastRegisterUTC = 0L;

    //endregion

    //region staticConstructor

    static {
        // Runs once, before any preference read, so a value from another version is never used.
        checkAppVersion();
    }

    //endregion

    //region public

    public static void tryRegister(Activity context) {
        if( checkPlayServices(context) ) {
            if(getRegisterId().isEmpty()) {
                // 5*60*1000 = 300000 ms. For example, if a task started at 1,000,000, no new task
                // starts until the clock passes 1,300,000.
                if(lastRegisterUTC + 5*60*1000 < System.currentTimeMillis() ) {
                    new RegisterTask().execute();
                    // The time is recorded when the task starts, whether or not registration
                    // succeeds.
                    lastRegisterUTC = System.currentTimeMillis();
                }
            } else if( !isRegisterIdSent() ) {
                sendRegistrationIdToServer();
            }
        }
    }

    public static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // When Play services are missing, this returns false even if it shows a dialog the user
        // can act on; tryRegister then does nothing until a later call.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil
                        .getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            return false;
        }
        return true;
    }

    public static String getRegisterId() {
        return prefs.getString(PREF_REGISTER_ID, "");
    }

    public static boolean isRegisterIdSent() {
        return prefs.getBoolean(PREF_IS_REGISTER_ID_SENT, false);
    }

    public static void sendRegistrationIdToServer() {
        // When no id is stored, nothing is sent.
        if(!getRegisterId().isEmpty()) {
            new PushTokenRequest().setPushToken(getRegisterId()).send(new Request.IRequestCallback() {
                @Override
                public void onResponse(Request request, JSONObject response) {
                    // Only status 200 sets the flag. Other statuses and onFailed leave it false,
                    // so the next tryRegister sends the id again.
                    if( request.responseStatus == 200) {
                        setIsRegisterIdSent(true);
                    }
                }

                @Override
                public void onFailed(Request request) {
                }
            });
        }
    }

    //endregion

    //region protected

    protected static void setRegisterId(String value) {
        // The version is saved with the id so that checkAppVersion can tell when the stored id
        // belongs to another version.
        prefs.edit().putString(PREF_REGISTER_ID, value).putString(PREF_APP_VERSION, "1.1.8").commit();
    }

    protected static void setIsRegisterIdSent(boolean value) {
        prefs.edit().putBoolean(PREF_IS_REGISTER_ID_SENT, value).commit();
    }

    protected static void checkAppVersion() {
        String version = prefs.getString(PREF_APP_VERSION, "");
        // An empty version means nothing has been stored yet, so the data is kept. The match
        // ignores case. clear removes the id, the version and the sent flag together.
        if(!version.isEmpty() && !version.equalsIgnoreCase("1.1.8") )
            prefs.edit().clear().commit();
    }

    //endregion

    //region nested classes

    protected static class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... params) {
            // register is a blocking network call, so it runs here on the AsyncTask's background
            // thread; sending to the server then starts from that same thread.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(App.context);
            String regid;
            try {
                regid = gcm.register(SENDER_ID);
                setRegisterId(regid);
                sendRegistrationIdToServer();
            } catch (IOException ex) {
                // registration is attempted again by a later tryRegister call
            }
            return null;
        }
    }

    //endregion
}
