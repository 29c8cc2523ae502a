/*
 * Builds a POST to "pushtoken" tagged with platform and app code. The user token goes in the URL
 * only when one is stored, and setPushToken adds the device token.
 */
package ru.weltetor.pdd.network;

import ru.weltetor.api.Request;
import ru.weltetor.pdd.data.UserData;

public class PushTokenRequest extends Request {

    public PushTokenRequest() {
        method = METHOD_POST;
        action = "pushtoken";

        if (!UserData.getUserToken().isEmpty()) {
            setUrlArg("cg_token", UserData.getUserToken());
        }

        set("platform", "android");

        set("app_code", "pdd_teacher");
    }

    public PushTokenRequest setPushToken(String pushToken) {
        set("pushtoken", pushToken);
        return this;
    }
}
