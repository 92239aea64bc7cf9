/*
 * Fills one row of the cancelled-reservations list from a JSONPlaceReservation. bind writes the
 * passenger name (first name only when the private-last-name setting is on), the seat count, the
 * pickup node name and a status label. It also re-tints the pickup icon on every call. The label
 * comes from a mapping of cancel and change statuses to strings.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverReservationStatus
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation
import com.telvetec.ralbetia.sdk.parameters.ParametersManager
import com.telvetec.ralbetia.sdk.utility.ViewUtils

class CanceledReservationViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(reservation: JSONPlaceReservation) {
        // Read on every bind, so a change to the setting shows up on the next rebind.
        val enable = ParametersManager.serverParameters.userSettings.privateLastName.isEnable
        view.findViewById<TextView>(R.id.tv_reservation_name)
                .text = if (enable) reservation.customer.firstName else reservation.customer.name
        view.findViewById<TextView>(R.id.tv_canceled_passenger_number)
                .text = reservation.requestedSeats.toString()
        view.findViewById<TextView>(R.id.tv_canceled_pickup_node_name).text = reservation.pickupNode.name
        view.findViewById<TextView>(R.id.tv_status_label).text = getCanceledReasonLabel(view.context, reservation.status)
        tintDrawable()
    }

    /**
     * Statuses not listed fall back to the cancelled-by-system string. For example, any status
     * outside the six cases reads as cancelled by the system.
     */
    private fun getCanceledReasonLabel(context: Context, status: JSONDriverReservationStatus.Status): String {
        val resources = context.resources
        return when (status) {
            JSONDriverReservationStatus.Status.CANCELED_BY_ADMIN -> resources.getString(R.string.reservation_status_cancelled_by_admin)
            JSONDriverReservationStatus.Status.CANCELED_BY_USER -> resources.getString(R.string.passenger_status_cancelled_by_user)
            JSONDriverReservationStatus.Status.CANCELED_BY_SYSTEM -> resources.getString(R.string.passenger_status_cancelled_by_system)
            JSONDriverReservationStatus.Status.CANCELED_BY_DRIVER -> resources.getString(R.string.passenger_status_cancelled_by_driver)
            JSONDriverReservationStatus.Status.CHANGED_BY_ADMIN -> resources.getString(R.string.reservation_status_changed_by_admin)
            JSONDriverReservationStatus.Status.CHANGED_BY_USER -> resources.getString(R.string.reservation_status_changed_by_user)
            else -> resources.getString(R.string.passenger_status_cancelled_by_system)
        }
    }

    private fun tintDrawable() {
        // A tinted drawable is built on every bind and placed at the start (left) of the pickup
        // node text, sized to its intrinsic bounds.
        val drawable = ViewUtils.tint(view.context, R.drawable.ic_pickup_off, R.color.appThemePrimary);
        view.findViewById<TextView>(R.id.tv_canceled_pickup_node_name)
                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
