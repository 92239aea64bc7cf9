/*
 * Builds and drives the card for the driver's current place in a step-by-step itinerary. The
 * constructor inflates and binds the card, resets it, then picks one mode from the place's type
 * and state: arriving at a booking stop, drop-offs, pickups, a stop with no actions, heading to or
 * waiting at parking, or starting a custom itinerary. Each mode sets texts and visibilities and
 * attaches a handler that shows a loading state and posts an event on the default EventBus. A
 * weakly held Handler refreshes countdowns, and distance checks put a confirmation dialog before
 * arrival and parking actions.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.event.EventAbsentActionsDone;
import com.telvetec.ralbetia.driver.event.EventArrivedToBookingAction;
import com.telvetec.ralbetia.driver.event.EventDropoffActionsDone;
import com.telvetec.ralbetia.driver.event.EventNavigateToAction;
import com.telvetec.ralbetia.driver.event.EventPickupActionsDone;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.manager.RoadMapManager;
import com.telvetec.ralbetia.driver.objects.BookingPlace;
import com.telvetec.ralbetia.driver.objects.ParkingPlace;
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;
import com.telvetec.ralbetia.driver.screen.itinerary.create.CreateItineraryActivity;
import com.telvetec.ralbetia.driver.screen.itinerary.create.view.CreateItineraryViewDelegate;
import com.telvetec.ralbetia.driver.screen.itinerary.create.view.CreateItineraryViewHolder;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventGoFromBookingWithoutActions;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventGoToParkingAction;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventLeaveParkingActionDone;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventStartCustomShift;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.driver.utility.PlacesHelper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.driver.widget.SlideButton;
import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Also serves as the delegate of the embedded create-itinerary view, which calls
 * onAddBookingsButtonClicked below.
 */
public class CurrentPlaceViewHolderNew implements CreateItineraryViewDelegate {
    private static final String TAG = CurrentPlaceViewHolderNew.class.getSimpleName();

    private static final String EXTRA_CURRENT_DRIVER_SERVICE = "EXTRA-CURRENT-DRIVER-SERVICE";
    /**
     * Formats clock times in the device's default locale, using the short style.
     */
    protected final DateFormat mTimeFormatShort;
    /**
     * Static, so it is shared by every instance and holds the place of the most recently
     * constructed card. MyHandler and both distance checks read it rather than the place passed to
     * bind.
     */
    private static Place mPlace;
    private final Context mContext;
    /**
     * Consulted only for parking places. When true, the card offers to start a custom itinerary
     * instead of the parking actions.
     */
    private Boolean displayDivergentTab;
    /**
     * Created in the constructor before bind runs, because resetView and the init methods already
     * use it.
     */
    private Handler mHandler;

    /**
     * The view fields below are package-private so the generated binder can assign them. They stay
     * null until ButterKnife.bind runs in the constructor.
     */
    LinearLayout mBlockAnimDone;
    ConstraintLayout mBlockHeader;
    TextView mTextViewClock;
    TextView mExtraMinutes;
    TextView mTextViewNodeName;
    TextView mTextViewAddress;
    ImageButton mImageButtonNavigationTo;
    NestedScrollView mScrollView;
    TextView mTextViewPassengersDropoff;
    TextView mTextViewPassengersPickup;
    LinearLayout mBlockReservations;
    LinearLayout mBlockSelectAll;
    CheckBox mCheckBoxAll;
    TextView mTextViewSelectAll;
    LinearLayout mBlockDoneAction;
    SlideButton mSlideButton;
    ImageButton mMissingButton;
    Button mLeaveButton;
    ProgressBar mParkingProgressBar;
    ProgressBar mProgressBar;
    View mSeplineTop;
    View mSeplineBottom;
    LinearLayout mBlockButtonActions;
    LinearLayout mBlockSlideActions;
    TextView mTextViewNoDriverActions;
    ImageView mImageAccess;
    ViewGroup mViewCreateItinerary;

    /**
     * Built last in bind, over mViewCreateItinerary, with this card as its delegate.
     */
    private CreateItineraryViewHolder createItineraryViewHolder;

    private View mView;

    /**
     * The order of steps matters: the handler must exist and the views must be bound before
     * bind(place) touches them. The layout is inflated against the given parent to get its layout
     * params but is not attached, so the caller must add getView() itself.
     */
    public CurrentPlaceViewHolderNew(Context context, LinearLayout layout, Place place, Boolean displayDivergentTab) {
        mTimeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT);
        mHandler = new MyHandler(this);

        mView = LayoutInflater.from(context).inflate(R.layout.view_current_place_new, layout, false);
        ButterKnife.bind(this, mView);
        mContext = context;
        mPlace = place;
        this.displayDivergentTab = displayDivergentTab;
        bind(place);
    }

    /**
     * Resets first so every mode starts from the same visibilities. It then fills the header, then
     * the action area, and creates the create-itinerary view last.
     */
    private void bind(final Place currentPlace) {
        resetView();
        initCurrentPlaceView(currentPlace);
        initActionTypeView(currentPlace);
        initCreateItineraryView();
    }

    private void initCurrentPlaceView(final Place currentPlace) {
        // Shows the latest booking time; several modes later overwrite this text with their own
        // clock.
        mTextViewClock.setText(mTimeFormatShort.format(currentPlace.getLatestBookingTime().toDate()));
        mTextViewAddress.setText(currentPlace.getNode().getPosition().getAddress());
        mTextViewNodeName.setText(currentPlace.getNode().getName());
        initGpsButton(currentPlace);
    }

    /**
     * The navigation button shakes until it has been clicked once for this place id. The click is
     * saved in shared preferences, so a card rebuilt for the same place starts still.
     */
    private void initGpsButton(final Place currentPlace) {
        if (SharedPrefUtils.hasNavigationButtonBeenClicked(currentPlace.getId())) {
            ViewUtils.stopCurrentAnimation(mImageButtonNavigationTo);
        } else {
            ViewUtils.shake(mImageButtonNavigationTo);
        }

        mImageButtonNavigationTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the click before posting, so the next card built for this place shows no
                // shake.
                SharedPrefUtils.saveButtonNavigationClicked(currentPlace.getId());
                EventBus.getDefault().post(new EventNavigateToAction(currentPlace));
            }
        });
    }

    /**
     * Booking places and parking places take separate paths; a place of any other type keeps only
     * the reset state. For a parking place the divergent flag is checked before the visited state.
     */
    private void initActionTypeView(Place currentPlace) {
        if (currentPlace instanceof BookingPlace) {
            showBookingPlaceActionsView((BookingPlace) currentPlace);
        }

        if (currentPlace instanceof ParkingPlace) {
            if (displayDivergentTab) {
                showDivergentActionView();
            } else {
                // A visited parking place shows the waiting view; an unvisited one shows the
                // go-to-parking slide.
                if (currentPlace.isAlreadyVisited()) {
                    showInParkingView((ParkingPlace) currentPlace);

                } else {
                    showGoParkingView((ParkingPlace) currentPlace);
                }
                mViewCreateItinerary.setVisibility(View.GONE);
            }
        }
    }

    private void initCreateItineraryView() {
        createItineraryViewHolder = new CreateItineraryViewHolder(mContext, mViewCreateItinerary, this);
    }

    private void resetView() {
        mHandler.removeCallbacksAndMessages(this);
        resetClockStyle();

        // Restores the three main blocks and the slide button, which the modes hide selectively,
        // so each mode starts with them visible.
        mBlockHeader.setVisibility(View.VISIBLE);
        mBlockButtonActions.setVisibility(View.VISIBLE);
        mBlockSlideActions.setVisibility(View.VISIBLE);

        mSlideButton.reset();

        mImageAccess.setVisibility(View.GONE);
        mTextViewNoDriverActions.setVisibility(View.GONE);
    }

    /**
     * Offers a single slide action that starts an itinerary from PlacesHelper.shift. It also shows
     * the create-itinerary view so bookings can be added first.
     */
    private void showDivergentActionView() {
        mBlockButtonActions.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mMissingButton.setVisibility(View.GONE);
        mBlockSelectAll.setVisibility(View.GONE);
        mViewCreateItinerary.setVisibility(View.VISIBLE);

        mSlideButton.setText(R.string.BUTTON_START_ITINERARY);

        mSlideButton.setSlideListener(new SlideButton.SlideButtonCallback() {
            @Override
            public void onSlideButtonEndReached(SlideButton view) {
                // An empty shift needs confirmation. Cancelling resets the slide so it can be slid
                // again; confirming posts the same event as the non-empty case.
                if (PlacesHelper.shift.size() <= 0) {
                    AlertUtils.showAlertDialog(mContext,
                            mContext.getString(R.string.TITLE_CONFIRM_START_DIVERGENT_WITHOUT_PASSENGER),
                            mContext.getString(R.string.TEXT_CONFIRM_START_DIVERGENT_WITHOUT_PASSENGER),
                            null,
                            mContext.getString(R.string.cancel_button), mContext.getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSlideButton.reset();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventBus.getDefault().post(new EventStartCustomShift(PlacesHelper.shift));

                                }
                            }
                    );
                } else {
                    EventBus.getDefault().post(new EventStartCustomShift(PlacesHelper.shift));
                }
            }
        });
    }

    /**
     * An unvisited booking place shows the arrival button. A visited one shows drop-offs if there
     * are any, otherwise pickups, so a place with 2 drop-offs and 3 pickups shows drop-offs. With
     * neither, it shows the no-action view.
     */
    private void showBookingPlaceActionsView(BookingPlace bookingPlace) {
        // INVISIBLE rather than GONE keeps the icon's space in the header when no booking needs
        // wheelchair access.
        mImageAccess.setVisibility(isAccessBookingPlace(bookingPlace) ? View.VISIBLE : View.INVISIBLE);

        if (!bookingPlace.isAlreadyVisited()) {
            showGoToBookingPlaceView(bookingPlace);
        } else {
            mBlockButtonActions.setVisibility(View.GONE);

            if (!bookingPlace.getToDropoff().isEmpty()) {
                showDropOffView(bookingPlace);
            } else if (!bookingPlace.getToPickup().isEmpty()) {
                showPickupView(bookingPlace);
            }

            // Checked separately from the branch above; it is true only when neither of those
            // views was shown.
            if (bookingPlace.getToDropoff().isEmpty() && bookingPlace.getToPickup().isEmpty()) {
                showBookingPlaceWithOnlyDriverInsertion(bookingPlace);
            }
        }
    }

    /**
     * Used when the driver has nothing to pick up or drop off here. Sliding still posts an event
     * so the itinerary can move on.
     */
    private void showBookingPlaceWithOnlyDriverInsertion(final BookingPlace bookingPlace) {
        mProgressBar.setVisibility(View.GONE);
        mMissingButton.setVisibility(View.GONE);
        mBlockSelectAll.setVisibility(View.GONE);
        mTextViewNoDriverActions.setVisibility(View.VISIBLE);
        mTextViewNoDriverActions.setText(R.string.current_place_no_driver_actions);

        mSlideButton.setText(R.string.current_place_no_driver_actions_slide_button);
        mSlideButton.setSlideListener(new SlideButton.SlideButtonCallback() {
            @Override
            public void onSlideButtonEndReached(SlideButton view) {
                confirmBookingWithoutActions(bookingPlace);
            }
        });
    }

    /**
     * Arrival mode: hides the slide block and relabels the leave button as an arrival button. The
     * passenger lines show the counts expected at this place.
     */
    private void initGoToBookingPlaceView(BookingPlace place) {
        // Sets the late or early badge by comparing the planned arrival with the latest booking
        // time.
        isLateOrEarlyToPlace(place.getArrivalTime().toDate(), place.getLatestBookingTime().toDate());

        mTextViewClock.setText(mTimeFormatShort.format(place.getLatestBookingTime().toDate()));

        mBlockSlideActions.setVisibility(View.GONE);

        mParkingProgressBar.setVisibility(View.GONE);
        mLeaveButton.setText(RalbetiaSDK.getContext().getString(R.string.parking_button_arrived));

        showDropoffsToDo(place.getTotalDropoffPassengers());
        showPickupsToDo(place.getTotalPickupPassengers());
    }

    /**
     * True only when the territory enables the access extra and at least one reservation to pick
     * up has a wheelchair count above zero. Reservations to drop off are not checked.
     */
    private boolean isAccessBookingPlace(BookingPlace bookingPlace) {
        if (ParametersManager.INSTANCE.getCurrentTerritoryParams().getExtras() != null &&
                ParametersManager.INSTANCE.getCurrentTerritoryParams().getExtras().getAccess() != null &&
                ParametersManager.INSTANCE.getCurrentTerritoryParams().getExtras().getAccess().isEnable()) {
            for (PlaceReservation booking : bookingPlace.getToPickup()) {
                if (booking.getAccess() != null &&
                        booking.getAccess().getWheelchairNumber() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arrival is checked against a 100 m radius. When farther, the driver must confirm in a
     * dialog; cancelling only logs, and the button stays usable because no loading state was
     * shown.
     */
    private void showGoToBookingPlaceView(final BookingPlace booking) {
        initGoToBookingPlaceView(booking);

        mLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocationTooFarFromBooking()) {
                    showProtectionLocationDialog(new EnableProtectionLocationDialog() {
                        @Override
                        public void confirmContinueWithoutLocation() {
                            confirmGoToBookingPlaceActions(booking);
                        }

                        @Override
                        public void cancelContinueWithoutLocation() {
                            DLog.v(TAG, "Protection Location : CANCEL BUTTON");
                        }
                    });
                } else
                    confirmGoToBookingPlaceActions(booking);
            }
        });
    }

    /**
     * A count of zero hides the line. A count of 1 uses the singular string and 2 or more the
     * plural, and the number inside the text is coloured with the pickup colour. The text size of
     * 20 is in scaled pixels.
     */
    private void showPickupsToDo(int passengerTotal) {
        if (passengerTotal != 0) {
            String content;
            if (passengerTotal > 1) {
                content = RalbetiaSDK.getContext().getString(R.string.passenger_to_pick_plurial, passengerTotal);
            } else {
                content = RalbetiaSDK.getContext().getString(R.string.passenger_to_pick_singular, passengerTotal);
            }

            SpannableString spannable = Helper.getSpannable(RalbetiaSDK.getContext(), content, R.color.appThemePickUp, String.valueOf(passengerTotal));
            mTextViewPassengersPickup.setTextSize(20);
            mTextViewPassengersPickup.setText(spannable);
        } else {
            mTextViewPassengersPickup.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as showPickupsToDo, using the drop-off strings and colour.
     */
    private void showDropoffsToDo(int passengerTotal) {
        if (passengerTotal != 0) {
            String content;
            if (passengerTotal > 1) {
                content = RalbetiaSDK.getContext().getString(R.string.passenger_to_drop_plurial, passengerTotal);
            } else {
                content = RalbetiaSDK.getContext().getString(R.string.passenger_to_drop_singular, passengerTotal);
            }

            SpannableString spannable = Helper.getSpannable(RalbetiaSDK.getContext(), content, R.color.appThemeDropOff, String.valueOf(passengerTotal));

            mTextViewPassengersDropoff.setTextSize(20);
            mTextViewPassengersDropoff.setText(spannable);
        } else {
            mTextViewPassengersDropoff.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state first so the slide cannot be repeated while the event is handled.
     */
    private void confirmBookingWithoutActions(BookingPlace bookingPlace) {
        showLoadingAfterSlideAction();

        EventBus.getDefault().post(new EventGoFromBookingWithoutActions(bookingPlace));
    }

    /**
     * Swaps the arrival button for its progress bar before posting the arrival event.
     */
    private void confirmGoToBookingPlaceActions(BookingPlace bookingPlace) {
        showLoadingAfterClickAction();

        EventBus.getDefault().post(new EventArrivedToBookingAction(bookingPlace));
    }

    /**
     * Slide button has been slid, we replace it by a loading
     */

    private void showLoadingAfterSlideAction() {
        mProgressBar.setVisibility(View.VISIBLE);
        mMissingButton.setVisibility(View.INVISIBLE);
        mSlideButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Button has been clicked, we replace it by a loading
     */
    private void showLoadingAfterClickAction() {
        mParkingProgressBar.setVisibility(View.VISIBLE);
        mLeaveButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Heading-to-parking mode: the slide confirms arrival at the parking place, guarded by a 500 m
     * radius. Cancelling the distance dialog resets the slide so it can be slid again.
     */
    private void showGoParkingView(final ParkingPlace parking) {
        initGoParkingView(parking);

        mSlideButton.setSlideListener(new SlideButton.SlideButtonCallback() {
            @Override
            public void onSlideButtonEndReached(SlideButton view) {
                if (isLocationTooFarFromParking()) {
                    showProtectionLocationDialog(new EnableProtectionLocationDialog() {
                        @Override
                        public void confirmContinueWithoutLocation() {
                            confirmGoParkingActions(parking);
                        }

                        @Override
                        public void cancelContinueWithoutLocation() {
                            mSlideButton.reset();
                        }
                    });
                } else
                    confirmGoParkingActions(parking);
            }
        });
    }

    /**
     * Unlike the booking modes, the clock shows the planned arrival time, and only the slide block
     * stays visible.
     */
    private void initGoParkingView(ParkingPlace place) {
        isLateOrEarlyToPlace(place.getArrivalTime().toDate(), place.getLatestBookingTime().toDate());
        mTextViewClock.setText(mTimeFormatShort.format(place.getArrivalTime().toDate()));

        /* INIT VIEW */

        mBlockButtonActions.setVisibility(View.GONE);
        mMissingButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mBlockSelectAll.setVisibility(View.GONE);
        mParkingProgressBar.setVisibility(View.GONE);
        mViewCreateItinerary.setVisibility(View.GONE);

        mSlideButton.setText(R.string.btn_parking_checkpoint);

    }

    private void confirmGoParkingActions(ParkingPlace parking) {
        showLoadingAfterSlideAction();
        EventBus.getDefault().post(new EventGoToParkingAction(parking));
    }

    /**
     * Waiting-at-parking mode. The leave button gets a listener only when the place allows
     * leaving; otherwise initInParkingView also disables it. The 500 m guard applies here too.
     */
    private void showInParkingView(final ParkingPlace parking) {
        initInParkingView(parking);

        if (parking.getCanLeavePlace()) {
            mLeaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLocationTooFarFromParking()) {
                        showProtectionLocationDialog(new EnableProtectionLocationDialog() {
                            @Override
                            public void confirmContinueWithoutLocation() {
                                confirmInParkingActions(parking);
                            }

                            @Override
                            public void cancelContinueWithoutLocation() {
                                DLog.v(TAG, "Protection Location : CANCEL BUTTON");
                            }
                        });

                    } else
                        confirmInParkingActions(parking);
                }
            });
        }
    }

    private void initInParkingView(ParkingPlace parking) {
        // The SPECIAL message is queued here but handled only after this setup returns. Until
        // then, the time-left text set below is shown; the handler then replaces it with a
        // countdown to the departure time and repeats every 60 s.
        mHandler.sendEmptyMessage(MyHandler.SPECIAL);

        mBlockSlideActions.setVisibility(View.GONE);
        mTextViewPassengersDropoff.setVisibility(View.GONE);
        mParkingProgressBar.setVisibility(View.GONE);
        mViewCreateItinerary.setVisibility(View.GONE);

        mTextViewPassengersPickup.setText(RalbetiaSDK.getContext().getString(R.string.in_parking_special_message));

        // Minutes from now to the latest booking time, without the extra minute. For example, a
        // latest time of 10:45 at 10:32 gives 13.
        int minutesLeft = getMinutesLeft(parking.getLatestBookingTime().toDate(), false);
        mTextViewClock.setText(RalbetiaSDK.getContext().getString(R.string.in_parking_time_left, minutesLeft));

        mMissingButton.setVisibility(View.GONE);
        mLeaveButton.setEnabled(parking.getCanLeavePlace());
    }

    private void confirmInParkingActions(ParkingPlace parking) {
        showLoadingAfterClickAction();

        EventBus.getDefault().post(new EventLeaveParkingActionDone(parking));
    }

    /**
     * Pickup mode. Reservations are split into free ones and ones to pay. The to-pay block is
     * shown above the free block only when the territory enables payment and such reservations
     * exist. bookingViews then lists the to-pay views first, and the selection, absence and pickup
     * handlers all read it.
     */
    private void showPickupView(final BookingPlace booking) {
        initPickupView();

        boolean hasPaymentFeatureForTerritory;
        if (ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures() != null){
            hasPaymentFeatureForTerritory = ParametersManager.INSTANCE.getCurrentTerritoryParams().getPaymentFeatures().isEnable();
        } else {
            hasPaymentFeatureForTerritory = false;
        }

        BookingsViewHolder bookingsViewHolder = new BookingsViewHolder(mBlockReservations);
        List<PlaceReservation> bookingsNoPayment = PlacesHelper.getFreeBookings(booking.getToPickup());
        List<PlaceReservation> bookingsToPay = PlacesHelper.getBookingsToPay(booking.getToPickup());
        final List<BookingVH> bookingViews = bookingsViewHolder.populatePickups(bookingsNoPayment, hasPaymentFeatureForTerritory);
        // Index 0 puts the free block at the top; the to-pay block added later at index 0 goes
        // above it.
        mBlockReservations.addView(bookingsViewHolder.getView(), 0);
        if (hasPaymentFeatureForTerritory && !bookingsToPay.isEmpty()) {
            //Margin inter container
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 px bottom margin separates the to-pay block from the free block below it.
            lp.setMargins(0, 0, 0, 10);

            BookingsViewHolder bookingsViewHolderToPay = new BookingsViewHolder(mBlockReservations);
            List<BookingVH> bookingViewsToPay = bookingsViewHolderToPay.populatePickupsToPay(bookingsToPay);
            // Added at the front so bookingViews matches the on-screen order.
            bookingViews.addAll(0, bookingViewsToPay);
            mBlockReservations.addView(bookingsViewHolderToPay.getView(), 0, lp);
        }

        // A single booking is preselected. It stays editable only when several on-board payment
        // modes exist and it is not yet paid, so the driver can still pick a mode.
        if (bookingViews.size() == 1) {
            mBlockSelectAll.setVisibility(View.GONE);
            bookingViews.get(0).setCheckBox(true);
            bookingViews.get(0).getView().setSelected(true);

            if(!ParametersManager.INSTANCE.hasMultipleOnBoardPaymentModes() || bookingViews.get(0).getBooking().getHasPaid()){
                bookingViews.get(0).disableCell();
            }
        }

        mBlockSelectAll.setVisibility(View.GONE);
        // Sets every booking checkbox to the inverse of the select-all box's current state.
        // Setting mCheckBoxAll afterwards also fires its change listener, which applies the same
        // value again.
        mBlockSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean invert = !mCheckBoxAll.isChecked();
                for (BookingVH vh : bookingViews) {
                    vh.mCheckBox.setChecked(invert);
                }

                mBlockSelectAll.setSelected(invert);
                mCheckBoxAll.setChecked(invert);
            }
        });

        mCheckBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (BookingVH vh : bookingViews) {
                    vh.mCheckBox.setChecked(isChecked);
                }

                mBlockSelectAll.setSelected(isChecked);
            }
        });

        // Reports absence for the selected bookings, read from each view's selected state and tag.
        // With none selected, a toast is shown. Otherwise a singular or plural message asks for
        // confirmation: one button shows the loading state and posts the absence event, and the
        // other resumes RoadMapManager.
        mMissingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<PlaceReservation> reservations = new ArrayList<>();
                for (BookingVH vh : bookingViews) {
                    if (vh.getView().isSelected())
                        reservations.add((PlaceReservation) vh.getView().getTag());
                }

                if (reservations.isEmpty()) {
                    Utils.showToast(RalbetiaSDK.getContext(), RalbetiaSDK.getContext().getString(R.string.error_at_least_one_action));

                } else {
                    String message;
                    if (reservations.size() > 1) {
                        message = mContext.getString(R.string.alert_pickup_cancelation_message_plurial);
                    } else {
                        message = mContext.getString(R.string.alert_pickup_cancelation_message_singular);
                    }

                    AlertUtils.showAlertDialog(mContext, null, message, null, null, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    mMissingButton.setVisibility(View.INVISIBLE);
                                    mSlideButton.setVisibility(View.INVISIBLE);

                                    EventBus.getDefault().post(new EventAbsentActionsDone(booking, reservations));
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RoadMapManager.getInstance().resume(2000);
                                }
                            });
                }
            }
        });

        // Collects the selected reservations. When a payment mode is required, each selected one
        // must be paid or have a mode set. The first that has neither aborts the whole slide with
        // a toast and a reset, and nothing is posted: with A paid and B lacking a mode, no event
        // is sent.
        mSlideButton.setSlideListener(new SlideButton.SlideButtonCallback() {
            @Override
            public void onSlideButtonEndReached(SlideButton view) {
                final List<PlaceReservation> reservations = new ArrayList<>();
                for (BookingVH vh : bookingViews) {
                    if (vh.getView().isSelected()) {
                        if(requireBookingOnBoardPaymentMode())
                            if(vh.getBooking().getHasPaid() || vh.getBooking().getPaymentMode() != null){
                                //already paid or a payment mode has been chosen
                                reservations.add((PlaceReservation) vh.getView().getTag());
                            } else { // because payment is required make sure you
                                //select a paymentMethod
                                Utils.showToast(RalbetiaSDK.getContext(), RalbetiaSDK.getContext().getString(R.string.TITLE_CHOOSE_PAYMENT_METHODS));
                                mSlideButton.reset();
                                return;
                            }
                        else // no payment mode required
                            reservations.add((PlaceReservation) vh.getView().getTag());
                    }
                }

                // An empty selection also resets the slide. Otherwise the slide and absence
                // buttons give way to the progress bar before the pickup event is posted.
                if (reservations.isEmpty()) {
                    Utils.showToast(RalbetiaSDK.getContext(), RalbetiaSDK.getContext().getString(R.string.error_at_least_one_action));
                    mSlideButton.reset();
                } else {

                    mProgressBar.setVisibility(View.VISIBLE);
                    mSlideButton.setVisibility(View.INVISIBLE);
                    mMissingButton.setVisibility(View.INVISIBLE);

                    EventBus.getDefault().post(new EventPickupActionsDone(booking, reservations));
                }
            }
        });

    }

    /**
     * Requires on-board payment to be enabled and more than one payment mode to exist; with a
     * single mode, no choice is asked for.
     */
    private Boolean requireBookingOnBoardPaymentMode() {
        return ParametersManager.INSTANCE.isOnBoardPaymentEnabled() && ParametersManager.INSTANCE.hasMultipleOnBoardPaymentModes();
    }

    private void initPickupView() {
        // Starts the TIMER loop, which every 10 s shows the minutes left before the latest booking
        // time, plus one.
        mHandler.sendEmptyMessage(MyHandler.TIMER);
        mProgressBar.setVisibility(View.GONE);

        mSlideButton.setText(R.string.action_customer_pickup);
        mTextViewSelectAll.setText(R.string.button_select_all);

        stickPickupSlideButtonAtBottom();
    }

    private List<BookingVH> populatePickups(BookingPlace bookingPlace) {
        List<BookingVH> bookingsPickups = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < bookingPlace.getToPickup().size(); i++) {
            BookingVH bookingVH = new BookingVH(inflater, mBlockReservations, bookingPlace.getToPickup().get(i));
            bookingsPickups.add(bookingVH);
            bookingVH.getView().setTag(bookingPlace.getToPickup().get(i));
            mBlockReservations.addView(bookingVH.getView(), i);
        }

        return bookingsPickups;
    }

    /**
     * Pins the done-action block to the bottom of the visible area when the reservation list is
     * taller than the free space. Example: a list 300 px too tall gives a translation of -300 at
     * scroll 0 and 0 at scroll 300, so the block keeps the same screen position while the list
     * scrolls. The posted call runs once after layout, when the heights are known.
     */
    private void stickPickupSlideButtonAtBottom() {
        final NestedScrollView.OnScrollChangeListener onScrollListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, RalbetiaSDK.getContext().getResources().getDisplayMetrics());
                // The free space is the card height minus the slide block's top, the select-all
                // block's bottom and 1 dp.
                int freeSpaceScrollView = (int) (mView.getHeight() - (mBlockSlideActions.getTop() + mBlockSelectAll.getBottom() + pixels));
                int scrollNeedToIncrease = mBlockReservations.getHeight() - freeSpaceScrollView;
                // When the list fits, the translation is left as it was.
                if (scrollNeedToIncrease > 0) {

                    mBlockDoneAction.setTranslationY(-scrollNeedToIncrease + scrollY);
                }
            }
        };
        mScrollView.setOnScrollChangeListener(onScrollListener);

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                onScrollListener.onScrollChange(mScrollView, 0, 0, 0, 0);
            }
        });
    }

    /**
     * Drop-off mode; the drop-off counts as the only action when there is nothing to pick up.
     */
    private void showDropOffView(final BookingPlace booking) {
        initDropoffView(booking.getToPickup().size() == 0);

        BookingsViewHolder bookingsViewHolder = new BookingsViewHolder(mBlockReservations);
        bookingsViewHolder.populateDropOffs(booking.getToDropoff());
        mBlockReservations.addView(bookingsViewHolder.getView(), 0);

        mSlideButton.setSlideListener(new SlideButton.SlideButtonCallback() {
            @Override
            public void onSlideButtonEndReached(SlideButton view) {
                confirmDropoffActions(booking);
            }
        });
    }

    /**
     * With drop-offs only, the clock shows a fixed leave text and no timer starts. Otherwise the
     * TIMER countdown runs as in pickup mode.
     */
    private void initDropoffView(boolean isTheOnlyAction) {
        if (isTheOnlyAction) {
            initClockForDropOffOnly();

        } else {
            mHandler.sendEmptyMessage(MyHandler.TIMER);
        }

        mProgressBar.setVisibility(View.GONE);
        mMissingButton.setVisibility(View.GONE);
        mBlockSelectAll.setVisibility(View.GONE);

        mSlideButton.setText(R.string.action_customer_dropoff);
        stickDropoffSlideButtonAtBottom();
    }

    private void initClockForDropOffOnly() {
        mTextViewClock.setText(RalbetiaSDK.getContext().getString(R.string.in_place_leave));
    }

    /**
     * Unlike the pickup paths, this hides the absence button with GONE, and shows the progress bar
     * before posting.
     */
    private void confirmDropoffActions(BookingPlace booking) {
        mProgressBar.setVisibility(View.VISIBLE);
        mSlideButton.setVisibility(View.INVISIBLE);
        mMissingButton.setVisibility(View.GONE);

        EventBus.getDefault().post(new EventDropoffActionsDone(booking));
    }

    /**
     * Same pinning calculation as stickPickupSlideButtonAtBottom, applied in drop-off mode.
     */
    private void stickDropoffSlideButtonAtBottom() {
        final NestedScrollView.OnScrollChangeListener onScrollListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, RalbetiaSDK.getContext().getResources().getDisplayMetrics());
                int freeSpaceScrollView = (int) (mView.getHeight() - (mBlockSlideActions.getTop() + mBlockSelectAll.getBottom() + pixels));
                int scrollNeedToIncrease = mBlockReservations.getHeight() - freeSpaceScrollView;
                if (scrollNeedToIncrease > 0) {

                    mBlockDoneAction.setTranslationY(-scrollNeedToIncrease + scrollY);
                }
            }
        };
        mScrollView.setOnScrollChangeListener(onScrollListener);

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                onScrollListener.onScrollChange(mScrollView, 0, 0, 0, 0);
            }
        });
    }

    /* TIME STYLES */

    private void resetClockStyle() {
        // Clearing both flags removes both the late look, which uses the enabled state, and the
        // early look, which uses the activated state.
        mTextViewClock.setActivated(false);
        mTextViewClock.setEnabled(false);

        mExtraMinutes.setVisibility(View.GONE);
    }

    private void displayLateClockStyle() {
        mTextViewClock.setEnabled(true);
        mExtraMinutes.setEnabled(true);
    }

    private void displayEarlyClockStyle() {
        mTextViewClock.setActivated(true);
        mExtraMinutes.setActivated(true);
    }

    /**
     * Both times are truncated to whole minutes.
     * Example: arrival 10:07 and latest 10:05 is late by 2, while arrival 10:05 and latest 10:08
     * is early by 3. The same minute clears the badge.
     */
    private void isLateOrEarlyToPlace(Date arrivalDate, Date latestBookingDate) {
        long arrivalMinutes = arrivalDate.getTime() / 60000;
        long latestBookingMinutes = latestBookingDate.getTime() / 60000;

        if (latestBookingMinutes == arrivalMinutes) {
            resetClockStyle();

        } else {
            // Any whole-minute difference shows the badge; the branch below picks the late or
            // early text and style.
            mExtraMinutes.setVisibility(View.VISIBLE);

            if (latestBookingMinutes < arrivalMinutes) {
                displayLateClockStyle();

                long extraMinutes = arrivalMinutes - latestBookingMinutes;
                mExtraMinutes.setText(RalbetiaSDK.getContext().getString(R.string.itinerary_late_minutes, extraMinutes));

            } else {
                displayEarlyClockStyle();

                long minutes = latestBookingMinutes - arrivalMinutes;
                mExtraMinutes.setText(RalbetiaSDK.getContext().getString(R.string.itinerary_advance_minutes, minutes));
            }
        }
    }

    /**
     * Counts whole minutes between now and date, with seconds zeroed on both; leftover
     * milliseconds are dropped by the division. raiseLevel adds one. Example: a date of 10:30 at
     * 10:27:45 gives 3, or 4 when raised; a date in the past gives a negative count.
     */
    private int getMinutesLeft(Date date, boolean raiseLevel) {
        Date target = resetSecondsOfTime(date);
        Date now = resetSecondsOfTime(new Date());

        int result = (int) ((target.getTime() / 60000) - (now.getTime() / 60000));
        if (raiseLevel) {
            result += 1;
        }

        return result;
    }

    private Date resetSecondsOfTime(Date date) {
        // Only the seconds field is zeroed; milliseconds are kept, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Zero or fewer minutes show the leave text. Example: a target of 10:30 at 10:30:20 gives 0,
     * plus 1 with raiseLevel, so "1 minute left" is shown. Without raiseLevel the same case shows
     * the leave text.
     */
    private void refreshMinutesLeft(DateTime dateTime, boolean raiseLevel) {
        Context context = mTextViewClock.getContext();

        int minutesLeft = getMinutesLeft(dateTime.toDate(), raiseLevel);

        if (minutesLeft <= 0) {
            mTextViewClock.setText(RalbetiaSDK.getContext().getString(R.string.in_place_leave));

        } else {
            mTextViewClock.setText(context.getString(R.string.time_left_before_going, minutesLeft));
        }
    }

    /**
     * Replaces the card with a white completion label on the primary colour. The label block takes
     * the combined height of the header, button and slide blocks. Their last measured heights are
     * still returned after they are set GONE, because layout only runs later.
     */
    public void finishAnimation() {
        mBlockAnimDone.removeAllViews();

        mBlockHeader.setVisibility(View.GONE);
        mBlockSlideActions.setVisibility(View.GONE);
        mBlockButtonActions.setVisibility(View.GONE);
        mViewCreateItinerary.setVisibility(View.GONE);

        TextView tv = new TextView(RalbetiaSDK.getContext());
        tv.setText(R.string.text_first_cell_done);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // 40 dp is converted to pixels and set in pixels, so the size follows screen density but
        // not the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, RalbetiaSDK.getContext().getResources().getDisplayMetrics()));

        // The height is changed in the existing layout params; it takes effect at the next layout
        // pass, which the following addView requests.
        mBlockAnimDone.getLayoutParams().height = mBlockHeader.getHeight() + mBlockButtonActions.getHeight() + mBlockSlideActions.getHeight();
        mBlockAnimDone.setBackgroundColor(RalbetiaSDK.getContext().getResources().getColor(R.color.appThemePrimary));
        mBlockAnimDone.addView(tv);

    }

    /**
     * Called by CreateItineraryViewHolder when its add-bookings button is used. It opens the
     * create-itinerary screen with the card's context.
     */
    @Override
    public void onAddBookingsButtonClicked() {
        Intent intent = new Intent(mContext, CreateItineraryActivity.class);
        mContext.startActivity(intent);
    }

    /* HANDLER & TIMER */

    public static class MyHandler extends Handler {
        private final WeakReference<CurrentPlaceViewHolderNew> mWR;
        private static final int TIMER = 1;
        private static final int SPECIAL = 2;

        public MyHandler(CurrentPlaceViewHolderNew viewHolder) {
            mWR = new WeakReference<>(viewHolder);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once the card has been collected, the message is dropped without rescheduling, which
            // ends the loop.
            if (mWR.get() == null) {
                return;
            }

            switch (msg.what) {
                case TIMER:
                    mWR.get().refreshMinutesLeft(mPlace.getLatestBookingTime(), true);
                    sendEmptyMessageDelayed(TIMER, 10 * 1000);
                    break;

                case SPECIAL:
                    mWR.get().refreshMinutesLeft(mPlace.getDepartureTime(), false);
                    sendEmptyMessageDelayed(SPECIAL, 60 * 1000);
                    break;
            }
        }

    }

    /**
     * Returns the root inflated in the constructor; the caller adds it to its own layout.
     */
    public View getView() {
        return mView;
    }

    /**
     * DISTANCE GUARD
     */
    private static final int DISTANCE_METERS = 500;

    /* PROTECTION LOCATION, GO TO PARKING PLACE */
    private boolean isLocationTooFarFromParking() {
        // Without a last known location the result is false, so the action goes ahead without a
        // dialog. Otherwise the straight-line distance in meters to the static mPlace node is
        // compared with 500: 620 m asks for confirmation, 480 m does not.
        boolean isLocationTooFar = false;

        final Location lastLocation = AppLocationManager.getInstance().getLastLocation();
        if (lastLocation != null) {
            JSONNode node = mPlace.getNode();
            float[] results = new float[3];
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    node.getPosition().getLatitude(), node.getPosition().getLongitude(), results);
            if (results[0] > DISTANCE_METERS)
                isLocationTooFar = true;
        }

        return isLocationTooFar;
    }

    /**
     * Radius in meters used before confirming arrival at a booking place, tighter than the 500 m
     * used for parking.
     */
    private static final int DISTANCE_METERS_FOR_BOOKING = 100;

    /* PROTECTION LOCATION, GO TO BOOKING PLACE */
    private boolean isLocationTooFarFromBooking() {
        // Same rule as the parking check, with the 100 m radius; for example, 150 m asks for
        // confirmation.
        boolean isLocationTooFar = false;

        final Location lastLocation = AppLocationManager.getInstance().getLastLocation();
        if (lastLocation != null) {
            JSONNode node = mPlace.getNode();
            float[] results = new float[3];
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    node.getPosition().getLatitude(), node.getPosition().getLongitude(), results);
            if (results[0] > DISTANCE_METERS_FOR_BOOKING)
                isLocationTooFar = true;
        }

        return isLocationTooFar;
    }

    /* PROTECTION LOCATION */
    private AlertDialog showProtectionLocationDialog(final EnableProtectionLocationDialog callback) {
        // The first listener calls confirmContinueWithoutLocation and the second calls
        // cancelContinueWithoutLocation. Each caller decides what proceeding or cancelling does.
        return AlertHelper.showAlertDialog(mContext,
                mContext.getString(R.string.distance_guard_popup_title),
                mContext.getString(R.string.distance_guard_popup_message),
                null,
                mContext.getString(R.string.distance_guard_popup_button_positive),
                mContext.getString(R.string.distance_guard_popup_button_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirmContinueWithoutLocation();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancelContinueWithoutLocation();
                    }
                }
        );
    }

    /**
     * Two-method callback for the distance dialog. As an inner class, each instance is tied to
     * this card.
     */
    private abstract class EnableProtectionLocationDialog {
        public abstract void confirmContinueWithoutLocation();

        public abstract void cancelContinueWithoutLocation();
    }
}
