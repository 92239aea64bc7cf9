/*
 * Adapts the SDK's REST callback for the driver app: subclasses implement the one-argument
 * onSuccess and may override the two-argument onFailed, while this class handles the SDK's richer
 * callbacks and forwards to them. When a weakly held Activity is still alive, a server-sent popup
 * is shown first, and the response reaches onSuccess only after the user taps a dialog button,
 * with its "popup" key removed. Without an activity, or once it has been garbage-collected, the
 * popup is skipped and onSuccess runs at once. An authentication failure logs the user out and, if
 * the activity is still reachable, opens the splash screen's log-out intent.
 */
package com.telvetec.ralbetia.driver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class RalbetiaDriverRestClientCallback extends RalbetiaRestClientCallback
{
    /**
     * Weak so a pending request does not keep a finished Activity alive; null when the no-argument
     * constructor is used, which turns off popups and the log-out redirect.
     */
    private WeakReference<Activity> mWeakReference;

    public RalbetiaDriverRestClientCallback(Activity activity)
    {
        mWeakReference = new WeakReference<>(activity);
    }

    /**
     * For callers with no screen: popups are never shown, and an authentication failure only logs
     * out.
     */
    public RalbetiaDriverRestClientCallback()
    {
        mWeakReference = null;
    }

    /**
     * Final success hook; after a popup it receives the same response object with its "popup" key
     * removed.
     */
    public abstract void onSuccess(JSONObject response);

    /**
     * Failures are ignored unless a subclass overrides this.
     */
    public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage)
    {
        // Do nothing
    }

    @Override
    public void onSuccess(final JSONObject response, JSONPopup popupData)
    {
        // Any one of the three conditions skips the popup, so onSuccess runs synchronously in this
        // call; otherwise onSuccess is deferred until a dialog button is tapped.
        if (popupData == null || mWeakReference == null || mWeakReference.get() == null)
        {
            onSuccess(response);
        }
        else
        {
            showAlert(mWeakReference.get(), response, popupData);
        }
    }

    @Override
    public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage, final JSONError error)
    {
        // The JSONError detail is dropped; subclasses see only the code and message.
        onFailed(errorCode, errorMessage);
    }

    @Override
    public void onAuthenticationFailed(JSONError error)
    {
        // Logs out before checking the activity, so the session is cleared even when no screen can
        // be opened.
        Helper.logOut();

        if (mWeakReference == null || mWeakReference.get() == null)
        {
            return;
        }

        Activity activity = mWeakReference.get();
        if (activity == null)
        {
            return;
        }

        activity.startActivity(SplashActivity.createIntentLogOut(activity));
    }

    // Private

    private void showAlert(final Context context, final JSONObject response, final JSONPopup popupData)
    {
        // An empty URL button title selects the dialog with only the cancel button; otherwise a
        // second button also opens getUrlButtonLink in the browser.
        if (TextUtils.isEmpty(popupData.getUrlButtonTitle()))
        {
            AlertUtils.showAlertDialog(context,
                    popupData.getTitle(),
                    popupData.getMessage(),
                    popupData.getImageUrl(),
                    popupData.getCancelButtonTitle(),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            reCallOnSuccess(response);
                        }
                    });

        }
        else
        {
            AlertUtils.showAlertDialog(context,
                    popupData.getTitle(),
                    popupData.getMessage(),
                    popupData.getImageUrl(),
                    popupData.getUrlButtonTitle(),
                    popupData.getCancelButtonTitle(),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            reCallOnSuccess(response);
                            // The success hook runs first, then the browser is opened with the
                            // activity context captured by showAlert.
                            Utils.startIntentBrowser(context, popupData.getUrlButtonLink());
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            reCallOnSuccess(response);
                        }
                    });
        }
    }

    private void reCallOnSuccess(JSONObject response)
    {
        // Mutates the caller's JSONObject in place, so the removed key is gone for anyone else
        // holding it too.
        response.remove("popup");
        onSuccess(response);
    }
}
