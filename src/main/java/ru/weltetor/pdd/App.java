/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field for other code, creates the Odnoklassniki SDK instance and initializes the VK SDK
 * with VKHelper's listener. It then routes messages that the API layer reports to long toasts and
 * finally initializes InAppBilling.
 */
package ru.weltetor.pdd;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.vk.sdk.VKSdk;

import ru.ok.android.sdk.Odnoklassniki;
import ru.weltetor.api.API;
import ru.weltetor.api.Request;
import ru.weltetor.pdd.util.VKHelper;

public class App extends Application {
    protected static final String VK_APP_ID = "YOUR_VK_APP_ID";
    protected static final String OK_APP_ID = "YOUR_OK_APP_ID";
    protected static final String OK_APP_KEY = "YOUR_OK_APP_KEY";

    /**
     * Assigned in onCreate, so it is null for any code that reads it before the application object
     * has been created.
     */
    public static Context context;
    public static Odnoklassniki odnoklassniki;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        odnoklassniki = Odnoklassniki.createInstance(context, OK_APP_ID, OK_APP_KEY);
        VKSdk.initialize(VKHelper.listener, VK_APP_ID);

        // messages from the server are shown to the user
        API.setMessageListener(new API.IMessageListener() {
            @Override
            public void onMessage(Request request, String message) {
                // The application context lets the toast show even when no activity is in front.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        InAppBilling.init();
    }
}
