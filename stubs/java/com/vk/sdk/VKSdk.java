/* Stand-in for the VK SDK's entry point: no VK here. Sign-in succeeds for the VK user id that the
 * system property stub.vk.uid names, and is refused when it is not set. */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import com.vk.sdk.api.VKError;

public class VKSdk {
    protected static VKSdkListener listener;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        final String uid = System.getProperty("stub.vk.uid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (uid == null) {
                listener.onAccessDenied(new VKError());
            } else {
                VKAccessToken token = new VKAccessToken();
                token.userId = uid;
                token.accessToken = UUID.randomUUID().toString();
                token.expiresIn = 86400;
                listener.onReceiveNewToken(token);
            }
        });
    }
}
