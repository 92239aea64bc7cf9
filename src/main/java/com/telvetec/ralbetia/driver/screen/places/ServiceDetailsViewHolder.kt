/*
 * Renders one stop of a service: it always shows the arrival time and node name, then either a
 * parking notice or a passenger in/out block, depending on place.isParking. newInstance inflates
 * the cell layout for a given parent. setUI is the single entry point and must be called on each
 * bind.
 */
package com.telvetec.ralbetia.driver.screen.places

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.widget.InOutPassengersNumberViewNew
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace

import java.text.DateFormat

open class ServiceDetailsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    companion object {

        fun newInstance(parent : ViewGroup): ServiceDetailsViewHolder {
            return ServiceDetailsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_service_details, parent, false))
        }
        /**
         * Shared by all instances; uses the short time style of the default locale, such as
         * "14:05" or "2:05 PM".
         */
        protected val mTimeFormatShort: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    fun setUI(place: JSONPlace) {
         initBasicView(place)
        initTypeView(place)
    }

    private fun initBasicView(place: JSONPlace) {
        view.findViewById<TextView>(R.id.tv_hour).text = mTimeFormatShort.format(place.arrivalTime)
        view.findViewById<TextView>(R.id.tv_node_name).text = place.node.name
    }

    /**
     * Both branches set the visibility of both views, because a recycled holder may last have
     * shown the other kind of place.
     */
    private fun initTypeView(place: JSONPlace) {
        if (place.isParking) {
            initParkingView()
        } else {
            initBookingView(place)
        }
    }

    private fun initParkingView() {
        view.findViewById<TextView>(R.id.tv_info_parking).visibility = View.VISIBLE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).visibility = View.GONE
    }

    private fun initBookingView(place: JSONPlace) {
        view.findViewById<TextView>(R.id.tv_info_parking).visibility = View.GONE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).visibility = View.VISIBLE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).setupFromJson(place)
    }

}
