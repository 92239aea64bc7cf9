/*
 * Inflates a flexbox layout into the parent after removing the parent's existing children, then
 * adds one chip-style TextView per custom field, showing its value in list order. Every field is
 * shown, not just the first, and an empty list leaves the flexbox with no chips. Each chip gets
 * wrap-content size, fixed margins, the booking tag background and an elevation.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField

class CustomerCustomFieldsView(context: Context, parent: ViewGroup, customFields: List<PCustomerBookingCustomField>) {

    val view: View


    init {
        this.view = LayoutInflater.from(context).inflate(R.layout.view_customer_custom_fields, parent, false)
        parent.removeAllViews()
        parent.addView(view)

        initView(context, customFields)
    }

    private fun initView(context: Context, customFields: List<PCustomerBookingCustomField>) {
        setFieldsView(context, customFields)
    }

    private fun setFieldsView(context: Context, customFields: List<PCustomerBookingCustomField>) {
        for (it in customFields) {
            val textView = TextView(context)
            textView.text = it.value
            setViewParams(context, textView)
            // The flexbox is looked up again for every field; each chip is appended after the
            // previous ones.
            view.findViewById<FlexboxLayout>(R.id.flexBox).addView(textView)
        }
    }

    private fun setViewParams(context: Context, textView: TextView) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // setMargins takes raw pixels (left, top, right, bottom), so the gaps look smaller on
        // denser screens.
        params.setMargins(5, 5, 5, 10)
        textView.layoutParams = params
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.bkg_booking_tag))
        // Elevation is also in pixels; it raises the chip over its background so a shadow can be
        // drawn.
        textView.setElevation(8f)
    }
}
