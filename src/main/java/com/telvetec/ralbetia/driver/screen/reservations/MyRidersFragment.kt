/*
 * Hosts two tabs in a ViewPager, next stops and canceled reservations, built from the string lists
 * passed in the arguments. Between onResume and onStop it listens on the default EventBus for
 * drop-off requests. For each request it calls PlacesHelper.dropoffNow, and on success it rebuilds
 * both lists from the returned driver places. It then pushes the lists into the two child
 * fragments through updateData, so the tabs refresh without being recreated.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.fragment.BaseFragment
import com.telvetec.ralbetia.driver.screen.reservations.event.EventDropoffNowAction
import com.telvetec.ralbetia.driver.utility.PlacesHelper
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetSyncDriverPlaces
import com.telvetec.ralbetia.sdk.utility.AlertUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class MyRidersFragment : BaseFragment() {

    private val TAG = "MyRidersFragment"

    private lateinit var mTabAdapter: TabAdapter
    /**
     * Both child fragments are assigned in setupViewPager during onViewCreated. Registration
     * happens later, in onResume, so the event handler always finds them set.
     */
    lateinit var mRidersTabFragment: RidersTabFragment
    lateinit var mCanceledRidersFragment: CanceledRidersFragment

    /**
     * A loading dialog is shown before the request, and each callback dismisses it whatever the
     * outcome.
     */
    @Subscribe
    fun onEventDropoffNow(event: EventDropoffNowAction) {

        val loader = AlertUtils.showLoading(requireActivity(), getString(R.string.loading_default_message))

        PlacesHelper.dropoffNow(event.placeReservation, object : RalbetiaDriverRestClientCallback() {
            override fun onSuccess(response: JSONObject?) {

                loader.dismiss()
                val driverPlaces = JSONResponseGetSyncDriverPlaces(response)

                // Booking places are taken from the synced places and turned into the string form
                // that the next-stops tab accepts.
                val bookingPlaces = PlacesHelper.getBookingPlaces(PlacesHelper.getPlaces(driverPlaces))
                val stringBookings = PlacesHelper.formatToStringBookingPlacesForExtra(bookingPlaces)

                // Canceled reservations come from their own field of the response, not from the
                // places list.
                val canceledReservations = PlacesHelper.getCanceledReservations(driverPlaces.getCanceledReservations())
                val stringCanceledReservations = PlacesHelper.formatListReservationsToString(canceledReservations)

                // Both updateData calls need the child fragments' views to exist, because they go
                // through requireView.
                mRidersTabFragment.updateData(stringBookings)
                mCanceledRidersFragment.updateData(stringCanceledReservations)
            }

            override fun onFailed(code: RalbetiaRestErrorCode?, error: String?) {
                loader.dismiss()
                // When the error text is null, no alert appears and only the dialog is closed.
                error?.let { AlertUtils.showAlertDialog(requireActivity(), it) }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_riders, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! requires construction through newInstance. Either list may still be null.
        setupViewPager(arguments!!.getStringArrayList(EXTRA_NEXT_BOOKING_PLACES),
            arguments!!.getStringArrayList(EXTRA_CANCELED_RESERVATIONS))
    }

    override fun onResume() {
        super.onResume()
        subscribeToEvent()
    }

    override fun onStop() {
        super.onStop()
        unSubscribeToEvent()
    }

    private fun setupViewPager(
        nextPlaces: ArrayList<String>?,
        canceledBookings: ArrayList<String>?
    ) {

        // childFragmentManager nests both tab fragments under this fragment.
        mTabAdapter = TabAdapter(childFragmentManager)

        mRidersTabFragment = RidersTabFragment.newInstance(nextPlaces)
        mCanceledRidersFragment = CanceledRidersFragment.newInstance(canceledBookings)

        mTabAdapter.add(getString(R.string.tab_next_stops), mRidersTabFragment)

            mTabAdapter.add(getString(R.string.tab_canceled_reservations), mCanceledRidersFragment)

        requireView().findViewById<ViewPager>(R.id.reservations_viewpager).adapter = mTabAdapter
        // The tabs are linked to the pager, so selecting one switches page and swiping updates the
        // selected tab.
        requireView().findViewById<TabLayout>(R.id.reservations_tabs)
            .setupWithViewPager(requireView().findViewById(R.id.reservations_viewpager))
    }

    /**
     * onResume can run again without an onStop in between. The check stops EventBus from rejecting
     * a second registration of the same subscriber.
     */
    private fun subscribeToEvent() { if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this) }

    /**
     * Unregistering in onStop matches the guarded registration in onResume. Events posted while
     * stopped are not received.
     */
    private fun unSubscribeToEvent() { EventBus.getDefault().unregister(this) }

    companion object {

        private const val EXTRA_NEXT_BOOKING_PLACES = "extra_next_booking_places"
        private const val EXTRA_CANCELED_RESERVATIONS = "extra_canceled_reservations"

        /**
         * Both lists are stored as string array lists. Either one may be null.
         */
        fun newInstance(nextBookingPlaces: ArrayList<String>?, canceledReservations: ArrayList<String>?): MyRidersFragment {
            val fragment = MyRidersFragment()
            val args = Bundle()
            args.putStringArrayList(EXTRA_NEXT_BOOKING_PLACES, nextBookingPlaces)
            args.putStringArrayList(EXTRA_CANCELED_RESERVATIONS, canceledReservations)
            fragment.arguments = args
            return fragment
        }
    }
}
