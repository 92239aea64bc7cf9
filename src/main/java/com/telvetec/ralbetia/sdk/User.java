package com.telvetec.ralbetia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvetec.ralbetia.sdk.utility.JSONUtils;

import org.json.JSONObject;

/**
 * The signed-in user's session: the token sent with every request and the user object from the
 * server. It is kept in SharedPreferences (UserPreferences), so getInstance finds it again after
 * the app restarts. The app's user class (the driver) extends it.
 */
public class User {

    /**
     * Kind of app user; its server group is sent as user_group with every request.
     */
    public enum Type {
        DRIVER("driver");

        private final String serverGroup;

        Type(String serverGroup) {
            this.serverGroup = serverGroup;
        }

        public String getServerGroup() {
            return serverGroup;
        }
    }

    private static User sInstance;
    private static String sLoginTempToken;

    protected final String mToken;
    protected JSONObject mUser;

    protected User(String token, JSONObject user) {
        mToken = token;
        mUser = user;
    }

    /**
     * Takes over the session of a restored user, for the app's user class.
     */
    protected User(User session) {
        this(session.mToken, session.mUser);
    }

    /**
     * The signed-in user, restored from the preferences when none is in memory; null when
     * signed out.
     */
    public static User getInstance() {
        if (sInstance == null) {
            sInstance = UserPreferences.getInstance().loadUser();
        }
        return sInstance;
    }

    protected static void setInstance(User user) {
        sInstance = user;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * A token for requests made before any user is signed in; null when there is none.
     */
    public static String getLoginTempToken() {
        return sLoginTempToken;
    }

    public static void clearLoginTempToken() {
        sLoginTempToken = null;
    }

    /**
     * The stored session: the token and the user object's JSON text.
     */
    public static class UserPreferences {

        private static final String PREFS_NAME = "com.telvetec.ralbetia.sdk.UserPreferences";
        private static final String KEY_TOKEN = "token";
        private static final String KEY_USER = "user";

        private static final UserPreferences INSTANCE = new UserPreferences();

        public static UserPreferences getInstance() {
            return INSTANCE;
        }

        /**
         * Stores a session. user is the user object's JSON text; a value that is no JSON object
         * (such as the marker of the server settings) stores the token alone, and the user's
         * details come with the next fetch of the profile.
         */
        public void saveUser(String token, String user) {
            prefs().edit().putString(KEY_TOKEN, token).putString(KEY_USER, user).apply();
        }

        public void clearUserData() {
            prefs().edit().clear().apply();
        }

        /**
         * Null when no session is stored, or before the SDK has a context.
         */
        private User loadUser() {
            if (RalbetiaSDK.getContext() == null) {
                return null;
            }
            String token = prefs().getString(KEY_TOKEN, null);
            if (token == null) {
                return null;
            }
            String user = prefs().getString(KEY_USER, null);
            return new User(token, user == null ? new JSONObject() : JSONUtils.newJSONObject(user));
        }

        private SharedPreferences prefs() {
            return RalbetiaSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
