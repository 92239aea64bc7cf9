package com.telvetec.ralbetia.driver.utility

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.sdk.utility.AlertUtils

/**
 * Dialogs of the driver app: the loading dialog, the "location is off" alert, and the message
 * dialogs, which are the SDK's (AlertUtils) under the names the app uses.
 */
object AlertHelper {

    @JvmStatic
    fun showLoading(context: Context): ProgressDialog =
        AlertUtils.showLoading(context, context.getString(R.string.loading_default_message))

    /**
     * Asks the driver to turn location on and opens the location settings. When not cancelable
     * the dialog has no cancel button and stays until the driver goes to the settings.
     */
    @JvmStatic
    fun showAlertEnableLocation(context: Context, cancelable: Boolean): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.alert_location_disabled_title)
            .setMessage(R.string.alert_location_disabled_message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.alert_location_disabled_button_settings) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        if (cancelable) {
            builder.setNegativeButton(R.string.cancel_button, null)
        }
        return builder.show()
    }

    @JvmStatic
    fun showAlertDialog(context: Context, message: String?) =
        AlertUtils.showAlertDialog(context, message)

    @JvmStatic
    fun showAlertDialog(context: Context, message: String?, onClick: DialogInterface.OnClickListener?) =
        AlertUtils.showAlertDialog(context, message, onClick)

    @JvmStatic
    fun showAlertDialog(context: Context, title: String?, message: String?, imageUrl: String?,
                        positiveLabel: String?, onPositiveClick: DialogInterface.OnClickListener?) =
        AlertUtils.showAlertDialog(context, title, message, imageUrl, positiveLabel, onPositiveClick)

    /**
     * Two-button dialog: the approve button calls onApproveClick, the cancel button onCancelClick.
     */
    @JvmStatic
    fun showAlertDialog(context: Context, title: String?, message: String?, imageUrl: String? = null,
                        negativeActionApproveLabel: String?, negativeActionCancelLabel: String?,
                        onApproveClick: DialogInterface.OnClickListener?,
                        onCancelClick: DialogInterface.OnClickListener?): AlertDialog =
        AlertUtils.showAlertDialog(context, title, message, imageUrl, negativeActionApproveLabel,
            negativeActionCancelLabel, onApproveClick, onCancelClick)
}
