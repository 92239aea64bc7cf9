/*
 * Shows the canceled reservations it receives as a list of strings, or a "no canceled
 * reservations" message when that list is null or empty. The list comes from the fragment
 * arguments when the view is created, and can be replaced later through updateData. Both paths go
 * through initView, so the message and the list are never shown together. The strings are
 * converted by PlacesHelper before being handed to CanceledReservationsAdapter.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.fragment.BaseFragment
import com.telvetec.ralbetia.driver.utility.PlacesHelper

class CanceledRidersFragment: BaseFragment() {

    private val TAG = CanceledRidersFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_canceled_riders, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was not built through newInstance. The nullable cast
        // gives null when no list was stored under the key.
        val canceledReservations = arguments!!.getSerializable(EXTRA_CANCELED_RESERVATIONS) as ArrayList<String>?
        initView(canceledReservations)
    }

    private fun initView(canceledBookings: ArrayList<String>?) {
        // A null list and an empty list are handled the same way.
        if (canceledBookings.isNullOrEmpty())
            showMessage()
        else
            showCanceledReservations(canceledBookings)
    }

    private fun showMessage() {
        requireView().findViewById<TextView>(R.id.tv_canceled_message).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_canceled_message).text = getString(R.string.fragment_no_canceled_reservations)
        // Rows of an earlier update go with the message.
        requireView().findViewById<RecyclerView>(R.id.block_canceled_reservations).adapter = null
    }

    private fun showCanceledReservations(bookings: ArrayList<String>?) {

        requireView().findViewById<TextView>(R.id.tv_canceled_message).visibility = View.GONE

        // A new layout manager is set on every update, not only the first.
        requireView().findViewById<RecyclerView>(R.id.block_canceled_reservations).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.block_canceled_reservations).adapter =
            CanceledReservationsAdapter(PlacesHelper.formatListReservationsToJSON(bookings), requireActivity())
    }

    /**
     * Relies on requireView, so it throws if called before onViewCreated or after the view is
     * destroyed.
     */
    fun updateData(canceledReservations: ArrayList<String>?) { initView(canceledReservations) }

    companion object {

        private const val EXTRA_CANCELED_RESERVATIONS = "extra_canceled_reservations"

        /**
         * The list is stored as a Serializable under this key, which matches how onViewCreated
         * reads it back. Null is allowed.
         */
        fun newInstance(reservations: ArrayList<String>?): CanceledRidersFragment {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_CANCELED_RESERVATIONS, reservations)
            val fragment = CanceledRidersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
