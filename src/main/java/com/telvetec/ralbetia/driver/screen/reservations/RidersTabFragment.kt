/*
 * Shows a driver's upcoming booking places as a list, or a "no next stops" message when it gets no
 * places. The places arrive as strings in the fragment arguments, or later through updateData, and
 * both go through initView. When there are places, PlacesHelper formats them into the list the
 * adapter shows, and a stored place, if there is one, takes the first slot. While the list is
 * shown the fragment listens on the EventBus for undo events. Each undo event clears a pickup or
 * absent action in PlacesHelper and then redraws the list.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.event.EventUndoActionsDone
import com.telvetec.ralbetia.driver.fragment.BaseFragment
import com.telvetec.ralbetia.driver.objects.BookingPlace
import com.telvetec.ralbetia.driver.utility.PlacesHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RidersTabFragment : BaseFragment(){

    private val TAG: String = RidersTabFragment::class.java.simpleName
    /**
     * The formatted list the adapter shows; it stays null until places are first shown, which is
     * why onStart checks it before subscribing.
     */
    private var mNextBookingReservations: ArrayList<BookingPlace>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_riders_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the fragment to be created through newInstance, which stores the places under
        // EXTRA_NEXT_BOOKING_PLACES; without arguments the !! throws.
        initView(arguments!!.getStringArrayList(EXTRA_NEXT_BOOKING_PLACES))
    }

    override fun onStart() {
        super.onStart()
        // The list outlives a stop (its view is kept), so its undo events must arrive again.
        if (mNextBookingReservations != null) subscribeToEvent()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so no undo events are handled while the fragment
        // is stopped.
        unSubscribeToEvent()
    }

    companion object {

        private const val EXTRA_NEXT_BOOKING_PLACES = "extra_next_booking_places"

        /**
         * A null list is stored as it is, and initView then shows the message instead of the list.
         */
        fun newInstance(bookingPlaces: ArrayList<String>?): RidersTabFragment {
            val fragment = RidersTabFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(EXTRA_NEXT_BOOKING_PLACES, bookingPlaces)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initView(bookingPlaces: ArrayList<String>?) {
        // A null list and an empty list both lead to the no-next-stops message.
        if (bookingPlaces != null && !bookingPlaces.isEmpty()){
            showPlaceReservations(bookingPlaces, requireActivity())
        } else {
            showMessage()
        }
    }

    private fun showPlaceReservations(placesReservations: ArrayList<String>?, context: Context){
        placesReservations?.let {
            // Registered here and again in onStart, so undo events arrive only after the adapter
            // is set below.
            subscribeToEvent()
            view!!.findViewById<TextView>(R.id.tv_reservations_message).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.block_place_reservations).visibility = View.VISIBLE
            // A new list is built on every call, so each reload hands the adapter a fresh list and
            // the stored-place swap below edits that list.
            mNextBookingReservations = PlacesHelper.formatBookingPlacesList(placesReservations)
            view!!.findViewById<RecyclerView>(R.id.block_place_reservations).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.block_place_reservations).adapter =
                PlaceReservationsStatusAdapter(mNextBookingReservations, context)
            showCurrentPlaceActions()
        }
    }

    private fun showMessage() {
        view!!.findViewById<RecyclerView>(R.id.block_place_reservations).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_reservations_message).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_reservations_message).text = getString(R.string.fragment_no_next_stops)
    }

    private fun showCurrentPlaceActions() {
        val storedPlace = PlacesHelper.getStoredPlace()
        if (storedPlace != null){
            // The stored place replaces the first entry of the list
            mNextBookingReservations?.removeAt(0)
            mNextBookingReservations?.add(0, storedPlace)
        }
    }

    private fun subscribeToEvent() {
        // EventBus throws if an object registers twice, so this check lets both
        // showPlaceReservations and onStart call it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unSubscribeToEvent() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads the view with the given booking places
     */
    fun updateData(bookingPlaces: ArrayList<String>?) {
        initView(bookingPlaces)
    }

    /**
     * No threadMode is given, so EventBus runs this on the thread that posted the event.
     */
    @Subscribe
    fun onEventUndo(event: EventUndoActionsDone){
        val reservation = event.reservation
        // Only PICKUP and ABSENT change stored actions; any other origin just redraws the list.
        when(event.from) {
            EventUndoActionsDone.From.PICKUP -> PlacesHelper.removePickupAction(reservation)
            EventUndoActionsDone.From.ABSENT -> PlacesHelper.removeAbsentAction(reservation)
            else -> {}
        }
        // Redraws every row, because the list is not told which entry the undo changed.
        view?.findViewById<RecyclerView>(R.id.block_place_reservations)?.adapter!!.notifyDataSetChanged()
    }

}
