/*
 * Signs the user in through the VK SDK and keeps the user's id, token and expiry in static fields.
 * auth clears the old token, saves the callback and starts authorization. The public listener
 * sends the three token events through renewToken, which stores the token data and reports true.
 * Captcha errors, expired tokens and denied access report false. Only one callback is kept, so a
 * later auth call replaces the earlier one.
 */
package ru.weltetor.pdd.util;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

public class VKHelper {
    //region fields

    protected static final String TAG = VKHelper.class.getName();

    public static String userId;

    public static String accessToken;

    /**
     * Copied unchanged from the token's expiresIn.
     */
    public static int expiresIn;

    protected static ICallback callback;

    //endregion

    //region staticConstructor

    public static final VKSdkListener listener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captcha) {
            if (callback != null)
                callback.onComplete(false);
        }

        @Override
        public void onTokenExpired(VKAccessToken token) {
            if (callback != null)
                callback.onComplete(false);
        }

        @Override
        public void onAccessDenied(VKError error) {
            if (callback != null)
                callback.onComplete(false);
        }

        @Override
        public void onReceiveNewToken(VKAccessToken token) {
            // New, accepted and renewed tokens are all handled the same way by renewToken.
            renewToken(token);
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            renewToken(token);
        }

        @Override
        public void onRenewAccessToken(VKAccessToken token) {
            renewToken(token);
        }
    };

    //endregion

    //region public

    public static void auth(ICallback callback) {
        accessToken = null;
        VKHelper.callback = callback;

        VKSdk.authorize();
    }

    //endregion

    //region protected

    protected static void renewToken(VKAccessToken token) {
        // userId, accessToken and expiresIn are replaced together from the same token before the
        // callback runs, so the callback sees a consistent set.
        userId = token.userId;
        accessToken = token.accessToken;
        expiresIn = token.expiresIn;

        if (callback != null)
            callback.onComplete(true);
    }

    //endregion

    //region nested classes

    public interface ICallback {
        void onComplete(boolean isOK);
    }

    //endregion
}
