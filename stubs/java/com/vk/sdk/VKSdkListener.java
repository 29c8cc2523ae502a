/* Stand-in for the VK SDK's sign-in listener. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {
    public abstract void onCaptchaError(VKError captcha);
    public abstract void onTokenExpired(VKAccessToken token);
    public abstract void onAccessDenied(VKError error);
    public void onReceiveNewToken(VKAccessToken token) {}
    public void onAcceptUserToken(VKAccessToken token) {}
    public void onRenewAccessToken(VKAccessToken token) {}
}
