/*
 * Binds one RecyclerView cell for an upcoming itinerary place: arrival time, node name, an
 * accessibility icon, then either a parking note or the in/out passenger block with a collapsible
 * panel for adding passengers. setUI is the entry point on each bind, and it resets every
 * visibility it touches because recycled cells keep the previous place's state. The panel keeps a
 * counter in numberPassengerToAdd, held between 1 and the place's common available seats by the
 * plus and minus buttons, whose listeners are registered again whenever their state changes.
 * Expanding, collapsing and submitting the panel are posted on the default EventBus as
 * EventPassengerInsertion, and closeBlockSeats, showLoading and hideLoading are public so the
 * event's receiver can drive the cell back.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.Place
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventPassengerInsertion
import com.telvetec.ralbetia.driver.widget.InOutPassengersNumberViewNew
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

import java.text.DateFormat

import org.greenrobot.eventbus.EventBus

class NextPlaceViewHolderNew(private val view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * Count chosen in the panel; shared by the plus, minus and insert listeners, and set back to 1
     * by resetBlockSeats each time the panel closes.
     */
    private var numberPassengerToAdd = 1

    companion object {

        /**
         * Short time style in the default locale, built once and shared by every holder of this
         * class.
         */
        protected val mTimeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT)

        fun newInstance(parent: ViewGroup): NextPlaceViewHolderNew {

            // attachToRoot is false because RecyclerView attaches the item view itself; parent is
            // still passed so the cell's layout params are applied.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.cell_next_place_new, parent, false)

            return NextPlaceViewHolderNew(v)
        }
    }

    fun setUI(place: Place, disableInsertion: Boolean) {
        // initBasicView hides the access icon and only initBookingView may show it again, so this
        // order matters.
        initBasicView(place)
        initTypeView(place, disableInsertion)
    }

    private fun initBasicView(place: Place) {
        view.findViewById<TextView>(R.id.tv_hour).text = mTimeFormatShort.format(place.arrivalTime.toDate())
        view.findViewById<TextView>(R.id.tv_node_name).text = place.node.name
        view.findViewById<ImageView>(R.id.imageview_access).visibility = View.GONE
    }

    private fun initTypeView(place: Place, disableInsertion: Boolean) {
        if (place.isParking) {
            initParkingView()
        } else {
            initBookingView(place, disableInsertion)
        }
    }

    private fun initParkingView() {
        // A parking stop shows only the parking note; the passenger counts and the whole add panel
        // are hidden, and the access icon stays hidden from initBasicView.
        view.findViewById<TextView>(R.id.tv_info_parking).visibility = View.VISIBLE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).visibility = View.GONE
        disableInsertionFeature()
    }

    private fun initBookingView(place: Place, disableInsertion: Boolean) {
        view.findViewById<TextView>(R.id.tv_info_parking).visibility = View.GONE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).visibility = View.VISIBLE
        view.findViewById<InOutPassengersNumberViewNew>(R.id.block_inOutPassengersNumberView).setup(place)
        // Set on every bind so a recycled cell does not keep the icon of an earlier place.
        view.findViewById<ImageView>(R.id.imageview_access).visibility = if (isAccessBookingPlace(place)) View.VISIBLE else View.GONE
        manageBlockSeatsView(place, disableInsertion)
    }

    private fun manageBlockSeatsView(place: Place, disableInsertion: Boolean) {
        // The panel needs both disableInsertion false and the server feature flag; bookingByDriver
        // is asserted non-null, so a missing entry throws here.
        if (!disableInsertion && ParametersManager.serverParameters.appFeatures.bookingByDriver!!.isEnable) {
            showBlockSeats()
            // showBlockSeats shows header and content, but initBlockSeats then calls
            // closeBlockSeats, so a freshly bound cell ends with the header shown, the content
            // collapsed, the counter at 1 and the arrow at 90 degrees.
            initBlockSeats(place.commonAvailableSeats, place.id)
        } else {
            disableInsertionFeature()
        }
    }

    private fun initBlockSeats(availableSeats: Int, placeId: Int) {
        closeBlockSeats()
        // With no free seats the header reads as unavailable and is made non-clickable; with 3
        // seats the title is formatted with 3 and the header toggles the panel.
        if (availableSeats == 0)
            disablePassengersInsertion()
        else
            enablePassengersInsertion(availableSeats, placeId)
    }

    private fun resetBlockSeats() {
        numberPassengerToAdd = 1
        // Both buttons are shown here; whether each is dimmed is decided when the panel opens.
        view.findViewById<ImageView>(R.id.imageView_add_passenger).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_passenger_to_add).text = numberPassengerToAdd.toString()
        // Also brings back the insert button if showLoading hid it during an earlier insertion.
        hideLoading()
    }

    private fun enablePassengersInsertion(availableSeats: Int, placeId: Int) {
        view.findViewById<TextView>(R.id.tv_title_add_passengers).isEnabled = true
        view.findViewById<LinearLayout>(R.id.block_add_passenger_header).isClickable = true
        view.findViewById<ImageView>(R.id.imageView_title_add_passengers).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_title_add_passengers).text = view.resources.getString(R.string.next_place_add_passengers, availableSeats)
        // The header listener captures this bind's availableSeats and placeId; the next bind
        // replaces it through setOnClickListener.
        manageClickBlockSeatsHeader(availableSeats, placeId)
    }

    private fun disablePassengersInsertion() {
        view.findViewById<LinearLayout>(R.id.block_add_passenger_header).isClickable = false
        view.findViewById<TextView>(R.id.tv_title_add_passengers).isEnabled = false
        view.findViewById<TextView>(R.id.tv_title_add_passengers).text = view.resources.getString(R.string.next_place_no_available_seats)
        view.findViewById<ImageView>(R.id.imageView_title_add_passengers).visibility = View.GONE
    }

    private fun openBlockSeats(availableSeats: Int, placeId: Int) {
        // On expand the OPEN event carries -1 for both count and place id; the insert button posts
        // the same state with the real values.
        EventBus.getDefault().post(EventPassengerInsertion(-1, -1, this, EventPassengerInsertion.State.OPEN))
        view.findViewById<ConstraintLayout>(R.id.block_add_passenger_content).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        rotateArrowDown()
        // Button states come from the counter, which resetBlockSeats left at 1 when the panel last
        // closed.
        manageBlockSeatsClickActions(availableSeats, placeId)
    }

    private fun rotateArrowRight() {
        // Rotation is absolute, 90 degrees collapsed and 180 expanded, so repeated calls do not
        // add up.
        view.findViewById<ImageView>(R.id.imageView_title_add_passengers).animate().rotation(90F).start()
    }

    private fun rotateArrowDown() {
        view.findViewById<ImageView>(R.id.imageView_title_add_passengers).animate().rotation(180F).start()
    }

    private fun showBlockSeats() {
        view.findViewById<LinearLayout>(R.id.block_add_passenger_header).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.block_add_passenger_content).visibility = View.VISIBLE
    }

    private fun disableInsertionFeature() {
        view.findViewById<LinearLayout>(R.id.block_add_passenger_header).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.block_add_passenger_content).visibility = View.GONE
    }

    // True when the territory has the access module and a pickup or dropoff needs a wheelchair place
    private fun isAccessBookingPlace(place: Place): Boolean {
        // Without territory params or an access module in their extras the result is false
        // whatever the reservations say.
        ParametersManager.currentTerritoryParams?.let {
            if (it.extras?.access != null) {
                if (place.toPickup.isNotEmpty()) {
                    for (itemReservation in place.toPickup) {
                        // wheelchairNumber is asserted non-null once access is present, so an
                        // access entry without it throws; the first reservation with one or more
                        // wheelchairs ends the search.
                        if (itemReservation.access != null && itemReservation.access!!.wheelchairNumber!! > 0) {
                            return true
                        }
                    }
                }
                if (place.toDropoff.isNotEmpty()) {
                    for (itemReservation in place.toDropoff) {
                        // Dropoffs are checked by the same rule only when no pickup matched.
                        if (itemReservation.access != null && itemReservation.access!!.wheelchairNumber!! > 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun manageClickBlockSeatsHeader(availableSeats: Int, placeId: Int) {
        view.findViewById<LinearLayout>(R.id.block_add_passenger_header).setOnClickListener {
            // The toggle reads the content's current visibility instead of a stored flag.
            if (view.findViewById<ConstraintLayout>(R.id.block_add_passenger_content).visibility == View.VISIBLE) {
                closeBlockSeats()
                // CLOSE is posted only for a header tap; closeBlockSeats called from elsewhere
                // posts nothing.
                EventBus.getDefault().post(EventPassengerInsertion(-1, -1, this@NextPlaceViewHolderNew, EventPassengerInsertion.State.CLOSE))
            } else {
                openBlockSeats(availableSeats, placeId)
            }
        }
    }

    private fun manageBlockSeatsClickActions(availableSeats: Int, placeId: Int) {
        // The enable helpers register the plus and minus listeners, so these state checks must run
        // before the panel can be used.
        manageStateAddButton(availableSeats)
        manageStateRemoveButton(availableSeats)
        manageOnClickInsertButton(placeId)
    }

    private fun manageStateRemoveButton(availableSeats: Int) {
        // With 3 seats and the counter at 1, minus is dimmed and plus stays enabled.
        if (numberPassengerToAdd == 1) disableButtonRemovePassenger() else enableButtonRemovePassenger(availableSeats)
    }

    private fun manageStateAddButton(availableSeats: Int) {
        // Equality test: with 1 seat and the counter at 1 both buttons end up dimmed.
        if (numberPassengerToAdd == availableSeats) disableButtonAddPassenger() else enableButtonAddPassenger(availableSeats)
    }

    private fun manageOnClickAddPassenger(availableSeats: Int) {
        view.findViewById<ImageView>(R.id.imageView_add_passenger).setOnClickListener {
            // Plus is clickable only while the counter is below availableSeats, so it cannot pass
            // it; from 2 of 3 a tap gives 3, enables minus and dims plus.
            numberPassengerToAdd++
            if (numberPassengerToAdd == 1) disableButtonRemovePassenger() else enableButtonRemovePassenger(availableSeats)
            if (numberPassengerToAdd < availableSeats) enableButtonAddPassenger(availableSeats) else disableButtonAddPassenger()
            view.findViewById<TextView>(R.id.tv_passenger_to_add).text = numberPassengerToAdd.toString()
        }
    }

    private fun manageOnClickRemovePassenger(availableSeats: Int) {
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).setOnClickListener {
            numberPassengerToAdd--
            enableButtonAddPassenger(availableSeats)
            // From 2 a tap gives 1 and dims minus, so this button never takes the counter below 1.
            if (numberPassengerToAdd > 1) enableButtonRemovePassenger(availableSeats) else disableButtonRemovePassenger()
            view.findViewById<TextView>(R.id.tv_passenger_to_add).text = numberPassengerToAdd.toString()
        }
    }

    private fun disableButtonAddPassenger() {
        // The listener stays attached, but Android delivers no clicks to a non-clickable view, so
        // the 0.2 alpha matches a button that ignores taps.
        view.findViewById<ImageView>(R.id.imageView_add_passenger).alpha = 0.2f
        view.findViewById<ImageView>(R.id.imageView_add_passenger).isClickable = false
    }

    private fun enableButtonAddPassenger(availableSeats: Int) {
        view.findViewById<ImageView>(R.id.imageView_add_passenger).alpha = 0.6f
        view.findViewById<ImageView>(R.id.imageView_add_passenger).isClickable = true
        // Registering again replaces the previous listener, so the latest availableSeats is the
        // one used.
        manageOnClickAddPassenger(availableSeats)
    }

    private fun disableButtonRemovePassenger() {
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).alpha = 0.2f
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).isClickable = false
    }

    private fun enableButtonRemovePassenger(availableSeats: Int) {
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).alpha = 0.6f
        view.findViewById<ImageView>(R.id.imageView_remove_passenger).isClickable = true
        manageOnClickRemovePassenger(availableSeats)
    }

    private fun manageOnClickInsertButton(placeId: Int) {
        view.findViewById<Button>(R.id.btn_add_passengers).setOnClickListener {
            // Posts the chosen count and place id; the panel stays open and the counter is kept
            // until the receiver calls closeBlockSeats or the loading methods.
            EventBus.getDefault().post(EventPassengerInsertion(numberPassengerToAdd, placeId, this, EventPassengerInsertion.State.OPEN))
        }
    }

    fun closeBlockSeats() {
        // Collapses the content, resets the counter with loading hidden, and turns the arrow
        // right; bind also calls this first.
        view.findViewById<ConstraintLayout>(R.id.block_add_passenger_content).visibility = View.GONE
        resetBlockSeats()
        rotateArrowRight()
    }

    fun showLoading() {
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
        // shows.
        view.findViewById<Button>(R.id.btn_add_passengers).visibility = View.INVISIBLE
    }

    fun hideLoading() {
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_add_passengers).visibility = View.VISIBLE
    }
}
