/*
 * Keeps login credentials, a Gson-serialized user, a Twitter token and secret, a selected filter
 * id and several one-time flags behind static getters and setters. Login state is derived rather
 * than stored: isLogged needs a nonzero user id and non-empty email and password entries.
 * setUserCredentials also registers a push alias with Urban Airship. clear removes only the
 * identity keys and the cached user, leaving the flags, filter and Twitter values in place.
 */
package com.welrilia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.welrilia.api.json_dal.UserJson;
import com.welrilia.utils.Utils;
import com.urbanairship.UAirship;

/**
 * Static accessors over the private "welrilia" preferences file. Writes use apply(), so they
 * are visible to reads at once and reach disk asynchronously.
 */
public class AppSettings {

    /**
     * Set when the class first loads, so WelriliaApp.onCreate must already have stored the
     * context.
     */
    private static SharedPreferences preferences =
            WelriliaApp.getContext().getSharedPreferences("welrilia", Context.MODE_PRIVATE);

    /**
     * getEHash and setEHash share EMAIL_KEY, and the PHash pair shares PASSWORD_KEY, so those
     * accessors and setUserCredentials overwrite each other's values.
     */
    private static final String
            EMAIL_KEY = "email",
            PASSWORD_KEY = "password",
            FIRST_NAME_KEY = "firstName",
            SELECTED_FILTER_ID_KEY = "selectedFilterId",
            USER_ID_KEY = "userId",
            TWITTER_TOKEN_KEY = "token",
            TWITTER_SECRET_KEY = "secret",
            FIRST_START_KEY = "first_start",
            LOGIN_SKIP = "login_skip",
            ALERTS = "alerts",
            HAS_USER_SEEN_WIDGET_SCREEN = "hasUserSeenWidgetScreen",
            USER_KEY = "user",
            SHEALTH_PERMISSION_ASKED = "shealth_permission_asked",
            SHEALTH_NOTIFICATION_ASKED = "shealth_notification_asked";

    public static void setSelectedFilterId(long selectedFilterId){
        preferences.edit().putLong(SELECTED_FILTER_ID_KEY, selectedFilterId).apply();
    }

    public static long getSelectedFilterId() {
        // Defaults to 1 when no filter has been saved.
        return preferences.getLong(SELECTED_FILTER_ID_KEY, 1);
    }

    /**
     * userId is a boxed Long that putLong and the != 0 test unbox, so a null id throws
     * NullPointerException; all four values are committed by a single apply.
     */
    public static void setUserCredentials(Long userId, String nameFirst, String email, String password){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(USER_ID_KEY, userId);
        editor.putString(FIRST_NAME_KEY, nameFirst);
        editor.putString(EMAIL_KEY, email);
        editor.putString(PASSWORD_KEY, password);
        editor.apply();
        // The alias is the id, a space, then the first name, e.g. id 42 gives "42 " followed by
        // the name; an id of 0 skips registration.
        if (userId != 0 )
            UAirship.shared().getPushManager().setAlias(userId + " " + nameFirst);
    }

    public static String getEHash() {
        return preferences.getString(EMAIL_KEY, "");
    }

    public static void setEHash(String ehash) {
        preferences.edit().putString(EMAIL_KEY, ehash).apply();
    }

    public static String getFirstName() {
        return preferences.getString(FIRST_NAME_KEY, "");
    }
    public static String getPHash() {
        return preferences.getString(PASSWORD_KEY, "");
    }

    public static void setPHash(String phash) {
        preferences.edit().putString(PASSWORD_KEY, phash).apply();
    }

    public static long getUserId() {
        // 0 means no stored user, and both isLogged and WelriliaApp treat 0 as logged out.
        return preferences.getLong(USER_ID_KEY, 0);
    }

    public static String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    public static void setFirstStart(boolean isFirstStart) {
        preferences.edit().putBoolean(FIRST_START_KEY, isFirstStart).apply();
    }

    public static boolean isFirstStart() {
        // Defaults to true, so a fresh install reports a first start until setFirstStart(false) is
        // stored.
        return preferences.getBoolean(FIRST_START_KEY, true);
    }

    public static boolean isLoginSkip() {return preferences.getBoolean(LOGIN_SKIP, false); }

    public static void setLoginSkip(boolean skip) { preferences.edit().putBoolean(LOGIN_SKIP, skip).apply(); }

    public static boolean isAlertsEnabled() { return preferences.getBoolean(ALERTS, false); }

    public static void setAlertsEnabled(boolean enabled) {
        preferences.edit().putBoolean(ALERTS, enabled).apply();
    }

    /**
     * Logout-style reset: first-start, login-skip, alerts, filter, Twitter and health flags all
     * survive it.
     */
    public static void clear(){
        preferences.edit()
                .remove(USER_ID_KEY)
                .remove(FIRST_NAME_KEY)
                .remove(EMAIL_KEY)
                .remove(PASSWORD_KEY)
                .remove(USER_KEY)
                .apply();

    }

    public static void setTwitterToken(String token, String secret) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TWITTER_TOKEN_KEY, token);
        editor.putString(TWITTER_SECRET_KEY, secret);
        editor.apply();
    }

    public static String getTwitterToken() {
        return preferences.getString(TWITTER_TOKEN_KEY, "");
    }

    public static String getTwitterSecret() {
        return preferences.getString(TWITTER_SECRET_KEY, "");
    }

    public static boolean isLogged() {
        // All three checks must pass, e.g. id 42 with an empty password counts as not logged in.
        return getUserId() != 0 && !TextUtils.isEmpty(getEHash()) && !TextUtils.isEmpty(getPHash());
    }

    public static boolean isSHealthPermissionsAsked() {
        return preferences.getBoolean(SHEALTH_PERMISSION_ASKED, false);
    }

    public static void setSHealthPermissionsAsked(boolean isAlreadyAsked) {
        preferences
                .edit()
                .putBoolean(SHEALTH_PERMISSION_ASKED, isAlreadyAsked)
                .apply();
    }

    public static boolean isSHealthNotificationAsked() {
        return preferences.getBoolean(SHEALTH_NOTIFICATION_ASKED, false);
    }

    public static void setSHealthNotificationAsked(boolean isAlreadyAsked) {
        preferences
                .edit()
                .putBoolean(SHEALTH_NOTIFICATION_ASKED, isAlreadyAsked)
                .apply();
    }

    public static boolean hasUserSeenWidgetScreen() {
        return preferences.getBoolean(HAS_USER_SEEN_WIDGET_SCREEN, false);
    }

    public static void setHasUserSeenWidgetScreen(boolean hasSeen) {
        preferences
                .edit()
                .putBoolean(HAS_USER_SEEN_WIDGET_SCREEN, hasSeen)
                .apply();
    }

    /**
     * Returns null when nothing is stored; otherwise Gson rebuilds the UserJson from the JSON
     * written by setUser.
     */
    public static UserJson getUser() {
        String userJsonStr = preferences.getString(USER_KEY, "");
        if (Utils.isEmpty(userJsonStr)) return null;
        return new GsonBuilder().create().fromJson(userJsonStr, UserJson.class);
    }

    /**
     * A null user is ignored rather than erasing the stored one; clear is what removes it.
     */
    public static void setUser(UserJson user) {
        if (user != null){
            String userJsonStr = new GsonBuilder().create().toJson(user);
            preferences.edit().putString(USER_KEY, userJsonStr).apply();
        }
    }
}
