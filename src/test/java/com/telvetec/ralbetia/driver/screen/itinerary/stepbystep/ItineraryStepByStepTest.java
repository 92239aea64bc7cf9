package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.screen.itinerary.startservice.ItineraryStartServiceFragment;
import com.telvetec.ralbetia.driver.widget.SlideButton;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J14-J17, J19, J20: the step-by-step itinerary (ItineraryStepByStepFragment and its cards) against
 * the stand-in's places of shift 101: parking 1001 (Central Depot), booking stops 1002 (Town Hall:
 * Alice 2 seats to pay, Bob paid), 1003 (Railway Station: Alice leaves, Chloe boards), ..., parking 1007.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryStepByStepTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void syncShowsTheCurrentPlaceAndTheNextOnesAndFollowsTheServer() throws Exception {
        start();

        assertEquals("Central Depot", text(R.id.textView_node_name));
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 6), text(R.id.bottom_sheet_text));
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        assertEquals("Town Hall", ((TextView) next.getChildAt(0).findViewById(R.id.tv_node_name)).getText().toString());

        done(1001); // the back office closes the parking: the next sync, 30 s later, shows it
        idle(29);
        assertEquals("Central Depot", text(R.id.textView_node_name));
        idle(1);
        await(() -> text(R.id.textView_node_name).equals("Town Hall"));
    }

    @Test
    public void shiftEndOnTheServerOffersToGoBackToTheStartScreen() throws Exception {
        start();

        standIn.server.endShift(101);
        idle(30);

        awaitDialog();
        assertEquals("Your service has ended (no service in progress)", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // OK (the other button logs out)
        assertEquals(DriverAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        await(() -> stepByStep().getChildFragmentManager().findFragmentById(R.id.main_content) instanceof ItineraryStartServiceFragment);
        await(() -> main.findViewById(R.id.button_start_service).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noPlaceLeftShowsTheServersMessage() throws Exception {
        done(1001, 1002, 1003, 1004, 1005, 1006, 1007);
        start();

        assertEquals("All stops are served: your service is over", text(R.id.textView_message));
    }

    @Test
    public void parkingArrivalThenLeave() throws Exception {
        start();

        slide();
        awaitNextCard();
        assertTrue(standIn.server.withState(state -> place(state, 1001).get("status").getAsString().equals("VISITED")));
        assertEquals(app.getString(R.string.in_parking_special_message), text(R.id.textView_passenger_pickup_actions));
        // departure 5 min after the stand-in started
        assertTrue(text(R.id.textView_clock).matches(app.getString(R.string.time_left_before_going, "[45]")));
        assertTrue(main.findViewById(R.id.button_leave_place).isEnabled());

        main.findViewById(R.id.button_leave_place).performClick();
        awaitNextCard();
        assertTrue(standIn.server.withState(state -> place(state, 1001).get("done").getAsBoolean()));
        assertEquals("Town Hall", text(R.id.textView_node_name));
    }

    @Test
    public void bookingStopArrivalPickupWithPaymentModeAndFewerSeatsThenAbsent() throws Exception {
        done(1001);
        start();

        main.findViewById(R.id.button_leave_place).performClick(); // arrived: nothing is sent
        View alice = cell("Alice");
        assertTrue(standIn.server.withState(state -> place(state, 1002).get("status").getAsString().equals("NOT_VISITED")));
        alice.performClick();
        alice.findViewById(R.id.btn_choose_payment_mode).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_payment_modes), "Bank card");
        alice.findViewById(R.id.button_passengers).performClick();
        android.app.AlertDialog seats = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(seats.findViewById(R.id.imageView_add).isClickable()); // 2 seats booked at most
        seats.findViewById(R.id.imageView_remove).performClick();
        assertFalse(seats.findViewById(R.id.imageView_remove).isClickable()); // 1 seat at least
        seats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        slide();
        assertNull(cell("Alice")); // Bob is left, still only on this phone
        main.findViewById(R.id.button_missing).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        awaitNextCard();
        assertEquals("Railway Station", text(R.id.textView_node_name));
        JsonObject alicesBooking = reservation(5001);
        assertEquals("ONBOARD", alicesBooking.get("passenger_status").getAsString());
        assertEquals(1, alicesBooking.get("requested_seats").getAsInt());
        assertEquals("CARD", alicesBooking.get("payment_mode").getAsString());
        assertEquals("CANCELED_BY_DRIVER", reservation(5002).get("status").getAsString());
    }

    @Test
    public void dropOffsComeFirstAndAPartlyServedStopStaysOnThePhoneUntilNothingIsLeft() throws Exception {
        done(1001, 1002);
        standIn.change(state -> {
            reservationIn(state, 5001).addProperty("passenger_status", "ONBOARD");
            reservationIn(state, 5002).addProperty("passenger_status", "ONBOARD");
        });
        start();
        main.findViewById(R.id.button_leave_place).performClick();
        assertTrue(cell("Alice") != null && cell("Chloe") == null);

        slide(); // Alice is dropped off
        View chloe = cell("Chloe");
        assertNull(cell("Alice"));
        controller.pause().resume(); // a sync: the server still has Alice to drop off here
        await(() -> cell("Chloe") != chloe);
        assertTrue(cell("Alice") == null && cell("Chloe") != null);
        assertEquals("ONBOARD", reservation(5001).get("passenger_status").getAsString());

        slide(); // Chloe, alone, is selected already
        awaitNextCard();
        assertEquals("DROPOFF", reservation(5001).get("passenger_status").getAsString());
        assertEquals("ONBOARD", reservation(5003).get("passenger_status").getAsString());
        assertEquals("City Hospital", text(R.id.textView_node_name));
    }

    @Test
    public void aStopLeftWithNothingToDoIsLeftWithASlide() throws Exception {
        done(1001);
        standIn.change(state -> {
            reservationIn(state, 5001).addProperty("status", "CANCELED_BY_USER");
            reservationIn(state, 5002).addProperty("status", "CANCELED_BY_USER");
        });
        start();
        main.findViewById(R.id.button_leave_place).performClick();
        assertEquals(app.getString(R.string.current_place_no_driver_actions), text(R.id.textView_no_driver_actions));

        slide();

        awaitNextCard();
        assertTrue(standIn.server.withState(state -> place(state, 1002).get("done").getAsBoolean()));
        assertEquals("Railway Station", text(R.id.textView_node_name));
    }

    @Test
    public void distanceGuardsAre500mAtAParkingAnd100mAtABookingStop() throws Exception {
        start();
        location(45.7527, 4.8500); // 300 m from the depot

        slide();
        awaitNextCard();
        main.findViewById(R.id.button_leave_place).performClick();
        awaitNextCard();
        assertEquals("Town Hall", text(R.id.textView_node_name));

        location(45.7667, 4.8357); // 300 m from the town hall
        main.findViewById(R.id.button_leave_place).performClick();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(cell("Alice"));
        main.findViewById(R.id.button_leave_place).performClick();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // arrived all the same
        assertTrue(cell("Alice") != null);
    }

    @Test
    public void deviationCardConfirmsAndOpensNavigation() throws Exception {
        standIn.server.requestDeviation(1001);
        start();

        assertEquals("1 Depot Road, Demo City", text(R.id.textView_new_address));
        main.findViewById(R.id.button_ok).performClick();

        // no navigation app chosen yet: the chooser opens with the destination
        await(() -> stepByStep().getChildFragmentManager().findFragmentByTag("dialog") != null);
        awaitNextCard();
        assertEquals("NOT_VISITED", standIn.server.withState(state -> place(state, 1001).get("status").getAsString()));
        assertEquals("Central Depot", text(R.id.textView_node_name));
    }

    @Test
    public void insertPassengersAtANextPlace() throws Exception {
        done(1001);
        start();
        View row = nextPlace(0); // Railway Station
        assertEquals(app.getString(R.string.next_place_add_passengers, 5), text(row, R.id.tv_title_add_passengers));

        row.findViewById(R.id.block_add_passenger_header).performClick();
        row.findViewById(R.id.imageView_add_passenger).performClick();
        row.findViewById(R.id.btn_add_passengers).performClick();

        await(() -> app.getString(R.string.insertion_passenger_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject walkIn = standIn.server.withState(state -> state.getAsJsonArray("reservations").get(8).getAsJsonObject());
        assertEquals(1002, walkIn.get("pickup_place_id").getAsInt());
        assertEquals(1003, walkIn.get("dropoff_place_id").getAsInt());
        assertEquals(2, walkIn.get("requested_seats").getAsInt());
        await(() -> text(nextPlace(0), R.id.tv_title_add_passengers).equals(app.getString(R.string.next_place_add_passengers, 3)));
    }

    @Test
    public void passengersToInsertStayBetweenOneAndTheFreeSeats() throws Exception {
        done(1001);
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().getAsJsonObject("bus").addProperty("capacity", 5));
        start();
        View row = nextPlace(0);

        row.findViewById(R.id.block_add_passenger_header).performClick();
        assertFalse(row.findViewById(R.id.imageView_remove_passenger).isClickable());
        row.findViewById(R.id.imageView_add_passenger).performClick();
        assertEquals("2", text(row, R.id.tv_passenger_to_add));
        assertFalse(row.findViewById(R.id.imageView_add_passenger).isClickable());
    }

    @Test
    public void callDispatchOpensTheDialerWithThePermanenceNumber() throws Exception {
        start();
        View call = main.findViewById(R.id.floatingActionButton_call_center);

        call.performClick(); // no dialer on this phone: the number is shown
        awaitDialog();
        assertEquals("+33400000000", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        call.performClick();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33400000000", dial.getDataString());
    }

    @Test
    public void aFailedActionShowsItsErrorAndKeepsTheCard() throws Exception {
        start();
        standIn.server.stop();

        slide();

        awaitDialog();
        assertEquals("Central Depot", text(R.id.textView_node_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.slidebutton).getVisibility()); // the driver can try again
        standIn.resume();
    }

    /** Signs in, starts the service on the start screen and waits for the first sync's card. */
    private void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        StandIn.signIn(DRIVER, PASSWORD);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        View button = main.findViewById(R.id.button_start_service);
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(DriverAppService.class, shadowOf(app).getNextStartedService()).create();
        await(() -> main.findViewById(R.id.block_info) != null && (main.findViewById(R.id.block_info).getVisibility() == View.GONE
                || main.findViewById(R.id.textView_message).getVisibility() == View.VISIBLE));
        // the screen and the service both asked for the places: the second reply redraws the card
        StandIn.awaitQuiet();
    }

    private Fragment stepByStep() {
        Fragment itinerary = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return itinerary.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the reply to an action: the card shows "done", and the next card a second later. */
    private void awaitNextCard() {
        ViewGroup block = main.findViewById(R.id.block_current_place);
        View card = block.getChildAt(0);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return block.getChildAt(0) != card;
        });
    }

    private void slide() {
        ((SlideButton) main.findViewById(R.id.slidebutton)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        AppLocationManager.getInstance().onLocationChanged(location);
    }

    private void done(int... placeIds) {
        standIn.change(state -> {
            for (int id : placeIds) {
                place(state, id).addProperty("status", "VISITED");
                place(state, id).addProperty("done", true);
            }
        });
    }

    private static JsonObject place(JsonObject state, int id) {
        for (var shift : state.getAsJsonArray("shifts")) {
            for (var place : shift.getAsJsonObject().getAsJsonArray("places")) {
                if (place.getAsJsonObject().get("id").getAsInt() == id) return place.getAsJsonObject();
            }
        }
        throw new AssertionError("no place " + id);
    }

    private static JsonObject reservationIn(JsonObject state, int id) {
        for (var reservation : state.getAsJsonArray("reservations")) {
            if (reservation.getAsJsonObject().get("id").getAsInt() == id) return reservation.getAsJsonObject();
        }
        throw new AssertionError("no reservation " + id);
    }

    private JsonObject reservation(int id) {
        return standIn.server.withState(state -> reservationIn(state, id).deepCopy());
    }

    /** The reservation cell of the current card whose name starts so, or null. */
    private View cell(String name) {
        View view = find(main.findViewById(R.id.block_reservations), R.id.textView_name, name);
        while (view != null && view.getId() != R.id.cell_reservation) view = (View) view.getParent();
        return view;
    }

    private View nextPlace(int row) {
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        return next.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Clicks the row of a list that shows the given text. */
    private static void click(View list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(list, View.NO_ID, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view (with that id, if one is given) under root whose text starts so, or null. */
    private static View find(View root, int id, String text) {
        if (root instanceof TextView && (id == View.NO_ID || root.getId() == id)
                && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return text(main.findViewById(id), View.NO_ID);
    }

    private static String text(View view, int id) {
        return ((TextView) (id == View.NO_ID ? view : view.findViewById(id))).getText().toString();
    }
}
