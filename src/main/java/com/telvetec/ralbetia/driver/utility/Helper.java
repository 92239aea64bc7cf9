/*
 * Stateless static helpers shared across the driver app, for building display text, querying
 * device state and reading assets. logOut resets the session state held in other static stores and
 * in preferences. No method here keeps state of its own, so the methods can be called in any
 * order.
 */
package com.telvetec.ralbetia.driver.utility;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.telvetec.ralbetia.driver.Constants;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientManager;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Helper {

    private static final String TAG = Helper.class.getSimpleName();

    public static Uri getResourceUri(Context context, int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName() + "/" + resourceId);
    }

    public static void callCustomer(Context activity, String firstName, String phoneNumber) {
        Intent intent = Utils.getIntentDial(activity, phoneNumber);
        // When no app can handle the dial intent, a dialog with the name and the number is shown
        // instead.
        if (Utils.doesActivityExist(activity, intent)) {
            activity.startActivity(intent);
        } else {
            AlertHelper.showAlertDialog(activity, firstName, phoneNumber, null, null, null);
        }
    }

    public static SpannableString getSpannable(Context context, String text, int colorId, String... coloredValues) {
        SpannableString spannableString = new SpannableString(text);
        for (String value : coloredValues) {
            // Only the first occurrence of each value is coloured, and values not found in text
            // are skipped; e.g. in "Pick up 3 at 10" the value "3" spans indexes 8 to 9.
            int indexStart = text.indexOf(value);
            if (indexStart != -1) {
                int indexEnd = indexStart + value.length();
                ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, colorId));
                spannableString.setSpan(fcs, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return spannableString;
    }

    public static String formatPrice(float price) {
        // Whole values print without decimals and other values with two, followed by a space and
        // the euro sign: 12.0 gives "12 €" and 12.5 gives "12.50 €". String.format uses the
        // default locale, so the decimal separator may be a comma.
        String formatNumber = (price == Math.round(price)) ? "" + (int) price : String.format("%.2f", price);
        return String.format("%s \u20ac", formatNumber);
    }

    public static String formatPrice(String price) {
        // Float.parseFloat throws NumberFormatException on text that is not a number, and
        // NullPointerException on null.
        return formatPrice(Float.parseFloat(price));
    }

    public static boolean isDeviceScreenAwake(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // if keyguard is in restricted input mode, it means the device is locked
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static String readAssets(Context context, String fileName) throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream json = context.getAssets().open(fileName);
        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;
        // readLine drops the line breaks, so lines are joined with nothing between them: "a\nb"
        // becomes "ab".
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        return buf.toString();
    }

    public static void logOut() {
        // The push provider cleanup is skipped when no provider was created.
        if (DriverApp.oneSignalProvider != null) {
            DriverApp.oneSignalProvider.syncHashedEmail("");
            DriverApp.oneSignalProvider.deleteTag(Constants.ONE_SIGNAL_KEY_EMAIL);
        }
        // Clears the shift, stored preferences, server territory and territory parameters before
        // Driver.logOut() runs.
        PlacesHelper.shift.clear();
        SharedPrefUtils.clearData();
        RalbetiaRestClientManager.setServerTerritory(null);
        ParametersManager.INSTANCE.clearCurrentTerritoryParams();
        Driver.logOut();
    }
}
