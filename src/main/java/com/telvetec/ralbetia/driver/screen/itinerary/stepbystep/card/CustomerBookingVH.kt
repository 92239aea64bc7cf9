/*
 * Builds a customer booking card from one PlaceReservation during construction, inflated into the
 * parent after its existing children are removed. initView runs four independent steps: the name,
 * parts that depend on the place type, the seat count and the access icon. A pickup shows the
 * new-customer label, the price if unpaid, any reduction profiles and an up-arrow button in the
 * pickup colour. A drop-off hides the label and price and gets a down-arrow button in the drop-off
 * colour. Nothing is updated after construction, so a changed reservation needs a new card.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.PlaceReservation
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.view_customer_booking.view.*

class CustomerBookingVH(private val context: Context, parent: ViewGroup, private val customerBooking: PlaceReservation) {

    private val mView: View
    // Read once from the global server parameters at construction; a later settings change does
    // not affect an existing card.
    private val isAliasEnabled: Boolean = ParametersManager.serverParameters.userSettings.privateLastName.isEnable

    init {
        this.mView = LayoutInflater.from(context).inflate(R.layout.view_customer_booking, parent, false)
        parent.removeAllViews()
        parent.addView(mView)

        initView()
    }

    private fun initView() {
        initCustomerNameText()
        initBookingType()
        initBookingPassengerNumberText()
        initCustomerIsAccessLabel()
    }

    private fun initCustomerNameText() {
        // With the alias setting on, only the first name is shown instead of the full name.
        mView.tv_customer_name.text = if (isAliasEnabled) customerBooking.customer.firstName else customerBooking.customer.name
        mView.tv_customer_name.setBoldText()
    }

    private fun initBookingType() {
        // Any other place type leaves the label, price, reduction block and button tint as the
        // layout defines them.
        when (customerBooking.placeType) {
            JSONPlaceReservation.Type.PICKUP -> {
                manageIsNewCustomerLabel()
                manageBookingPriceLabel()
                manageReductionProfilesInfoView()
                initPickupPassengerInfoButton()
            }
            // The reduction profiles block is not touched for drop-offs, so it stays as the layout
            // defines it.
            JSONPlaceReservation.Type.DROPOFF -> {
                hideNewCustomerLabel()
                hideBookingPrice()
                initDropoffPassengerInfoButton()
            }
            else -> {}
        }
    }

    private fun initBookingPassengerNumberText() {
        // For example, 3 requested seats show as "3" on the button.
        mView.btn_booking_passenger_number.text = customerBooking.requestedSeats.toString()
    }

    private fun initPickupPassengerInfoButton() {
        mView.btn_booking_passenger_number.backgroundTintList = ContextCompat.getColorStateList(context, R.color.appThemePickUp);
        val drawable : Drawable = Toolbox.tint(context, R.drawable.ic_arrow_up, R.color.colorWhite)
        // The tinted arrow goes in the end (right) drawable slot; the other slots are cleared.
        mView.btn_booking_passenger_number.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun initDropoffPassengerInfoButton() {
        mView.btn_booking_passenger_number.backgroundTintList = ContextCompat.getColorStateList(context, R.color.appThemeDropOff)
        val drawable : Drawable = Toolbox.tint(context, R.drawable.ic_arrow_down, R.color.colorWhite)
        mView.btn_booking_passenger_number.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun manageBookingPriceLabel() {
        // The price is shown only when there is still something to collect; a paid booking has the
        // view removed.
        if(customerBooking.hasPaid) {
            hideBookingPrice()
        } else {
            showBookingPrice()
        }
    }

    private fun showBookingPrice() {
        mView.tv_booking_price.show()
        initBookingPriceText()
    }

    private fun hideBookingPrice() {
        mView.tv_booking_price.remove()
    }

    private fun initBookingPriceText() {
        val currency = ParametersManager.currentTerritoryParams.paymentFeatures.currency
        // The currency comes from the current territory's parameters, read when the card is built.
        mView.tv_booking_price.text = Toolbox.formatPrice(customerBooking.price.toString(), currency)
    }

    private fun manageReductionProfilesInfoView() {
        // isNullOrEmpty covers both null and empty, so the non-null assertion in
        // initReductionProfilesInfoView is reached only with a non-empty list.
        if(!customerBooking.reductionProfiles.isNullOrEmpty()) {
            showReductionProfilesInfoView()
        } else {
            hideReductionProfilesInfoView()
        }
    }

    private fun showReductionProfilesInfoView() {
        mView.block_reduction_profiles_info.show()
        initReductionProfilesInfoView()
    }

    private fun hideReductionProfilesInfoView() {
        mView.block_reduction_profiles_info.remove()
    }

    private fun initReductionProfilesInfoView() {
        // The created view is not kept: it replaces the block's children with its own layout, and
        // those views stay in the block.
        CustomerReductionProfileView(context, mView.block_reduction_profiles_info, customerBooking.reductionProfiles!!)
    }

    private fun manageIsNewCustomerLabel() {
        if(customerBooking.isNewCustomer) {
            showNewCustomerLabel()
        } else {
            hideNewCustomerLabel()
        }
    }

    private fun showNewCustomerLabel() {
        mView.tv_new_customer_label.show()
        initNewCustomerLabelText()
    }

    private fun hideNewCustomerLabel() {
        mView.tv_new_customer_label.remove()
    }

    private fun initNewCustomerLabelText() {
        mView.tv_new_customer_label.text = context.getString(R.string.cell_reservation_new)
    }

    private fun initCustomerIsAccessLabel() {
        // A missing access object hides the icon, the same as isAccess being false.
        customerBooking.access?.let {
            if(it.isAccess)
                showCustomerIsAccessLabel()
            else
                hideCustomerIsAccessLabel()
        } ?: run {
            hideCustomerIsAccessLabel()
        }
    }

    private fun showCustomerIsAccessLabel() {
        mView.imageView_isAccess.show()
    }

    private fun hideCustomerIsAccessLabel() {
        mView.imageView_isAccess.remove()
    }
}
