/*
 * Row holder for one on-board payment mode. bindView stores the mode, shows its display name and
 * sets a click handler that flips the row's selected state and reports the mode to the delegate.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.parameters.PTerritoryParameters.POnBoardPaymentMode

class PaymentModeVH(val view: View, private val listener: ChoosePaymentModeDelegate) :
    RecyclerView.ViewHolder(view) {

    /**
     * Only bindView sets this, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentMode: POnBoardPaymentMode
        private set

    private fun initPaymentModeText(name: String) {
        view.findViewById<TextView>(R.id.tv_payment_mode).text = name
    }

    private fun manageOnClickPaymentMode(paymentMode: POnBoardPaymentMode) {
        view.setOnClickListener {
            // A second tap on the same row deselects it, yet the delegate is still called with
            // that mode.
            it.isSelected = !it.isSelected
            listener.onSelectPaymentMode(paymentMode)
        }
    }

    fun bindView(paymentMode: POnBoardPaymentMode) {
        this.paymentMode = paymentMode
        initPaymentModeText(paymentMode.displayName)
        // Each bind replaces the listener, so after recycling a tap reports the newly bound mode.
        manageOnClickPaymentMode(paymentMode)
    }


}
