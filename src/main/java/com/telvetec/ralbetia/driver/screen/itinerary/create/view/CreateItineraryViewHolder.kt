/*
 * Builds the create-itinerary section inside a given parent: a bookings label, an add-bookings
 * button and, when seats are booked, a list of the shift. All data is read from PlacesHelper
 * during construction, so the section shows the shift only as it was then, and a new holder is
 * needed to show later changes. Button clicks go to CreateItineraryViewDelegate.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.utility.PlacesHelper
import com.telvetec.ralbetia.sdk.RalbetiaSDK

import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewSection
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CreateItineraryViewHolder (private val context: Context,
                                 parent: ViewGroup,
                                 private val listener: CreateItineraryViewDelegate) {

    private val view: View


    /**
     * Replaces all existing children of the parent with this layout, so the parent acts as a
     * single-slot host for the section.
     */
    init {
        view = LayoutInflater.from(context).inflate(R.layout.view_create_itinerary, parent, false)
        parent.removeAllViews()
        parent.addView(view)

        initView()
    }

    private fun initView() {
        initBookingsTextView()
        initAddBookingsButton()
        initBookingsRecycler()
    }

    private fun initBookingsTextView() {
        // The total of requested seats is formatted into LABEL_BOOKINGS, e.g. 5 seats fills the
        // label's placeholder with 5.
        val bookingsText = context.getString(
                R.string.LABEL_BOOKINGS,
                PlacesHelper.getShiftRequestedSeats()
        )
        view.findViewById<PUITextviewSection>(R.id.tv_bookings).text = bookingsText
    }

    private fun initBookingsRecycler() {
        // With no requested seats the recycler is removed instead of getting an adapter, so an
        // empty shift shows only the label and the button.
        if(PlacesHelper.getShiftRequestedSeats() > 0) {
            view.findViewById<RecyclerView>(R.id.recycler_shift).show()

            view.findViewById<RecyclerView>(R.id.recycler_shift).layoutManager = LinearLayoutManager(context)
            val adapter = CreateItineraryShiftAdapter(context, PlacesHelper.shift)
            view.findViewById<RecyclerView>(R.id.recycler_shift).adapter = adapter
        } else {
            view.findViewById<RecyclerView>(R.id.recycler_shift).remove()
        }
    }

    private fun initAddBookingsButton() {
        // The label is resolved through RalbetiaSDK's context, not through the context passed to this
        // holder.
        val buttonText = RalbetiaSDK.getContext().getString(R.string.ADD_BOOKINGS)
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_add_bookings).text = buttonText
        manageOnBookingViewClicked()
    }

    private fun manageOnBookingViewClicked() {
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_add_bookings).setOnClickListener {
            listener.onAddBookingsButtonClicked()
        }
    }
}
