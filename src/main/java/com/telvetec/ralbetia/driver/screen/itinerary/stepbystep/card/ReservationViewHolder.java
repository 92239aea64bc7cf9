/*
 * Builds one itinerary card for a single passenger reservation at a place. The constructor
 * inflates the cell layout and binds its views. It fills in the name, seat count, travel number,
 * new-customer badge and call button, then setState picks the visible action from the passenger
 * status and reservation type. The driver either slides the button to pick up or drop off, or taps
 * missing and confirms a dialog. Each path switches the card to its loading state and reports to
 * DriverActionCallback. Sliding first checks the last known location against the place's node and
 * may ask the driver to confirm with a forced flag.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.Constants;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.manager.RoadMapManager;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.driver.widget.SlideButton;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

import java.text.DateFormat;

public class ReservationViewHolder {

    private static final String TAG = ReservationViewHolder.class.getSimpleName();

    /**
     * Tinted icons are cached in static fields on the first construction and shared by every later
     * card. They keep the tint produced with the first context passed in.
     */
    private static Drawable sClientPickUp;
    private static Drawable sClientDropOff;

    // Bound by ReservationViewHolder$$ViewBinder
    ImageButton mImageButtonCall;
    TextView mTextViewName;
    TextView mTextViewPassengers;
    TextView mTextViewExtraTravelNumber;
    SlideButton mSlideButtonPickUpDropOff;
    ImageButton mButtonMissing;
    TextView mTextViewDone;
    ProgressBar mProgressBar;
    TextView mTextViewNewCustomer;
    TextView mTextViewInitialPickup;

    private View mView;
    private final JSONPlaceReservation mReservation;
    private final JSONPlace mPlace;
    private final Context mContext;
    private final DriverActionCallback mCallback;

    /**
     * Formats the initial pickup time in the default locale's short time style. It is only used by
     * displayActionPickUp.
     */
    protected final DateFormat mTimeFormatShort = DateFormat
            .getTimeInstance(DateFormat.SHORT);

    public ReservationViewHolder(Context context,
                                 JSONPlaceReservation reservation,
                                 JSONPlace place,
                                 DriverActionCallback callback) {

        mCallback = callback;
        mContext = context;

        // Inflated with a null parent, so the root element's layout attributes are not applied
        // here; the caller attaches the view obtained from getView.
        mView = LayoutInflater.from(context)
                              .inflate(R.layout.cell_reservation, null);
        // Must run before any bound field is touched below. It fills the fields and wires the call
        // and missing click handlers.
        ButterKnife.bind(this, mView);

        if (sClientPickUp == null) {
            sClientPickUp = ViewUtils.tint(context,
                                           R.drawable.ic_driver_client_pickup,
                                           R.color.appThemePickUp);
        }

        if (sClientDropOff == null) {
            sClientDropOff = ViewUtils.tint(context,
                                            R.drawable.ic_driver_client_dropoff,
                                            R.color.appThemeDropOff);
        }

        mPlace = place;
        mReservation = reservation;

        // When the server's private-last-name setting is enabled, only the first name is shown;
        // otherwise the full name from getName is shown.
        mTextViewName.setText(ParametersManager.INSTANCE.getServerParameters().getUserSettings().getPrivateLastName().isEnable() ?
                                      reservation.getCustomer().getFirstName() : reservation.getCustomer().getName());
        // Appending an empty string turns the seat count into a String, so setText shows it as
        // text.
        mTextViewPassengers.setText(reservation.getRequestedSeats() + "");
        // DROPOFF reservations get the drop-off icon, and every other type gets the pick-up icon.
        mTextViewPassengers.setCompoundDrawablesWithIntrinsicBounds(
                reservation.getType() == JSONPlaceReservation.Type.DROPOFF
                        ? sClientDropOff
                        : sClientPickUp,
                null, null, null);

        // The text colour follows the same split, but non-drop-off rows use the primary theme
        // colour rather than the pick-up colour that tints the icon.
        mTextViewPassengers.setTextColor(context
                                                 .getResources()
                                                 .getColor(
                                                         reservation.getType()
                                                                 == JSONPlaceReservation.Type.DROPOFF
                                                                 ? R.color.appThemeDropOff
                                                                 : R.color.appThemePrimary));

        // Converts 3 dp to pixels and truncates. For example, density 2.0 gives 6.0, which becomes
        // 6, and density 1.5 gives 4.5, which becomes 4.
        mTextViewPassengers.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources()
                       .getDisplayMetrics()));

        // A null or empty travel number hides the line entirely; otherwise it is inserted into the
        // localized format string.
        String extraTravelNumber = place.getExtraTravelNumber();
        if (TextUtils.isEmpty(extraTravelNumber)) {
            mTextViewExtraTravelNumber.setVisibility(View.GONE);
        } else {
            mTextViewExtraTravelNumber.setText(
                    context.getString(R.string.itinerary_reservation_passenger_travel_number,
                                      extraTravelNumber));
        }

        // Mark the customer as new if necessary
        mTextViewNewCustomer.setVisibility(reservation.isCustomerNew() ? View.VISIBLE : View.GONE);

        // The call button appears only when the server enables the call-customer feature.
        mImageButtonCall.setVisibility(ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getCallCustomer().isEnable()
                                       ? View.VISIBLE
                                       : View.GONE);

        // Runs before the slide listener is attached. It may throw for an unknown status, which
        // aborts construction.
        setState(context, reservation);

        mSlideButtonPickUpDropOff.setSlideListener(new ReservationSlideButtonCallback());
        // Starts hidden. showLoading reveals it, and nothing in this class hides it again.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * INITIAL shows the pick-up action whatever the type. ONBOARD shows "picked up" for PICKUP and
     * the drop-off slide for DROPOFF. CANCELLED and DROPPED_OFF show their done messages. Any
     * other status shows a toast and then throws IllegalStateException.
     */
    private void setState(Context context,
                          JSONPlaceReservation reservation) {

        if (reservation.getPassengerStatus() == JSONPlaceReservation.PassengersStatus.INITIAL) {
            displayActionPickUp();
        } else if (reservation.getPassengerStatus() == JSONPlaceReservation.PassengersStatus.ONBOARD) {
            if (reservation.getType() == JSONPlaceReservation.Type.PICKUP) {
                displayActionDone(R.string.passenger_status_picked_up);
            } else if (reservation.getType() == JSONPlaceReservation.Type.DROPOFF) {
                displayActionDropOff();
            }
        } else if (reservation.getPassengerStatus() == JSONPlaceReservation.PassengersStatus.CANCELLED) {
            displayActionDone(R.string.passenger_status_cancelled_by_driver);
        } else if (reservation.getPassengerStatus() == JSONPlaceReservation.PassengersStatus.DROPPED_OFF) {
            displayActionDone(R.string.passenger_status_dropped_off);
        } else {
            // The toast is shown before throwing, so the bad status is visible on the device even
            // though the exception propagates out of the constructor.
            String msg = "Bug with passenger status = " + reservation.getPassengerStatus() + " !";
            Utils.showToast(context, msg);
            throw new IllegalStateException("Unknown case with passenger status = "
                                                    + reservation.getPassengerStatus() + " !");
        }
    }

    /**
     * Hides the initial pickup time. The missing button becomes INVISIBLE, so it still takes its
     * place in the layout.
     */
    private void displayActionDropOff() {

        mTextViewInitialPickup.setVisibility(View.GONE);
        mSlideButtonPickUpDropOff.setText(R.string.action_customer_dropoff);
        mSlideButtonPickUpDropOff.setVisibility(View.VISIBLE);
        mButtonMissing.setVisibility(View.INVISIBLE);
        mTextViewDone.setVisibility(View.GONE);
    }

    /**
     * Fills in the initial pickup time but does not change that view's visibility, so it keeps
     * whatever the layout gives it.
     */
    private void displayActionPickUp() {

        mTextViewInitialPickup.setText(mTimeFormatShort.format(mReservation
                                                                       .getInitialPickupTime()));
        mSlideButtonPickUpDropOff.setText(R.string.action_customer_pickup);
        mSlideButtonPickUpDropOff.setVisibility(View.VISIBLE);
        mButtonMissing.setVisibility(View.VISIBLE);
        mTextViewDone.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the slide and missing buttons' space in the layout while the done message
     * with messageId is shown.
     */
    private void displayActionDone(int messageId) {

        mSlideButtonPickUpDropOff.setVisibility(View.INVISIBLE);
        mButtonMissing.setVisibility(View.INVISIBLE);
        mTextViewDone.setVisibility(View.VISIBLE);
        mTextViewDone.setText(messageId);
    }

    /**
     * Hides both actions so the driver cannot start a second one while the callback's result is
     * pending.
     */
    private void showLoading() {

        mProgressBar.setVisibility(View.VISIBLE);
        mSlideButtonPickUpDropOff.setVisibility(View.INVISIBLE);
        mButtonMissing.setVisibility(View.GONE);
        mTextViewDone.setVisibility(View.GONE);
    }

    /**
     * The caller must add this view to a parent for the card to appear.
     */
    public View getView() {

        return mView;
    }

    /**
     * Always uses the full name from getName, regardless of the private-last-name setting used for
     * display.
     */
    public void onClickCall(View view) {

        Helper.callCustomer(view.getContext(),
                            mReservation.getCustomer().getName(),
                            mReservation.getCustomer().getPhoneNumber());
    }

    /**
     * Pauses the road map while the confirmation dialog is open. Confirming shows loading and
     * reports the reservation as missing; cancelling resumes the road map with 2000.
     */
    public void onClickMissing(View view) {

        RoadMapManager.getInstance().pause();
        AlertUtils.showAlertDialog(
                mContext,
                null,
                mContext.getString(R.string.alert_pickup_cancelation_message_singular),
                null,
                null,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {

                        showLoading();
                        mCallback.onMissingClicked(ReservationViewHolder.this, mReservation);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {

                        RoadMapManager.getInstance().resume(2000);
                    }
                }
        );
    }

    /**
     * Handles the end of a slide gesture by deciding whether a confirmation dialog is needed
     * before reporting the pick-up or drop-off.
     */
    private class ReservationSlideButtonCallback implements SlideButton.SlideButtonCallback {

        /**
         * With no location, or with a location farther from the place's node than the allowed
         * distance, a dialog is shown. Its positive button reports the action as forced, and its
         * negative button resets the slider. Otherwise the action is reported unforced.
         */
        @Override
        public void onSlideButtonEndReached(final SlideButton view) {

            final Context context = view.getContext();

            // Can be null, for example before any fix has been obtained, which leads to the
            // no-location dialog.
            final Location location = AppLocationManager.getInstance()
                                                        .getLastLocation();
            if (location == null) {
                AlertHelper.showAlertDialog(
                        context,
                        context.getString(R.string.no_location_guard_popup_title),
                        context.getString(R.string.no_location_guard_popup_message),
                        null,
                        context.getString(R.string.no_location_guard_popup_button_positive),
                        context.getString(R.string.no_location_guard_popup_button_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                validateSlideButton(view, true);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Returns the slider to its start position so the driver can slide
                                // again.
                                view.reset();
                            }
                        });
                return;
            } else {
                // The distance is measured to the node of the place this card was built for.
                JSONNode currentNode = mPlace.getNode();

                // Location.distanceBetween writes the distance in meters into result[0] and the
                // bearings into result[1] and result[2].
                float[] result = new float[3];
                Location.distanceBetween(
                        location.getLatitude(),
                        location.getLongitude(),
                        currentNode.getPosition().getLatitude(),
                        currentNode.getPosition().getLongitude(),
                        result);

                // error margin of 100 meters.
                if (result[0] > Constants.MAX_DISTANCE_WITHOUT_WARNING_METERS) {
                    // Reached when the driver is farther away than the constant allows. The return
                    // below stops the unforced report from also running.
                    AlertHelper.showAlertDialog(
                            context,
                            context.getString(R.string.distance_guard_popup_title),
                            context.getString(R.string.distance_guard_popup_message),
                            null,
                            context.getString(R.string.distance_guard_popup_button_positive),
                            context.getString(R.string.distance_guard_popup_button_negative),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    validateSlideButton(view, true);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    view.reset();
                                }
                            });
                    return;
                }
            }
            // Reached only when a location exists and is within the allowed distance.
            validateSlideButton(view, false);
        }

        /**
         * isForced is true only after the driver confirmed a location or distance warning.
         */
        private void validateSlideButton(SlideButton view, boolean isForced) {

            showLoading();
            // PICKUP reports a pick-up, and any other type is reported as a drop-off.
            if (mReservation.getType() == JSONPlaceReservation.Type.PICKUP) {
                mCallback.onPickUpClicked(ReservationViewHolder.this, mReservation, isForced);
            } else {
                mCallback.onDropOffClicked(ReservationViewHolder.this, mReservation, isForced);
            }
        }
    }
}
