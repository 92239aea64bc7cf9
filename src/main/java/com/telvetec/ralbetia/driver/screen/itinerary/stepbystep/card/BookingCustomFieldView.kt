/*
 * Shows the first booking custom field's value as one text view, inflated into the parent after
 * all of the parent's existing children are removed. If that value is null or empty, the inflated
 * view is removed instead. Otherwise tapping the text switches it between one line and unlimited
 * lines, and isCollapsed records which of the two is showing.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField
import io.ralbetia.utils.remove
import kotlinx.android.synthetic.main.view_booking_custom_field.view.*

class BookingCustomFieldView(
    context: Context,
    parent: ViewGroup,
    bookingCustomFields: ArrayList<PCustomerBookingCustomField>) {

    companion object {
        private const val MAX_LINES_COLLAPSED = 1
    }

    private val mView: View
    // Starts true, so the first tap expands the text.
    private var isCollapsed = true

    init {
        this.mView = LayoutInflater.from(context).inflate(R.layout.view_booking_custom_field, parent, false)
        parent.removeAllViews()
        parent.addView(mView)

        initView(bookingCustomFields)
    }

    private fun initView(customFields: ArrayList<PCustomerBookingCustomField>) {
        initBookingCustomField(customFields)
    }

    private fun initBookingCustomField(customFields: ArrayList<PCustomerBookingCustomField>) {

        // The list must not be empty, because first() throws on an empty list; only the first
        // element is ever read.
        if(customFields.first().value != null &&
            customFields.first().value?.isNotEmpty()!!) {

            val customFieldValue : String? = customFields.first().value
            mView.tv_booking_custom_field.text = customFieldValue
            manageOnClickBookingCustomFieldView()
        } else {
            mView.remove()
        }
    }

    private fun manageOnClickBookingCustomFieldView(){
        mView.tv_booking_custom_field.setOnClickListener {
            if(isCollapsed){
                mView.tv_booking_custom_field.maxLines = Integer.MAX_VALUE
            } else {
                mView.tv_booking_custom_field.maxLines = MAX_LINES_COLLAPSED
            }
            // Flipped after maxLines is set, so the flag always describes the state just applied
            // and the next tap does the opposite.
            isCollapsed = !isCollapsed
        }
    }
}
