/*
 * Stores the user's flags and server token in the private "user_data" preferences file. Each
 * getter defaults to false or empty, and each setter writes synchronously with commit. Setting the
 * token also starts a statistics sync and then a push-registration upload, both after the token is
 * saved.
 */
package ru.weltetor.pdd.data;

import android.content.Context;
import android.content.SharedPreferences;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.util.GCMHelper;

public class UserData {

    protected static final String TAG = UserData.class.getName();

    protected static final SharedPreferences prefs = App.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);

    protected static final String PREF_IS_PREMIUM = "is_premium";
    protected static final String PREF_IS_USER_LEFT_REVIEW = "is_user_left_review";
    protected static final String PREF_IS_USER_TOLD_FRIENDS = "is_user_told_friends";
    protected static final String PREF_USER_TOKEN = "user_token";

    public static boolean isPremium() {
        return prefs.getBoolean(PREF_IS_PREMIUM, false);
    }

    public static void setIsPremium(boolean isPremium) {
        prefs.edit().putBoolean(PREF_IS_PREMIUM, isPremium).commit();
    }

    public static boolean isUserLeftReview() {
        return prefs.getBoolean(PREF_IS_USER_LEFT_REVIEW, false);
    }

    public static void setIsUserLeftReview(boolean isUserLeftReview) {
        prefs.edit().putBoolean(PREF_IS_USER_LEFT_REVIEW, isUserLeftReview).commit();
    }

    public static boolean isUserToldFriends() {
        return prefs.getBoolean(PREF_IS_USER_TOLD_FRIENDS, false);
    }

    public static void setIsUserToldFriends(boolean isUserToldFriends) {
        prefs.edit().putBoolean(PREF_IS_USER_TOLD_FRIENDS, isUserToldFriends).commit();
    }

    public static String getUserToken() {
        return prefs.getString(PREF_USER_TOKEN, "");
    }

    /**
     * The token is committed before UserStatistics.synchronize and
     * GCMHelper.sendRegistrationIdToServer run, so both see the new value if they read it.
     */
    public static void setUserToken(String userToken) {
        prefs.edit().putString(PREF_USER_TOKEN, userToken).commit();
        UserStatistics.synchronize();
        GCMHelper.sendRegistrationIdToServer();
    }

    /**
     * A missing token reads back as empty and counts as not authorized, so storing an empty token
     * also leaves the user unauthorized.
     */
    public static boolean isUserAuthorized() {
        return !getUserToken().isEmpty();
    }

}
