package com.telvetec.ralbetia.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.User;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.http.json.model.user.JSONUserProfile;
import com.telvetec.ralbetia.sdk.utility.JSONUtils;
import com.telvetec.ralbetia.sdk.utility.SDKLog;

import io.ralbetia.models.backend.parameters.PServerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The signed-in driver: the SDK session (token) plus the driver's account, read from the user
 * object of the server replies. Session and account are stored, so the driver is still signed in
 * after the app restarts, until logOut. The profile picture is a file in the app's files dir.
 */
public class Driver extends User {

    private static final String TAG = Driver.class.getSimpleName();
    private static final String PROFILE_PICTURE_FILE = "customer_profile_picture.png";

    private Driver(String token, JSONObject user) {
        super(token, user);
    }

    private Driver(User session) {
        super(session);
    }

    /**
     * The signed-in driver (restored from the stored session if needed), or null.
     */
    public static Driver getCurrentUser() {
        User user = User.getInstance();
        if (user == null) {
            return null;
        }
        if (!(user instanceof Driver)) {
            Driver driver = new Driver(user);
            setInstance(driver);
            return driver;
        }
        return (Driver) user;
    }

    /**
     * Signs in. On success the token and the driver are stored, then the callback gets the reply
     * (with message and api_keys).
     */
    public static void signInInBackground(String email, String password, PServerParameters.UserSettings.LoginType loginType,
                                          final RalbetiaRestClientCallback callback) {
        RalbetiaRestClientRequest.login(email, password, loginType.name(), new ForwardingCallback(callback) {
            @Override
            public void onSuccess(JSONObject response, JSONPopup popup) {
                Driver driver = new Driver(response.optString("token"), response.optJSONObject("user"));
                driver.save();
                setInstance(driver);
                callback.onSuccess(response, popup);
            }
        });
    }

    /**
     * Refreshes the driver's account from the server.
     */
    public void fetchInBackground(RalbetiaRestClientCallback callback) {
        RalbetiaRestClientRequest.getCurrentUser(new UserReplyCallback(callback));
    }

    public void update(String firstName, String lastName, String email, RalbetiaRestClientCallback callback) {
        RalbetiaRestClientRequest.updateUser(firstName, lastName, email, new UserReplyCallback(callback));
    }

    /**
     * @param code the 4-digit code received by SMS
     */
    public void validatePhoneNumber(String phoneNumber, String code, RalbetiaRestClientCallback callback) {
        RalbetiaRestClientRequest.validatePhoneNumber(phoneNumber, code, new UserReplyCallback(callback));
    }

    /**
     * Tells the server to end the session, then forgets it here at once (without waiting for the
     * reply): stored session and profile picture are removed.
     */
    public static void logOut() {
        if (getCurrentUser() != null) {
            // The request takes the session token when it is built, before the session is cleared.
            RalbetiaRestClientRequest.logout(new RalbetiaRestClientCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONPopup popup) {
                    SDKLog.d(TAG, "Logged out on the server");
                }

                @Override
                public void onFailed(RalbetiaRestErrorCode code, String message, JSONError error) {
                    SDKLog.w(TAG, "Server log out failed: " + message);
                }

                @Override
                public void onAuthenticationFailed(JSONError error) {
                    SDKLog.w(TAG, "Server log out: session already ended");
                }
            });
        }
        setInstance(null);
        // Without an initialized SDK nothing can have been stored.
        if (RalbetiaSDK.getContext() != null) {
            UserPreferences.getInstance().clearUserData();
            profilePictureFile(RalbetiaSDK.getContext()).delete();
        }
    }

    /**
     * Forgets the driver in memory only; the next getCurrentUser reads the stored session again.
     */
    public static void resetInstance() {
        setInstance(null);
    }

    public static void saveCustomerProfilePicture(Context context, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(profilePictureFile(context));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Null when no picture was saved.
     */
    public static Bitmap loadCustomerProfilePicture(Context context) {
        File file = profilePictureFile(context);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public int getId() {
        return mUser.optInt("id", -1);
    }

    public String getEmail() {
        return JSONUtils.getString(mUser, "email", null);
    }

    public String getFirstName() {
        return JSONUtils.getString(mUser, "first_name", null);
    }

    public String getLastName() {
        return JSONUtils.getString(mUser, "last_name", null);
    }

    /**
     * First and last name, without the missing one.
     */
    public String getName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        if (firstName == null) {
            return lastName;
        }
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    /**
     * E.164, "+<country code><number>".
     */
    public String getPhoneNumber() {
        return JSONUtils.getString(mUser, "phone_number", null);
    }

    /**
     * Key of the driver's territory, or null.
     */
    public String getCurrentTerritory() {
        return JSONUtils.getString(mUser, "current_territory", null);
    }

    public JSONUserProfile getProfile() {
        return new JSONUserProfile(mUser);
    }

    private void save() {
        UserPreferences.getInstance().saveUser(mToken, mUser.toString());
    }

    private static File profilePictureFile(Context context) {
        return new File(context.getFilesDir(), PROFILE_PICTURE_FILE);
    }

    /**
     * Hands failures to the caller's callback unchanged.
     */
    private static abstract class ForwardingCallback extends RalbetiaRestClientCallback {
        final RalbetiaRestClientCallback mCallback;

        ForwardingCallback(RalbetiaRestClientCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode code, String message, JSONError error) {
            mCallback.onFailed(code, message, error);
        }

        @Override
        public void onAuthenticationFailed(JSONError error) {
            mCallback.onAuthenticationFailed(error);
        }
    }

    /**
     * For replies {"user": {...}}: the current driver takes the new account and is stored before
     * the caller's callback runs.
     */
    private static class UserReplyCallback extends ForwardingCallback {

        UserReplyCallback(RalbetiaRestClientCallback callback) {
            super(callback);
        }

        @Override
        public void onSuccess(JSONObject response, JSONPopup popup) {
            Driver driver = getCurrentUser();
            JSONObject user = response.optJSONObject("user");
            if (driver != null && user != null) {
                driver.mUser = user;
                driver.save();
            }
            mCallback.onSuccess(response, popup);
        }
    }
}
