/*
 * Builds the view for choosing an on-board payment mode for a reservation. The constructor
 * inflates the layout, fills the customer booking block, sets the title and lists the current
 * territory's on-board payment modes in a RecyclerView. Row taps go to the given delegate. All the
 * work runs in init, so the view is ready once the object exists.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.PlaceReservation
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.CustomerBookingVH
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

class ChooseBookingPaymentModeView(
    private val context: Context,
    placeReservation: PlaceReservation,
    private val listener: ChoosePaymentModeDelegate
) {

    /**
     * Inflated with no parent, so the caller must attach it, and the root's layout attributes are
     * not applied until then. It is declared above init so it is already set when initView runs;
     * moving it below init would make initView read it unset.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.view_choose_payment_mode, null)!!

    init {
        initView(placeReservation)
    }

    private fun initView(placeReservation: PlaceReservation) {
        initBookingInfoView(placeReservation)
        initPaymentModesView()
    }

    private fun initBookingInfoView(placeReservation: PlaceReservation) {
        // The CustomerBookingVH is built from the info block and the reservation, and the
        // reference is not kept.
        CustomerBookingVH(context, view.findViewById(R.id.block_customer_booking_info), placeReservation)
    }

    private fun initPaymentModesView() {
        initChoosePaymentModeTitle()
        populatePaymentModes()
    }

    private fun initChoosePaymentModeTitle() {
        view.findViewById<TextView>(R.id.tv_choose_payment_mode_title).text =
            context.getString(R.string.LABEL_CHOOSE_PAYMENT_METHODS)
    }

    private fun populatePaymentModes() {
        val onBoardPaymentModes = getOnBoardPaymentModes()
        view.findViewById<RecyclerView>(R.id.recyclerView_payment_modes).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView_payment_modes).adapter =
            ChoosePaymentModesAdapter(context, onBoardPaymentModes, listener)
    }

    /**
     * The !! throws NullPointerException when the current territory has no on-board payment modes
     * list, while an empty list just leaves the RecyclerView empty.
     */
    private fun getOnBoardPaymentModes() = ParametersManager.currentTerritoryParams
        .paymentFeatures.onBoard.onBoardPaymentModes!!
}
