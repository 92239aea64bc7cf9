/*
 * Shows the itinerary card for the place the driver is heading to now: the booked hour, node name
 * and address, a late or early notice, and either reservation rows or, for a parking place, a
 * slide button confirming arrival. newInstance inflates the cell, and the constructor binds views
 * and installs the slide listener. setUI then fills the card for one place and may run again when
 * the holder is reused. Navigation taps and parking arrival go out through the
 * DriverActionCallback. The navigation tap is also remembered per place id in SharedPrefUtils,
 * which decides the button's shake and the block shadows.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.Constants;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.driver.widget.SlideButton;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

public class CurrentPlaceViewHolder extends PlaceViewHolder {
    private static final String TAG = "CurrentPlaceViewHolder";

    /**
     * Receives navigation and parking-arrival events, and is handed to each reservation row so
     * their actions reach the same listener.
     */
    private final DriverActionCallback mCallback;

    // region binding
    TextView mTextViewHour;

    TextView mTextViewNode;

    TextView mTextViewAddress;

    ImageButton mImageButtonNavigationTo;

    TextView mTextViewLate;

    TextView mTextViewAdvance;

    LinearLayout mBlockReservations;

    ProgressBar mProgressBar;

    RelativeLayout mBlockTop;

    RelativeLayout mBlockSlidingButton;

    SlideButton mSlideButton;
    // endregion

    Context mContext;

    /**
     * The place last passed to setUI; the click and slide handlers read it from here.
     */
    private JSONPlace mPlace;

    private CurrentPlaceViewHolder(View view, DriverActionCallback callback) {
        super(view);
        mCallback = callback;
        mContext = view.getContext();
        // Binding must come before setSlideListener, because mSlideButton stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this, view);

        mSlideButton.setSlideListener(new IAmHereSlideButtonCallback());
    }

    public static CurrentPlaceViewHolder newInstance(ViewGroup parent, DriverActionCallback callback) {
        // Inflating against the parent with attachToRoot false gives the root the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_current_place, parent, false);
        return new CurrentPlaceViewHolder(view, callback);
    }

    // Some click listeners
    // region click actions

    void onClickNavigate() {
        // The flag is saved before the callback, so the next showInitial for this place id stops
        // the shake and moves the shadow to the top block.
        SharedPrefUtils.saveButtonNavigationClicked(mPlace.getId());
        mCallback.onNavigateClicked(this, mPlace);
    }
    // endregion

    @Override
    public void setUI(JSONPlace place) {
        super.setUI(place);

        DLog.i(TAG, "set ui for place: " + place);
        Context context = mTextViewAddress.getContext();
        // mPlace is stored before the late and advance checks, which read the place from the field
        // rather than from the argument.
        mPlace = place;
        // The hour shows the last booking time, the same reference that the late and advance
        // checks compare the arrival time against.
        mTextViewHour.setText(mTimeFormatShort.format(place.getLastBookingTime()));
        mTextViewNode.setText(place.getNode().getName());
        mTextViewAddress.setText(place.getNode().getPosition().getAddress());

        // At most one notice is visible. When arrival and booking fall in the same whole minute,
        // both are hidden.
        mTextViewLate.setVisibility(isLateToPlace() ? View.VISIBLE : View.GONE);
        mTextViewAdvance.setVisibility(isAdvanceToPlace() ? View.VISIBLE : View.GONE);

        showInitial(place);

        // Parking places skip the reservation rows, since showInitial has already hidden that
        // block for them.
        if (!place.isParking()) {
            populateReservationsBlock(context, place);
        }

        // Reset slide-button UI
        mSlideButton.reset();
    }

    /**
     * Show if we're late or not
     *
     * @return true if we're late to our place
     */
    private boolean isLateToPlace() {
        // Both times are cut to whole epoch minutes before comparing, so seconds are ignored.
        // Arrival 10:07:40 against booking 10:05:10 gives minutes that differ by 2, so the card
        // shows 2 minutes late. Besides returning the answer, this also fills the late text.
        long arrivalMinutes = mPlace.getArrivalTime().getTime() / (1000 * 60);
        long bookingMinutes = mPlace.getLastBookingTime().getTime() / (1000 * 60);
        if (arrivalMinutes > bookingMinutes) {
            showLateMessage(arrivalMinutes, bookingMinutes);
            return true;
        }
        return false;
    }

    /**
     * Show if we're advance or not
     *
     * @return true if we're advance to our place
     */
    private boolean isAdvanceToPlace() {
        // Mirrors isLateToPlace with the comparison reversed and fills the advance text when
        // early. For example, arrival minute 598 against booking minute 600 shows 2.
        long arrivalMinutes = mPlace.getArrivalTime().getTime() / (1000 * 60);
        long bookingMinutes = mPlace.getLastBookingTime().getTime() / (1000 * 60);
        if (arrivalMinutes < bookingMinutes) {
            showAdvanceMessage(arrivalMinutes, bookingMinutes);
            return true;
        }
        return false;
    }

    private void showLateMessage(long arrivalMinutes, long bookingMinutes) {
        // Called only when arrival is the later minute, so the difference given to the format
        // string is always positive.
        mTextViewLate.setText(mContext.getString(R.string.itinerary_late_minutes, (arrivalMinutes - bookingMinutes)));
    }

    private void showAdvanceMessage(long arrivalMinutes, long bookingMinutes) {
        mTextViewAdvance.setText(mContext.getString(R.string.itinerary_advance_minutes, (bookingMinutes - arrivalMinutes)));
    }


    private void showInitial(JSONPlace place) {
        boolean isParking = place.isParking();
        DLog.i(TAG, "Show initial. Is parking ? " + isParking);

        // Disable cell styling
        itemView.setBackgroundResource(0);

        mBlockTop.setVisibility(View.VISIBLE);
        mBlockReservations.setVisibility(isParking ? View.GONE : View.VISIBLE);
        mBlockSlidingButton.setVisibility(isParking ? View.VISIBLE : View.GONE);
        // Hiding the progress bar and showing the sliding block for parking undoes the loading
        // state that validateSlideButtonParkingArrival leaves behind.
        mProgressBar.setVisibility(View.GONE);

        // Shake the navigation button until it has been clicked for this place
        boolean hasBeenClicked = SharedPrefUtils.hasNavigationButtonBeenClicked(place.getId());
        // Once the button has been clicked, the top block gets the shadowed background and the
        // lower blocks the flat one. Before that, the two backgrounds are swapped.
        if (hasBeenClicked) {
            ViewUtils.stopCurrentAnimation(mImageButtonNavigationTo);
            mBlockTop.setBackgroundResource(R.drawable.bkg_white_box_shadow);
            mBlockReservations.setBackgroundResource(R.drawable.bkg_white_box);
            mBlockSlidingButton.setBackgroundResource(R.drawable.bkg_white_box);
        } else {
            ViewUtils.shake(mImageButtonNavigationTo);
            mBlockTop.setBackgroundResource(R.drawable.bkg_white_box);
            mBlockReservations.setBackgroundResource(R.drawable.bkg_white_box_shadow);
            mBlockSlidingButton.setBackgroundResource(R.drawable.bkg_white_box_shadow);
        }
    }

    private void populateReservationsBlock(Context context, JSONPlace place) {
        // Clearing first keeps rows from piling up when a reused holder is bound to another place.
        // An empty reservation list leaves the block visible but empty.
        mBlockReservations.removeAllViews();
        for (JSONPlaceReservation reservation : place.getReservations()) {
            // Each row gets the same callback as this card.
            ReservationViewHolder holder = new ReservationViewHolder(context, reservation, place, mCallback);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mBlockReservations.addView(holder.getView(), layoutParams);
        }
    }

    /**
     * Invoked to validate the slide button to inform the app that we're arriving to a parking place
     *
     * @param slideButton the slide-button that reached its end
     * @param forced      if we're forcing the participant to arrive even if he's too far from the place
     */
    private void validateSlideButtonParkingArrival(final SlideButton slideButton, final boolean forced) {
        DLog.i(TAG, "validateSlideButtonParkingArrival");

        // The callback fires before the UI changes. The sliding block becomes INVISIBLE rather
        // than GONE, so it keeps its space while the progress bar shows, until the next setUI
        // restores it.
        mCallback.onParkingReached(this, forced, mPlace);

        mProgressBar.setVisibility(View.VISIBLE);
        mBlockSlidingButton.setVisibility(View.INVISIBLE);
    }

    private class IAmHereSlideButtonCallback implements SlideButton.SlideButtonCallback {

        @Override
        public void onSlideButtonEndReached(final SlideButton view) {
            // Without a last known location, the distance guard is skipped and arrival is
            // confirmed unforced.
            Location lastLocation = AppLocationManager.getInstance().getLastLocation();
            if (lastLocation != null) {
                JSONNode node = mPlace.getNode();
                // distanceBetween writes the distance in metres to results[0]; the other slots
                // receive bearings that are not read here.
                float[] results = new float[3];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        node.getPosition().getLatitude(), node.getPosition().getLongitude(),
                        results);
                // Only above the threshold does the driver get a dialog. The positive button
                // confirms with forced true, and the negative one resets the slider so it can be
                // slid again.
                if (results[0] > Constants.MAX_PARKING_DISTANCE_WITHOUT_WARNING_METERS) {
                    // We're far from the node, this might not be the parking place or you might be at the wrong place
                    final Context context = view.getContext();
                    AlertHelper.showAlertDialog(context, context.getString(R.string.distance_guard_popup_title),
                            context.getString(R.string.distance_guard_popup_message), null,
                            context.getString(R.string.distance_guard_popup_button_positive),
                            context.getString(R.string.distance_guard_popup_button_negative),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    validateSlideButtonParkingArrival(view, true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.reset();
                                }
                            });
                } else {
                    // distance from node is 500 m or less
                    validateSlideButtonParkingArrival(view, false);
                }
            } else {
                // location unknown, validate without checking the distance
                validateSlideButtonParkingArrival(view, false);
            }

        }
    }
}
