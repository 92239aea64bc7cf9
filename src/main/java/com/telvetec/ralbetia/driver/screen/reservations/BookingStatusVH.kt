/*
 * Builds one reservation row for a stop's passenger list and wires its actions, all at
 * construction time rather than through a later bind call. Feature flags are read once from
 * ParametersManager into fields, then the init block calls bindView. bindView resets the buttons,
 * applies the status-specific label and buttons, sets up the early drop-off menu, the custom-field
 * block and the comment, and fills in the name and seat count. User actions never change data
 * here: undo and early drop-off are posted as events on the default EventBus, and calls go through
 * Helper.callCustomer.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.event.EventUndoActionsDone
import com.telvetec.ralbetia.driver.objects.PlaceReservation
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.BookingCustomFieldView
import com.telvetec.ralbetia.driver.screen.reservations.event.EventDropoffNowAction
import com.telvetec.ralbetia.driver.utility.AlertHelper
import com.telvetec.ralbetia.driver.utility.Helper
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

import org.greenrobot.eventbus.EventBus

/**
 * The row is inflated into `view` with attachToRoot false, so it is not added to `container` here;
 * the RecyclerView item view is `container` itself.
 */
class BookingStatusVH(private val container: LinearLayout,
                      reservationsStatus: PlaceReservation,
                      type: Type) : RecyclerView.ViewHolder(container) {

    private val isAliasEnabled = ParametersManager.serverParameters.userSettings.privateLastName.isEnable
    /**
     * The `!!` throws a NullPointerException while the holder is being constructed if the server
     * parameters have no callCustomer feature.
     */
    private val isCallCustomerEnabled = ParametersManager.serverParameters.appFeatures.callCustomer!!.isEnable
    /**
     * Null when the territory has no extras or no access entry; isAccessReservation treats null
     * the same as false.
     */
    private val isAccessEnabled: Boolean? = ParametersManager.currentTerritoryParams.extras?.access?.let { it.isEnable }
    private val isEarlyDropoffEnabled: Boolean = ParametersManager.serverParameters.appFeatures.earlyDropoff?.isEnable ?: false

    val view: View = LayoutInflater.from(container.context).inflate(R.layout.cell_place_booking_status, container, false)

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block must stay
     * below `view` and the flag fields, or bindView would read them before they are set.
     */
    init {
        bindView(reservationsStatus, type)
    }

    /**
     * Order matters: initializeView sets default button visibility, and setCellType then overrides
     * it for some types. With the calls swapped, a TO_DROP row with calling enabled would show its
     * call button again.
     */
    private fun bindView(reservationsStatus: PlaceReservation, type: Type) {
        initializeView()
        setCellType(reservationsStatus, type)
        initKebabMenu(reservationsStatus, type)
        initBookingCustomFieldView(reservationsStatus.customFields)

        // The comment is shown only for TO_PICK rows with a non-empty comment and the territory
        // feature on. Otherwise tv_booking_comment keeps whatever visibility the layout gives it.
        if (ParametersManager.currentTerritoryParams.bookingFeatures.commentBooking.isEnable
                && reservationsStatus.comment != "" && type == Type.TO_PICK) {
            initBookingComment(reservationsStatus.comment)
        }

        // When the private-last-name setting is on, only the first name is shown. The same rule
        // picks the name passed to the call action.
        view.findViewById<TextView>(R.id.tv_reservation_name)
                .text = if (isAliasEnabled) reservationsStatus.customer.firstName else reservationsStatus.customer.name
        view.findViewById<TextView>(R.id.tv_reservation_passenger_number)
                .text = reservationsStatus.requestedSeats.toString()
    }

    private fun initializeView() {
        // INVISIBLE keeps the undo button's space in the layout; only PICKUP and ABSENT make it
        // visible again.
        view.findViewById<ImageButton>(R.id.btn_undo).visibility = View.INVISIBLE
        view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).visibility = if (isCallCustomerEnabled) View.VISIBLE else View.GONE
    }

    // The early drop-off menu is only offered for passengers still to be dropped off
    private fun initKebabMenu(reservationsStatus: PlaceReservation, type: Type) {
        // Both the server feature flag and a TO_DROP type are needed. Every other combination
        // hides the menu.
        if (isEarlyDropoffEnabled && type == Type.TO_DROP) {
            view.findViewById<TextView>(R.id.kebab_menu).visibility = View.VISIBLE
            manageOnClickKebabMenu(reservationsStatus)
        } else {
            disableDropOffNow()
        }
    }

    private fun initBookingCustomFieldView(bookingCustomFields: ArrayList<PCustomerBookingCustomField>?) {
        // Treats null and an empty list alike: the tag block is removed. A non-empty list is shown
        // and rendered by BookingCustomFieldView into that block.
        if (!bookingCustomFields.isNullOrEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.block_booking_tag).show()
            BookingCustomFieldView(view.context, view.findViewById(R.id.block_booking_tag), bookingCustomFields)
        } else {
            view.findViewById<ConstraintLayout>(R.id.block_booking_tag).remove()
        }
    }

    private fun initBookingComment(comment: String) {
        view.findViewById<TextView>(R.id.tv_booking_comment).show()
        view.findViewById<TextView>(R.id.tv_booking_comment).text = comment
    }

    private fun disableDropOffNow() {
        view.findViewById<TextView>(R.id.kebab_menu).visibility = View.GONE
    }

    private fun manageOnClickKebabMenu(reservationsStatus: PlaceReservation) {
        view.findViewById<TextView>(R.id.kebab_menu).setOnClickListener {
            setKebabMenuOption(reservationsStatus)
        }
    }

    private fun setKebabMenuOption(reservationsStatus: PlaceReservation) {
        // A new popup with its single early drop-off item is built on each click, so items never
        // pile up across clicks.
        val popup = PopupMenu(view.context, view.findViewById<TextView>(R.id.kebab_menu))
        popup.menu.add(android.view.Menu.NONE, R.id.menu_dropoff, android.view.Menu.NONE, R.string.menu_option_early_dropoff)

        popup.show()

        // The listener is attached after show(), but before the user can tap an item, so no
        // selection is missed.
        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_dropoff -> {
                    showConfirmDropoffNowDialog(reservationsStatus)
                }
            }
            false
        }
    }

    /**
     * The message is formatted with the customer's first name whatever the alias setting. The
     * listener passed here starts the drop-off, and no listener is passed for the other button.
     */
    private fun showConfirmDropoffNowDialog(placeReservation: PlaceReservation) {
        AlertHelper.showAlertDialog(
                view.context,
                view.context.getString(R.string.early_dropoff_ask_confirmation_title),
                view.context.getString(R.string.early_dropoff_ask_confirmation_message, placeReservation.customer.firstName),
                null,
                view.context.getString(R.string.button_ok),
                view.context.getString(R.string.cancel_button),
                DialogInterface.OnClickListener { _, _ ->
                    dropoffNowRider(placeReservation)
                },
                null
        )
    }

    /**
     * Nothing changes locally; whichever subscriber receives EventDropoffNowAction performs the
     * drop-off.
     */
    private fun dropoffNowRider(placeReservation: PlaceReservation) {
        EventBus.getDefault().post(EventDropoffNowAction(placeReservation))
    }

    /**
     * Selects the status label, its background and which of the call and undo buttons the row
     * offers.
     */
    enum class Type {
        TO_PICK,
        TO_DROP,
        PICKUP,
        DROPOFF,
        ABSENT
    }

    /**
     * Example: a TO_DROP row with calling enabled first gets a visible call button from
     * initializeView, and the TO_DROP branch then sets it to GONE. TO_PICK and ABSENT keep the
     * flag-based visibility and get a click listener.
     */
    private fun setCellType(reservation: PlaceReservation, type: Type) {
        val resources = view.context.resources

        view.findViewById<ImageView>(R.id.imageview_access).visibility = if (isAccessReservation(reservation)) View.VISIBLE else View.GONE

        when (type) {
            Type.TO_PICK -> {
                view.findViewById<TextView>(R.id.tv_status_label).setBackgroundResource(R.drawable.to_pickup_label)
                view.findViewById<TextView>(R.id.tv_status_label).text = resources.getString(R.string.passenger_status_to_pick)

                view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).setOnClickListener {
                    Helper.callCustomer(view.context,
                            if (isAliasEnabled) reservation.customer.firstName else reservation.customer.name,
                            reservation.customer.phoneNumber)
                }
            }
            Type.TO_DROP -> {
                view.findViewById<TextView>(R.id.tv_status_label).setBackgroundResource(R.drawable.to_dropoff_label)
                view.findViewById<TextView>(R.id.tv_status_label).text = resources.getString(R.string.passenger_status_to_drop)
                view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).visibility = View.GONE
            }
            Type.PICKUP -> {
                view.findViewById<TextView>(R.id.tv_status_label).setBackgroundResource(R.drawable.onboard_label)
                view.findViewById<TextView>(R.id.tv_status_label).text = resources.getString(R.string.passenger_status_picked_up)
                view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).visibility = View.GONE
                view.findViewById<ImageButton>(R.id.btn_undo).visibility = View.VISIBLE
                // The undo event carries the reservation and From.PICKUP, so the receiver knows
                // which action to reverse.
                view.findViewById<ImageButton>(R.id.btn_undo).setOnClickListener {
                    EventBus.getDefault().post(EventUndoActionsDone(reservation, EventUndoActionsDone.From.PICKUP))
                }
            }
            // No undo here: btn_undo stays INVISIBLE from initializeView.
            Type.DROPOFF -> {
                view.findViewById<TextView>(R.id.tv_status_label).setBackgroundResource(R.drawable.droppedoff_label)
                view.findViewById<TextView>(R.id.tv_status_label).text = resources.getString(R.string.passenger_status_dropped_off)
                view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).visibility = View.GONE
            }
            Type.ABSENT -> {
                view.findViewById<TextView>(R.id.tv_status_label).setBackgroundResource(R.drawable.absent_label)
                view.findViewById<TextView>(R.id.tv_status_label).text = resources.getString(R.string.passenger_status_absent)
                // ABSENT is the only status with both undo (From.ABSENT) and a call action, since
                // the call button is not hidden here.
                view.findViewById<ImageButton>(R.id.btn_undo).visibility = View.VISIBLE
                view.findViewById<ImageButton>(R.id.btn_undo).setOnClickListener {
                    EventBus.getDefault().post(EventUndoActionsDone(reservation, EventUndoActionsDone.From.ABSENT))
                }
                view.findViewById<ImageButton>(R.id.reservation_btn_call_customer).setOnClickListener {
                    Helper.callCustomer(view.context,
                            if (isAliasEnabled) reservation.customer.firstName else reservation.customer.name,
                            reservation.customer.phoneNumber)
                }
            }
        }
    }

    private fun isAccessReservation(reservation: PlaceReservation): Boolean {
        // Both must be exactly true. For example, a null isAccessEnabled or a null
        // reservation.access gives false and hides imageview_access.
        return isAccessEnabled == true && reservation.access?.getIsAccess() == true
    }
}
