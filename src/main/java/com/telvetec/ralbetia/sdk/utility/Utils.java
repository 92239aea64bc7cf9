package com.telvetec.ralbetia.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvetec.ralbetia.driver.Driver;

import java.lang.ref.WeakReference;

/**
 * Small Android helpers of the SDK: toasts, keyboard, device checks and the intents that leave
 * the app (dialer, browser, mail).
 */
public class Utils {

    /**
     * May be called from any thread: the toast is shown on the main thread.
     */
    public static void showToast(final Context context, final String message) {
        if (isMainThread()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * True when the device location setting is on (GPS or network provider before API 28).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Opens the dialer with the number filled in; nothing is called without the user.
     */
    public static Intent getIntentDial(Context context, String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    public static boolean doesActivityExist(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void startIntentBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a mail app addressed to email; a null subject or body is left empty.
     */
    public static void startIntentEmail(Activity activity, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        activity.startActivity(intent);
    }

    /**
     * Reads the stored profile picture off the main thread and shows it, squared and rounded, in
     * the image view (if the view is still there and a picture is stored).
     */
    public static class ProfilePictureLoader extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<ImageView> mImageView;
        private final Context mContext;

        public ProfilePictureLoader(ImageView imageView) {
            mImageView = new WeakReference<>(imageView);
            mContext = imageView.getContext().getApplicationContext();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = Driver.loadCustomerProfilePicture(mContext);
            if (bitmap == null) {
                return null;
            }
            return BitmapUtils.roundBitmapFromSquareBitmap(BitmapUtils.squareBitmap(bitmap));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageView.get();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
