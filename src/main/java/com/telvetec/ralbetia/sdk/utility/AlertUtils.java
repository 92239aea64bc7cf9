package com.telvetec.ralbetia.sdk.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * SDK dialogs. Every overload shows the dialog at once and returns it. A missing button title
 * falls back to the system "OK" / "Cancel"; an image URL adds the picture under the message.
 * Dialogs that run code on a button can only be left through a button.
 */
public class AlertUtils {

    public static AlertDialog showAlertDialog(Context context, String message) {
        return showAlertDialog(context, null, message, null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return showAlertDialog(context, null, message, null, null, listener);
    }

    /**
     * One button.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String imageUrl,
                                              String buttonTitle, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context, title, message, imageUrl);
        builder.setPositiveButton(buttonTitle != null ? buttonTitle : context.getString(android.R.string.ok), listener);
        builder.setCancelable(listener == null);
        return show(builder);
    }

    /**
     * Two buttons; a null listener only closes the dialog.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String imageUrl,
                                              String positiveTitle, String negativeTitle,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = newBuilder(context, title, message, imageUrl);
        builder.setPositiveButton(positiveTitle != null ? positiveTitle : context.getString(android.R.string.ok), positiveListener);
        builder.setNegativeButton(negativeTitle != null ? negativeTitle : context.getString(android.R.string.cancel), negativeListener);
        builder.setCancelable(positiveListener == null && negativeListener == null);
        return show(builder);
    }

    /**
     * An indeterminate spinner with the message; the caller dismisses it.
     */
    public static ProgressDialog showLoading(Context context, String message) {
        return ProgressDialog.show(context, null, message, true, false);
    }

    private static AlertDialog.Builder newBuilder(Context context, String title, String message, String imageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            builder.setView(imageView);
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }
        return builder;
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
