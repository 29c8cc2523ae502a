/* Stand-in for Google Cloud Messaging: no push service here; register gives a new registration id
 * for the sender. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
