/*
 * Adapter that shows one row per on-board payment mode. It creates PaymentModeVH holders that
 * report taps to the delegate. It keeps each bound holder so that unSelectAll can clear the
 * selected state on the other rows.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.parameters.PTerritoryParameters.POnBoardPaymentMode

class ChoosePaymentModesAdapter(
    private val context: Context,
    private val paymentModes: List<POnBoardPaymentMode>,
    private val listener: ChoosePaymentModeDelegate
) :
    RecyclerView.Adapter<PaymentModeVH>() {

    // All bound holders, so that unSelectAll can reach every row
    private val mPaymentModesVH = ArrayList<PaymentModeVH>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentModeVH {
        val inflater = LayoutInflater.from(context)
        return PaymentModeVH(inflater.inflate(R.layout.item_payment_mode, parent, false), listener)
    }

    override fun getItemCount(): Int {
        return paymentModes.size
    }

    override fun onBindViewHolder(holder: PaymentModeVH, position: Int) {
        holder.bindView(paymentModes[position])
        // The holder is added on each bind with no duplicate check, so a holder bound again after
        // recycling is listed once per bind, and the list is never emptied.
        mPaymentModesVH.add(holder)
    }

    /**
     * Rows are matched by mode name, not by identity. Each kept holder whose mode has a different
     * name is deselected, and rows with the same name keep their state.
     */
    fun unSelectAll(paymentMode: POnBoardPaymentMode) {
        mPaymentModesVH.forEach { paymentModeVH ->
            if (paymentModeVH.paymentMode.name != paymentMode.name) {
                paymentModeVH.view.isSelected = false
            }
        }
    }
}
