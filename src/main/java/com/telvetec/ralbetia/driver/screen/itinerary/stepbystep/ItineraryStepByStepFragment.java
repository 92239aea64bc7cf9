/*
 * Shows the driver's itinerary one stop at a time: a card for the current place sits above a
 * bottom sheet that lists the places after it. Place lists arrive as EventSyncPlaces events, among
 * them the ones PlaceActionsDoneCallback posts after an action request. onEventSyncPlaces stores
 * them in mPlaces and mCurrentPlace, and refreshUI then redraws from those fields. Driver actions
 * reach the fragment as EventBus events posted by the cards. Many handlers pause the road-map sync
 * while a place changes, and the reply callback resumes it. The EventBus subscription exists only
 * between onResume and onPause, and DeviationAlertManager is paused for that same span.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.driver.event.EventAbsentActionsDone;
import com.telvetec.ralbetia.driver.event.EventArrivedToBookingAction;
import com.telvetec.ralbetia.driver.event.EventCallCentral;
import com.telvetec.ralbetia.driver.event.EventDropoffActionsDone;
import com.telvetec.ralbetia.driver.event.EventNavigateToAction;
import com.telvetec.ralbetia.driver.event.EventPickupActionsDone;
import com.telvetec.ralbetia.driver.event.EventServiceStartedActionDone;
import com.telvetec.ralbetia.driver.event.EventSyncPlaces;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.manager.DeviationAlertManager;
import com.telvetec.ralbetia.driver.manager.RoadMapManager;
import com.telvetec.ralbetia.driver.objects.BookingPlace;
import com.telvetec.ralbetia.driver.objects.NavigationApp;
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;
import com.telvetec.ralbetia.driver.screen.itinerary.create.event.EventValidateDraftShift;
import com.telvetec.ralbetia.driver.screen.itinerary.startservice.ItineraryStartServiceFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.CurrentPlaceViewHolderNew;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.NextPlaceViewHolderNew;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventDeviationConfirmAction;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventDriverServiceEnded;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventGoFromBookingWithoutActions;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventGoToParkingAction;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventLeaveParkingActionDone;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventPassengerInsertion;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventServiceEndedActionDone;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventStartCustomShift;
import com.telvetec.ralbetia.driver.screen.reservations.ReservationsActivity;
import com.telvetec.ralbetia.driver.screen.settings.NavigationAppSettingFragment;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.driver.utility.IntentHelper;
import com.telvetec.ralbetia.driver.utility.PlacesHelper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetSyncDriverPlaces;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponsePermanenceContact;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * -------------------------------------------------------------------------------------------------
 * SCREEN DISPLAYED WHEN ITINERARY CREATED
 * -------------------------------------------------------------------------------------------------
 * Displays the current place card and the next places in a bottom sheet.
 * -------------------------------------------------------------------------------------------------
 */

public class ItineraryStepByStepFragment extends BaseFragment {

    private static final String TAG = "ItineraryStepByStepFragment";

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * permission request.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    /** Set once the driver has answered the location request, so a refusal is not asked again. */
    private boolean mLocationPermissionAnswered;

    /**
     * The seven view fields below are filled by the view binder when onViewCreated calls
     * ButterKnife.bind and are set back to null on unbind; they are package-visible so the binder
     * can assign them.
     */
    LinearLayout mBlockCurrentPlace;
    NestedScrollView mBottomSheetNextPlaces;
    View mBottomSheetBackground;
    LinearLayout mBlockInfo;
    TextView mTextViewMessage;
    ProgressBar mProgressBar;
    FloatingActionButton mFloatinButtonCall;

    /**
     * Text from the last EventSyncPlaces, shown by the full-page loading or message states of
     * refreshUI.
     */
    private String mMessage;
    /**
     * Null until a list has been received, which refreshUI shows as a loading page; an empty list
     * shows mMessage instead of cards.
     */
    private List<Place> mPlaces;
    /**
     * Place drawn on the current card; refreshUI reads it whenever mPlaces is non-empty, so it
     * must be set together with mPlaces.
     */
    private Place mCurrentPlace;
    /**
     * When true, the next refreshUI only lets the current card finish its animation and redraws
     * one second later; set after a place action or a custom shift succeeds.
     */
    private boolean finishAnimation = false;

    /**
     * Host activity taken in onAttach, used for dialogs, toasts, string lookups and the card view
     * holders.
     */
    private Context mContext;
    private CurrentPlaceViewHolderNew mCurrentPlaceViewHolderNew;
    private DeviationAcknowledgmentViewHolderNew mDeviationPlaceViewHolderNew;
    private ArrayList<PlaceReservation> mCanceledReservations;
    /**
     * Passed to the current place card; read from the arguments in onCreate and cleared once a
     * custom shift has been created.
     */
    private boolean displayDivergentTab = false;
    /**
     * Wraps the bottom sheet views; created in onViewCreated and reloaded with mPlaces by
     * refreshUI.
     */
    private NextPlacesBottomSheet mNextPlacesBottomSheet;
    private ViewTreeObserver mObserver;

    /**
     * Argument key read in onCreate to set displayDivergentTab.
     */
    private static final String EXTRA_DISPLAY_DIVERGENT_TAB = "EXTRA-DISPLAY-DIVERGENT-TAB";
    /**
     * Read from shared preferences once, when the fragment is constructed, and sent with custom
     * shift creation; a later change to the stored id is not seen by this instance.
     */
    private int currentServiceId;

    public ItineraryStepByStepFragment() {
        currentServiceId = SharedPrefUtils.getCurrentServiceId();
    }

    /**
     * Sets no arguments, so a fragment made here starts with displayDivergentTab false.
     */
    public static ItineraryStepByStepFragment newInstance() {
        return new ItineraryStepByStepFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept rather than the context parameter, so every dialog and view
        // holder built later is tied to the activity.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the passengers action never appears.
        setHasOptionsMenu(true);
        // False when no arguments were set or the key is missing.
        displayDivergentTab = getArguments() != null && getArguments().getBoolean(EXTRA_DISPLAY_DIVERGENT_TAB);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_itinerary_ste_by_step, menu);
    }

    /**
     * Only the passengers item is handled: the booking places from mPlaces and the canceled
     * reservations are turned into strings and passed to ReservationsActivity; any other item
     * returns false so the host can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_passengers) {
            ArrayList<BookingPlace> bookingPlaces = PlacesHelper.getBookingPlaces(mPlaces);
            Intent intent = ReservationsActivity.createIntent(getContext(), PlacesHelper.formatToStringBookingPlacesForExtra(bookingPlaces), PlacesHelper.formatListReservationsToString(mCanceledReservations));
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs the check again whatever the user answered, so a change in location state is picked
        // up when the dialog closes; a refusal is not asked again.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            mLocationPermissionAnswered = true;
            checkLocationSettings();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_itinerary_step_by_step_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, since every later step here reads the bound views.
        ButterKnife.bind(this, view);
        // Empties the current place container before any card is added to it.
        mBlockCurrentPlace.removeAllViews();
        mNextPlacesBottomSheet = new NextPlacesBottomSheet(mBottomSheetNextPlaces, mBottomSheetBackground, mFloatinButtonCall);
        showInitialState();
        // On a first creation mPlaces is still null, so this shows the full-page loading until the
        // first EventSyncPlaces arrives.
        refreshUI();
        // Must run after the bottom sheet wrapper exists, since the layout listener reads its peek
        // height.
        setHeightForContainer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Each return to the screen restarts the road-map sync, runs the location check again and
        // refreshes the list of installed navigation apps.
        resumeSyncDriverListener();
        checkLocationSettings();
        DriverApp.getNavigationAppManager().refreshApps();
        // Deviation alerts are paused while this screen is in front; onPause resumes them when it
        // leaves.
        DeviationAlertManager.getInstance().pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this no handler below runs while the fragment is paused, and non-sticky events
        // posted meanwhile are not kept for it.
        EventBus.getDefault().unregister(this);
        pauseSyncDriver();
        DeviationAlertManager.getInstance().resume();
    }

    /**
     * Called when the driver service has ended
     *
     * @param event The {@link EventDriverServiceEnded} event
     */
    @Subscribe
    public void onEventServiceEnded(EventDriverServiceEnded event) {
        DLog.v(TAG, "onEventServiceEnded");
        // The shift is ended and the screen reset only when the driver dismisses the dialog;
        // posting EventServiceEndedActionDone then lets other subscribers react to the end.
        AlertUtils.showAlertDialog(getActivity(), event.getError(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlacesHelper.endDivergentShift();
                showInitialState();
                EventBus.getDefault().post(new EventServiceEndedActionDone());
            }
        });
    }

    /**
     * Called when the session is retrieved
     *
     * @param event The {@link EventSyncPlaces} event
     */
    @Subscribe
    public void onEventSyncPlaces(EventSyncPlaces event) {
        DLog.v(TAG, "onEventSyncPlaces");
        // REQUEST_FAILED returns early from each of its own paths; the other states fall through
        // to the shared message update and refreshUI at the end.
        switch (event.getState()) {
            case REQUEST_SUCCESS:
                DLog.v(TAG, "EventSyncPlaces : REQUEST_SUCCESS");
                mPlaces = event.getPlaces();
                mCanceledReservations = event.getCanceledReservations();

                // A place stored through PlacesHelper wins over the list order; without one the
                // first place of mPlaces is taken, or null for an empty list, which refreshUI
                // shows as a message without reading mCurrentPlace.
                if (PlacesHelper.getStoredPlace() != null) {
                    mCurrentPlace = PlacesHelper.getStoredPlace();
                } else {
                    mCurrentPlace = mPlaces.isEmpty() ? null : PlacesHelper.getFirstPlace(mPlaces);
                }
                break;

            case REQUEST_FAILED:
                DLog.v(TAG, "EventSyncPlaces : REQUEST_FAILED");
                // Failures are split by code: the shift-ended code offers logout or a return to
                // the start-service screen, NO_INTERNET only shows the message, and any other code
                // shows an error dialog.
                switch (event.getCode()) {
                    case DRIVER_SHIFT_DID_END_820:
                        PlacesHelper.endDivergentShift();
                        DLog.v(TAG, "EventSyncPlaces : REQUEST_FAILED - END SHIFT");

                        // The first listener, paired with the logout label, stops the driver
                        // service before clearing the session and opening the splash screen; the
                        // second, paired with OK, stops the service and swaps in
                        // ItineraryStartServiceFragment. Both check getActivity because the
                        // fragment may be detached by the time the dialog is answered.
                        AlertHelper.showAlertDialog(mContext, null, event.getError(), null,
                                mContext.getString(R.string.my_profile_button_logout),
                                mContext.getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getActivity() != null) {
                                            DLog.v(TAG, mContext.getString(R.string.dialog_disconnect));
                                            DriverAppService.doStopService(getActivity());
                                            Helper.logOut();
                                            startActivity(SplashActivity.createIntentLogOut(getActivity()));
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getActivity() != null) {
                                            DriverAppService.doStopService(getActivity());
                                            // Going through the child fragment manager means
                                            // main_content is looked up inside this fragment's own
                                            // view hierarchy.
                                            getChildFragmentManager().beginTransaction()
                                                    .replace(R.id.main_content, ItineraryStartServiceFragment.newInstance()).commit();
                                        }
                                    }
                                });

                        // These lines run as soon as the dialog is shown, not when it is answered:
                        // the stored place is dropped and the event message shown.
                        PlacesHelper.clearStoredPlace();
                        mMessage = event.getMessage();
                        refreshUI();
                        return;
                    case NO_INTERNET:
                        DLog.v(TAG, "EventSyncPlaces : REQUEST_FAILED - NO INTERNET");
                        // No dialog and no clearing of the stored place here, so the current place
                        // stays selected while the connection is lost; only the message changes.
                        mMessage = event.getMessage();
                        refreshUI();
                        return;
                }
                // Any other failure code: dismissing the dialog posts
                // EventServiceStartedActionDone, while the stored place is cleared and the message
                // shown right away.
                AlertHelper.showAlertDialog(mContext, event.getError(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EventServiceStartedActionDone());
                    }
                });

                PlacesHelper.clearStoredPlace();
                mMessage = event.getMessage();
                refreshUI();
                return;

            case REQUEST_TIMEOUT:
                // A timeout leaves mPlaces and mCurrentPlace untouched; only the message below
                // changes.
                DLog.v(TAG, "EventSyncPlaces : REQUEST_TIMEOUT");
                break;

            case AUTHENTIFICATION_FAILED:
                DLog.v(TAG, "EventSyncPlaces : AUTHENTIFICATION FAILED");
                // After logout and the splash screen start, the code still falls through to the
                // message update and refreshUI below.
                Helper.logOut();
                startActivity(SplashActivity.createIntentLogOut(mContext));
                break;
        }

        mMessage = event.getMessage();
        refreshUI();
    }

    /**
     * Event fired when the user asks to start a custom shift
     *
     * @param event The {@link EventStartCustomShift} event instance
     */
    @Subscribe
    public void onEventStartCustomShift(EventStartCustomShift event) {
        final ProgressDialog loading = AlertHelper.showLoading(mContext);
        // Sends the shift carried by the event for the service id read when the fragment was
        // constructed.
        RalbetiaRestClientRequest.createItineraryPlaces(
                currentServiceId,
                event.getShift(),
                new RalbetiaDriverRestClientCallback(getActivity()) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Every success step, dismissing the loading dialog included, runs only
                        // when saving false as the divergent-tab preference reports success. The
                        // draft shift is then cleared, the sync restarts and refreshUI plays the
                        // finish animation before redrawing.
                        if (SharedPrefUtils.saveDisplayDivergentTab(false)) {
                            loading.dismiss();
                            finishAnimation = true;
                            displayDivergentTab = false;
                            PlacesHelper.shift.clear();
                            resumeSyncDriverListener();
                            refreshUI();
                        }
                    }

                    @Override
                    public void onFailed(RalbetiaRestErrorCode errorCode, String serverErrorMessage) {
                        // On failure the loading is dismissed and the server message shown in a
                        // dialog whose button only closes it.
                        loading.dismiss();
                        showErrorDialog(serverErrorMessage);
                    }
                }
        );
    }

    /**
     * Event fired when the user confirms a deviation alert
     *
     * @param event The {@link EventDeviationConfirmAction} event instance
     */
    @Subscribe
    public void onEventDeviationConfirmAction(EventDeviationConfirmAction event) {
        DLog.v(TAG, "onEventDeviationConfirmAction");
        // Sync is paused before navigating and sending the DEVIATION action;
        // PlaceActionsDoneCallback resumes it on success, and on failure while its context is
        // still present.
        pauseSyncDriver();
        Place place = event.getPlace();
        // Navigation opens before the server replies, so the driver is already routed when the
        // request result comes back.
        navigateTo(place);
        RalbetiaRestClientRequest.syncDriverParkingPlace(
                place.getId(),
                Place.Action.DEVIATION.getValue(),
                new PlaceActionsDoneCallback(getActivity())
        );
    }

    /**
     * Event fired when the user asks for the navigation
     *
     * @param event The {@link EventNavigateToAction} event instance
     */
    @Subscribe
    public void onEventNavigateToAction(EventNavigateToAction event) {
        DLog.v(TAG, "onEventNavigateToAction");
        navigateTo(event.getPlace());
    }

    /**
     * Event fired when the user leaves a parking
     *
     * @param event The {@link EventLeaveParkingActionDone} event instance
     */
    @Subscribe
    public void onEventLeaveParkingActionDone(EventLeaveParkingActionDone event) {
        DLog.v(TAG, "onEventLeaveParkingActionDone");
        // Same steps as the deviation handler, with the PARKING_LEAVE action sent for the parking
        // place.
        pauseSyncDriver();
        RalbetiaRestClientRequest.syncDriverParkingPlace(
                event.getParkingPlace().getId(),
                Place.Action.PARKING_LEAVE.getValue(),
                new PlaceActionsDoneCallback(getActivity())
        );
    }

    /**
     * Event fired when the user goes to a parking
     *
     * @param event The {@link EventGoToParkingAction} event instance
     */
    @Subscribe
    public void onEventGoToParkingActionDone(EventGoToParkingAction event) {
        DLog.v(TAG, "onEventGoToParkingActionDone");
        // Unlike leaving a parking, arrival does not pause the sync first; the callback still
        // resumes it when the reply comes.
        RalbetiaRestClientRequest.syncDriverParkingPlace(
                event.getParkingPlace().getId(),
                Place.Action.PARKING_ARRIVAL.getValue(),
                new PlaceActionsDoneCallback(getActivity())
        );
    }

    /**
     * Event fired when the user goes from a booking without any action
     *
     * @param event The {@link EventGoFromBookingWithoutActions} event instance
     */
    @Subscribe
    public void onEventGoFromBookingWithoutActions(EventGoFromBookingWithoutActions event) {
        DLog.v(TAG, "onEventGoFromBookingWithoutActions");
        // The callback's reply comes back through EventSyncPlaces; with the stored place cleared,
        // onEventSyncPlaces then takes the first place of the new list.
        PlacesHelper.postBookingPlace(event.getBookingPlace(), new PlaceActionsDoneCallback(getActivity()));
        PlacesHelper.clearStoredPlace();
    }

    /**
     * Event fired when the user says he arrived to a booking place
     *
     * @param event The {@link EventArrivedToBookingAction} event instance
     */
    @Subscribe
    public void onEventArrivedToBookingPlaceActionDone(EventArrivedToBookingAction event) {
        DLog.v(TAG, "onEventArrivedToBookingPlaceActionDone");
        // The booking place is marked visited and posted without a callback, so no new place list
        // comes back and refreshUI redraws from the updated object; nothing in this handler
        // resumes the sync.
        pauseSyncDriver();
        BookingPlace bookingPlace = event.getBookingPlace();
        bookingPlace.setIsAlreadyVisited(true);
        PlacesHelper.postBookingPlace(bookingPlace, null);
        refreshUI();
    }

    /**
     * Event fired when the user confirms the pickups
     *
     * @param event The {@link EventPickupActionsDone} event instance
     */
    @Subscribe
    public void onEventPickupActions(EventPickupActionsDone event) {
        DLog.v(TAG, "onEventPickupActions");
        pauseSyncDriver();
        BookingPlace bookingPlace = event.getBookingPlace();
        List<PlaceReservation> selectedPickups = event.getSelectedPickups();
        // Selected pickups are recorded as done and removed from the pending list. Example: with
        // three passengers to pick up and two selected, one stays pending, so the place is posted
        // without a callback and the card is redrawn.
        bookingPlace.setPickups(selectedPickups);
        bookingPlace.removeToPickup(selectedPickups);

        // The place completes only when no pickup or dropoff is left. Then it is sent with a
        // callback and the stored place is cleared so the next place comes up.
        if (bookingPlace.getToPickup().isEmpty() && bookingPlace.getToDropoff().isEmpty()) {
            PlacesHelper.postBookingPlace(bookingPlace, new PlaceActionsDoneCallback(getActivity()));
            PlacesHelper.clearStoredPlace();
        } else {
            PlacesHelper.postBookingPlace(bookingPlace, null);
            refreshUI();
        }
    }

    /**
     * Event fired when the user confirms the dropoffs
     *
     * @param event The {@link EventDropoffActionsDone} event instance
     */
    @Subscribe
    public void onEventDropoffActions(EventDropoffActionsDone event) {
        DLog.v(TAG, "onEventDropoffActions");
        pauseSyncDriver();
        BookingPlace bookingPlace = event.getBookingPlace();
        // Dropoffs are not chosen one by one: everything pending is recorded as dropped off, then
        // removeToDropoff updates the pending list.
        bookingPlace.setDropoffs(bookingPlace.getToDropoff());
        bookingPlace.removeToDropoff();

        // As with pickups, the place is posted with a callback and the stored place cleared only
        // when nothing is pending either way; otherwise it is posted without one and redrawn.
        if (bookingPlace.getToPickup().isEmpty() && bookingPlace.getToDropoff().isEmpty()) {
            PlacesHelper.postBookingPlace(bookingPlace, new PlaceActionsDoneCallback(getActivity()));
            PlacesHelper.clearStoredPlace();
        } else {
            PlacesHelper.postBookingPlace(bookingPlace, null);
            refreshUI();
        }
    }

    /**
     * Event fired when the user confirms the absent passengers
     *
     * @param event The {@link EventAbsentActionsDone} event instance
     */
    @Subscribe
    public void onEventAbsentActions(EventAbsentActionsDone event) {
        DLog.v(TAG, "onEventAbsentActions");
        pauseSyncDriver();
        BookingPlace bookingPlace = event.getBookingPlace();
        List<PlaceReservation> selectedAbsent = event.getSelectedAbsent();
        // Absent passengers leave the pending pickups the same way confirmed pickups do. Example:
        // two to pick up, one marked absent and none picked up leaves one pending, so the card
        // stays on this place.
        bookingPlace.setAbsents(selectedAbsent);
        bookingPlace.removeToPickup(selectedAbsent);

        if (bookingPlace.getToPickup().isEmpty() && bookingPlace.getToDropoff().isEmpty()) {
            PlacesHelper.postBookingPlace(bookingPlace, new PlaceActionsDoneCallback(getActivity()));
            PlacesHelper.clearStoredPlace();
        } else {
            PlacesHelper.postBookingPlace(bookingPlace, null);
            refreshUI();
        }
    }

    /**
     * Event fired when the user requested to call the central
     *
     * @param event The {@link EventCallCentral} event instance
     */
    @Subscribe
    public void onEventCallCentralAction(EventCallCentral event) {
        // Only fetches the contact number; CallCentralAction decides from the reply what the
        // driver sees.
        RalbetiaRestClientRequest.permanenceContact(new CallCentralAction());
    }

    /**
     * Event fired by the next place card when the user requests a seat passenger insertion
     *
     * @param event The {@link EventPassengerInsertion} event instance
     */

    @Subscribe
    public void onEventPassengerInsertionAction(final EventPassengerInsertion event) {
        DLog.v(TAG, "onEventPassengerInsertionActions");
        final NextPlaceViewHolderNew sender = event.getSender();

        // A value of -1 for the passenger number or the dropoff id marks an open or close of the
        // seat block rather than an insertion request: opening pauses the sync, closing resumes
        // it, then collapseNonFocusViews is called with the sender's adapter position.
        if (event.getPassengerNumber() == -1 || event.getDropoffId() == -1) {
            switch (event.getState()) {
                case CLOSE:
                    resumeSyncDriverListener();
                    break;

                case OPEN:
                    pauseSyncDriver();
                    break;
            }
            mNextPlacesBottomSheet.collapseNonFocusViews(sender.getAdapterPosition());
        } else {
            // We transmit the insertion request to the server
            sender.showLoading();

            RalbetiaRestClientRequest.driverInsertionPassenger(
                    mCurrentPlace.getId(),
                    event.getDropoffId(),
                    event.getPassengerNumber(),
                    new RalbetiaRestClientCallback() {
                        @Override
                        public void onSuccess(JSONObject response, JSONPopup popup) {
                            // It was successful, update UI
                            resumeSyncDriverListener();
                            // The reply carries the updated places, which replace mPlaces, but
                            // refreshUI is not called, so the cards on screen are not rebuilt
                            // here.
                            JSONResponseGetSyncDriverPlaces parsedResponse =
                                    new JSONResponseGetSyncDriverPlaces(response);
                            mPlaces = PlacesHelper.getPlaces(parsedResponse);
                            Toast.makeText(mContext, R.string.insertion_passenger_success, Toast.LENGTH_SHORT).show();
                            sender.hideLoading();
                            sender.closeBlockSeats();
                        }

                        @Override
                        public void onFailed(
                                RalbetiaRestErrorCode errorCode,
                                String errorMessage,
                                JSONError error) {
                            sender.hideLoading();

                            AlertUtils.showAlertDialog(mContext, errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // isAdded guards the dismiss; the seat block is closed either
                                    // way.
                                    if (isAdded()) {
                                        dialog.dismiss();
                                    }
                                    sender.closeBlockSeats();
                                }
                            });
                        }

                        @Override
                        public void onAuthenticationFailed(JSONError error) {
                            sender.hideLoading();
                            // The server message is shown first, and logout happens only when the
                            // driver answers the dialog.
                            AlertUtils.showAlertDialog(mContext, error.getJSONErrorDetail().getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isAdded()) {
                                        dialog.dismiss();
                                    }
                                    Helper.logOut();
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Event fired when a new shift has been built
     *
     * @param event The {@link EventValidateDraftShift} event instance
     */
    @Subscribe
    public void onEventValidateDraftShift(EventValidateDraftShift event) {
        // The shift is kept in a static field of PlacesHelper, shared with any other code reading
        // it, and cleared again when a custom shift is created.
        PlacesHelper.shift = event.getShift();
        refreshUI();
    }

    /**
     * Refreshes the current place card and the next places list.
     */
    private void refreshUI() {
        DLog.v(TAG, "refreshUI");

        // Both blocks are made visible first; each branch below hides what its state does not use,
        // and the info block stays visible for loading and message states.
        mBlockInfo.setVisibility(View.VISIBLE);
        mBlockCurrentPlace.setVisibility(View.VISIBLE);

        // Refresh the current place
        if (finishAnimation) {
            // Two-pass redraw: this pass asks the current card to finish its animation and
            // schedules a second call one second later with the flag cleared, which rebuilds the
            // cards. Example: after a pickup completes, PlaceActionsDoneCallback sets the flag and
            // posts the new places; the old card finishes its animation, then the next place is
            // drawn 1000 ms later.
            mBlockCurrentPlace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAnimation = false;
                    refreshUI();
                }
            }, 1000);

            // A deviation card alone has no current place card to finish.
            if (mCurrentPlaceViewHolderNew != null) {
                mCurrentPlaceViewHolderNew.finishAnimation();//fire event to stop current card animation
            }

        } else {

            // Old cards are removed on each redraw, so the non-empty case ends with exactly one
            // card in the container.
            mBlockCurrentPlace.removeAllViews();

            // Null means no list has arrived yet and shows the spinner; an empty list shows the
            // message without one.
            if (mPlaces == null) {
                showFullPageLoading(mMessage);

            } else if (mPlaces.isEmpty()) {
                showFullPageMessage(mMessage);

            } else {
                mBlockInfo.setVisibility(View.GONE);
                mNextPlacesBottomSheet.reloadData(mPlaces);
                // If the current place is waiting for a deviation confirmation, display the deviation
                // confirm card, else display the current place normally
                if (mCurrentPlace.isWaitingForConfirm()) {
                    // A new holder is built on each redraw from mCurrentPlace; the previous one
                    // goes with the removed views.
                    mDeviationPlaceViewHolderNew = new DeviationAcknowledgmentViewHolderNew(mContext, mBlockCurrentPlace, mCurrentPlace);
                    mBlockCurrentPlace.addView(mDeviationPlaceViewHolderNew.getView());

                } else {
                    mCurrentPlaceViewHolderNew = new CurrentPlaceViewHolderNew(mContext, mBlockCurrentPlace, mCurrentPlace, displayDivergentTab);
                    mBlockCurrentPlace.addView(mCurrentPlaceViewHolderNew.getView());
                }
            }
        }
    }

    /**
     * Hides the loading and the next places bottom sheet
     */
    private void showInitialState() {
        // Called from onViewCreated and again when the driver service ends.
        mProgressBar.setVisibility(View.GONE);
        mBottomSheetBackground.setVisibility(View.GONE);
        mBottomSheetNextPlaces.setVisibility(View.GONE);
    }

    /**
     * Shows a full page loading
     */
    private void showFullPageLoading(String message) {
        DLog.v(TAG, "showFullPageLoading with message: " + message);
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps each view's space, so the current place container still has its measured
        // height when setHeightForContainer reads it on the first layout.
        mBlockCurrentPlace.setVisibility(View.INVISIBLE);
        mBottomSheetNextPlaces.setVisibility(View.INVISIBLE);

        // A null or empty message hides the text, leaving only the spinner.
        if (TextUtils.isEmpty(message)) {
            mTextViewMessage.setVisibility(View.GONE);
        } else {
            mTextViewMessage.setVisibility(View.VISIBLE);
            mTextViewMessage.setText(message);
        }
    }

    /**
     * Displays a full page message without loading.
     *
     * @param message Message to show to the user.
     */
    private void showFullPageMessage(String message) {
        DLog.v(TAG, "showFullPageMessage " + message);
        mProgressBar.setVisibility(View.GONE);
        mBlockCurrentPlace.setVisibility(View.INVISIBLE);
        // Unlike the loading state, the text view is shown even when the message is null or empty.
        mTextViewMessage.setVisibility(View.VISIBLE);
        mTextViewMessage.setText(message);
        mBottomSheetNextPlaces.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the height for the container that holds the current place, leaving the place
     * behind the nextPlacesBottomSheet.
     */
    private void setHeightForContainer() {
        mObserver = mBottomSheetNextPlaces.getViewTreeObserver();
        mObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a container 1200 px tall with a 300 px peek height becomes 900 px,
                // leaving the peek height free at its bottom.
                int height = mBlockCurrentPlace.getHeight() - mNextPlacesBottomSheet.getPeekHeight();
                mBlockCurrentPlace.getLayoutParams().height = height;
                mBlockCurrentPlace.requestLayout();
                // The listener removes itself after its first pass; left registered, each later
                // layout would subtract the peek height again. The observer is fetched anew
                // because the one saved in mObserver may no longer be alive.
                mBottomSheetNextPlaces.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Displays an error coming from the server
     *
     * @param serverErrorMessage The server message for the error
     */
    private void showErrorDialog(String serverErrorMessage) {
        AlertHelper.showAlertDialog(
                mContext,
                null,
                serverErrorMessage,
                null,
                mContext.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button only closes the dialog; no state changes on error.
                        dialog.dismiss();
                    }
                }
        );
    }

    public void checkLocationSettings() {
        // With location services off, no permission is requested.
        if (!Utils.isLocationEnabled(getContext())) {
            DLog.v(TAG, "Location is disabled !");
            return;
        }

        // Either fine or coarse permission is enough. The request is made only when neither is
        // granted and the driver has not answered it yet.
        if (!mLocationPermissionAnswered
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DLog.v(TAG, "Location permissions not granted");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
        }
    }

    private void navigateTo(Place place) {
        // Coordinates come from the place's node; the chosen navigation app receives them in an
        // intent, and without one the NavigationAppSettingFragment dialog is shown with the same
        // coordinates.
        JSONNode node = place.getNode();
        LatLng latLng = new LatLng(node.getPosition().getLatitude(), node.getPosition().getLongitude());
        Intent navigationAppIntent = getNavigationAppIntent(latLng);

        if (navigationAppIntent == null) {
            NavigationAppSettingFragment
                    .Companion
                    .newInstanceDialog(latLng)
                    .show(getChildFragmentManager(), "dialog");
        } else {
            startActivity(navigationAppIntent);
        }
    }

    private Intent getNavigationAppIntent(LatLng latLng) {
        // Returns null when no navigation app has been chosen, which navigateTo answers with the
        // settings dialog.
        NavigationApp app = DriverApp.getNavigationAppManager().getChosenNavigationApp();
        if (app != null) {
            return IntentHelper.getNavigationAppIntent(app.getName(), latLng);
        }
        return null;
    }

    private void resumeSyncDriverListener() {
        RoadMapManager.getInstance().resume(0);
    }

    private void pauseSyncDriver() {
        RoadMapManager.getInstance().pause();
    }

    /**
     * Stops the sync, event delivery and deviation alerts together.
     */
    private void pauseListeners() {
        pauseSyncDriver();
        EventBus.getDefault().unregister(this);
        DeviationAlertManager.getInstance().pause();
    }

    /**
     * Shared reply handler for place actions: success feeds the new places back through
     * EventSyncPlaces so onEventSyncPlaces treats them like any other list, and failure posts a
     * REQUEST_FAILED event routed by its error code.
     */
    private class PlaceActionsDoneCallback extends RalbetiaRestClientCallback {

        /**
         * Held weakly, so this field alone does not keep the activity reachable while a request is
         * pending.
         */
        WeakReference<Context> mWR;

        PlaceActionsDoneCallback(Context context) {
            mWR = new WeakReference<>(context);
        }

        @Override
        public void onSuccess(JSONObject response, JSONPopup popup) {
            DLog.v(TAG, "Booking onSuccess : " + response.toString());
            // Set before posting because @Subscribe methods with the default thread mode run
            // inside post, so the refreshUI that onEventSyncPlaces calls already plays the finish
            // animation.
            finishAnimation = true;
            JSONResponseGetSyncDriverPlaces responseParsed = new JSONResponseGetSyncDriverPlaces(response);
            // Arguments are the places, the canceled reservations and the message; error and code
            // are null on success.
            EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.REQUEST_SUCCESS, PlacesHelper.getPlaces(responseParsed), PlacesHelper.getCanceledReservations(responseParsed.getCanceledReservations()), responseParsed.getMessage(), null, null));

            // Resumed after the post, so the sync restarts once the new places are stored.
            resumeSyncDriverListener();
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode errorCode, String error, JSONError errorResponse) {
            DLog.v(TAG, "Booking onFailed : " + error);

            if (errorResponse != null) {
                DLog.v(TAG, "Booking onFailed server response : " + errorResponse);
            }

            // The dialog, the failure event and the sync resume all depend on the weakly held
            // context still being present.
            if (mWR.get() != null) {
                AlertHelper.showAlertDialog(mWR.get(), error);
                // The event carries the error text and code, so onEventSyncPlaces picks the
                // shift-ended, no-internet or generic handling.
                EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.REQUEST_FAILED, null, null, null, error, errorCode));
                resumeSyncDriverListener();
            }
        }

        @Override
        public void onAuthenticationFailed(JSONError errorResponse) {
            DLog.v(TAG, "Booking onAuthentificationFailed : " + errorResponse);
            // Logs out and opens the splash screen, as the other authentication failure paths do.
            Helper.logOut();
            final Intent intent = SplashActivity.createIntentLogOut(mContext);
            startActivity(intent);
        }
    }

    private class CallCentralAction extends RalbetiaRestClientCallback {

        @Override
        public void onSuccess(JSONObject response, JSONPopup popup) {
            JSONResponsePermanenceContact jsonResponsePermanenceContact = new JSONResponsePermanenceContact(response);
            final Context context = getActivity();
            final String number = jsonResponsePermanenceContact.getPhoneNumber();

            // If no app can handle a dial intent for the number, the number itself is shown in an
            // alert with a single button; otherwise the driver confirms before the dialer opens.
            if (!Utils.doesActivityExist(context, Utils.getIntentDial(context, number))) {
                AlertHelper.showAlertDialog(
                        context,
                        getString(R.string.alert_dialog_cannot_contact_permanence_title),
                        number,
                        null,
                        getString(R.string.alert_dialog_cannot_contact_permanence_button),
                        null
                );

            } else {
                AlertHelper.showAlertDialog(
                        context,
                        getString(R.string.alert_dialog_contact_permanence_title),
                        getString(R.string.alert_dialog_contact_permanence_message),
                        null,
                        getString(R.string.alert_dialog_contact_permanence_confirm_button),
                        getString(R.string.alert_dialog_contact_permanence_cancel_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dial intent checked above is built again here and started
                                // only on confirm.
                                startActivity(Utils.getIntentDial(context, number));
                            }
                        },
                        null
                );
            }
        }

        @Override
        public void onFailed(final RalbetiaRestErrorCode errorCode, String error, JSONError errorResponse) {
            DLog.v(TAG, "Call Central onFailed : " + error);
            // Failure shows only the error text; no state changes.
            AlertHelper.showAlertDialog(getContext(), error);
        }

        @Override
        public void onAuthenticationFailed(JSONError errorResponse) {
            // Same logout and splash screen steps as in PlaceActionsDoneCallback.
            DLog.v(TAG, "Call Central onAuthentificationFailed : " + errorResponse);
            Helper.logOut();
            final Intent intent = SplashActivity.createIntentLogOut(mContext);
            startActivity(intent);
        }
    }
}
