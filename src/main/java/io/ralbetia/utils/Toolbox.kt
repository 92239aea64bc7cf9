package io.ralbetia.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.telvetec.ralbetia.sdk.utility.AlertUtils
import com.telvetec.ralbetia.sdk.utility.Utils
import com.telvetec.ralbetia.sdk.utility.ViewUtils

/**
 * UI helpers of the Ralbetia SDK (Java calls them through Toolbox.Companion). Dialogs, browser
 * and tinting reuse the legacy SDK utilities.
 */
class Toolbox {

    companion object {

        /**
         * One-button dialog with a title, a message and an optional image; listener (may be null)
         * runs when the button is pressed.
         */
        fun showSimpleCustomDialog(context: Context,
                                   title: String,
                                   message: String,
                                   imageUrl: String?,
                                   buttonTitle: String,
                                   listener: DialogInterface.OnClickListener?) {
            AlertUtils.showAlertDialog(context, title, message, imageUrl, buttonTitle, listener)
        }

        fun startIntentBrowser(context: Context, url: String) {
            Utils.startIntentBrowser(context, url)
        }

        /**
         * The drawable tinted with the colour resource.
         */
        fun tint(context: Context, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable {
            return ViewUtils.tint(context, drawable, color)
        }

        /**
         * Whole amounts lose their decimals, others keep two (default locale), then the currency
         * follows: ("12.0", "€") gives "12 €", ("2.5", "€") gives "2.50 €". A null or empty
         * currency gives the amount alone. Throws NumberFormatException for a price that is not a
         * number.
         */
        fun formatPrice(price: String, currency: String?): String {
            val amount = price.toDouble()
            val formattedAmount =
                if (amount == Math.rint(amount)) amount.toLong().toString() else String.format("%.2f", amount)
            return if (currency.isNullOrEmpty()) formattedAmount else "$formattedAmount $currency"
        }
    }
}
