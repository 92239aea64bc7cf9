/*
 * Exercises the step-by-step itinerary through the main activity, one behaviour per test: syncing
 * with standIn.server, card actions at parkings and booking stops, distance checks, deviations,
 * permissions, passenger insertion and the dispatch call. Tests shape the server state with
 * done(...) and standIn.change(...) before start(), act on the screen, and then check both the
 * views and the places or reservations the server now holds. The private helpers move the main
 * looper's clock, inject locations through AppLocationManager, reach the nested step-by-step
 * fragment and click list rows by their text. Waits go through await, awaitDialog and
 * awaitNextCard because server replies arrive asynchronously.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.screen.itinerary.startservice.ItineraryStartServiceFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.InServiceTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The step-by-step itinerary (ItineraryStepByStepFragment and its cards) against
 * the stand-in's places of shift 101: parking 1001 (Central Depot), booking stops 1002 (Town Hall:
 * Alice 2 seats to pay, Bob paid), 1003 (Railway Station: Alice leaves, Chloe boards), ..., parking 1007.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryStepByStepTest extends InServiceTest {

    @Test
    public void syncShowsTheCurrentPlaceAndTheNextOnesAndFollowsTheServer() throws Exception {
        start();

        assertEquals("Central Depot", text(R.id.textView_node_name));
        // Six next places: 1002 to 1007, with the current parking 1001 left out.
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 6), text(R.id.bottom_sheet_text));
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        assertEquals("Town Hall", ((TextView) next.getChildAt(0).findViewById(R.id.tv_node_name)).getText().toString());

        done(1001); // the back office closes the parking: the next sync, 30 s later, shows it
        // The check at 29 s, with the card unchanged, shows that nothing refreshes before the sync
        // period; one more second triggers the sync, and await covers its reply.
        idle(29);
        assertEquals("Central Depot", text(R.id.textView_node_name));
        idle(1);
        await(() -> text(R.id.textView_node_name).equals("Town Hall"));
    }

    @Test
    public void shiftEndOnTheServerOffersToGoBackToTheStartScreen() throws Exception {
        start();

        standIn.server.endShift(101);
        // Advancing 30 s lets the periodic sync see the shift that was ended on the server.
        idle(30);

        awaitDialog();
        assertEquals("Your service has ended (no service in progress)", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // OK (the other button logs out)
        // Besides closing the dialog, OK stops DriverAppService, which Robolectric records as the
        // next stopped service.
        assertEquals(DriverAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The start-service fragment replaces the step-by-step content inside the nested
        // main_content container.
        await(() -> stepByStep().getChildFragmentManager().findFragmentById(R.id.main_content) instanceof ItineraryStartServiceFragment);
        await(() -> main.findViewById(R.id.button_start_service).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serviceEndedWhenALocationIsSentGoesBackToTheStartScreen() throws Exception {
        start();
        // The clock is not advanced here, so no periodic sync runs before the location below is
        // sent.
        standIn.server.endShift(101);

        location(45.7527, 4.8500);

        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Here stepByStep() itself is the start-service fragment, not a child of it as in the sync
        // case above.
        await(() -> stepByStep() instanceof ItineraryStartServiceFragment);
        await(() -> main.findViewById(R.id.button_start_service).getVisibility() == View.VISIBLE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slideShowsItsWhiteLabelOnASolidTrack() throws Exception {
        start();
        View slide = main.findViewById(R.id.slidebutton);
        Bitmap drawn = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(drawn)); // as into the view's own layer on a device

        int corner = drawn.getPixel(drawn.getWidth() - 2, 2); // away from the thumb and the label
        // The track must be fully opaque (alpha 255) and not white, so that the white label stands
        // out against it.
        assertTrue(Color.alpha(corner) == 255 && corner != Color.WHITE);
        boolean label = false;
        // Scans the middle half of the centre row for any white pixel; on a 400 px wide button
        // that is x = 100 to 299.
        for (int x = drawn.getWidth() / 4; x < drawn.getWidth() * 3 / 4; x++) {
            label |= drawn.getPixel(x, drawn.getHeight() / 2) == Color.WHITE;
        }
        assertTrue(label);
    }

    @Test
    public void noPlaceLeftShowsTheServersMessage() throws Exception {
        // With all seven places 1001 to 1007 done before start, there is no card to show, and the
        // server's message is displayed instead.
        done(1001, 1002, 1003, 1004, 1005, 1006, 1007);
        start();

        assertEquals("All stops are served: your service is over", text(R.id.textView_message));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void parkingArrivalThenLeave() throws Exception {
        start();
        // The first child of the current-place block is kept before the slide, so its text can
        // still be checked after the card has moved on.
        View arriving = ((ViewGroup) main.findViewById(R.id.block_current_place)).getChildAt(0);

        slide();
        awaitNextCard();
        // the card showed "done" in 40 dp, 80 px at this density
        assertEquals(80f, ((TextView) find(arriving, View.NO_ID, app.getString(R.string.text_first_cell_done))).getTextSize(), 0.5f);
        // The slide at a parking is sent at once: the server marks 1001 VISITED without waiting
        // for the leave button.
        assertTrue(standIn.server.withState(state -> place(state, 1001).get("status").getAsString().equals("VISITED")));
        assertEquals(app.getString(R.string.in_parking_special_message), text(R.id.textView_passenger_pickup_actions));
        // departure 5 min after the stand-in started
        assertTrue(text(R.id.textView_clock).matches(app.getString(R.string.time_left_before_going, "[45]")));
        assertTrue(main.findViewById(R.id.button_leave_place).isEnabled());

        main.findViewById(R.id.button_leave_place).performClick();
        awaitNextCard();
        // Leaving is a separate request: only now is done true on the server.
        assertTrue(standIn.server.withState(state -> place(state, 1001).get("done").getAsBoolean()));
        assertEquals("Town Hall", text(R.id.textView_node_name));
    }

    @Test
    public void bookingStopArrivalPickupWithPaymentModeAndFewerSeatsThenAbsent() throws Exception {
        done(1001);
        start();

        assertEquals("I have arrived", text(R.id.button_leave_place));
        main.findViewById(R.id.button_leave_place).performClick(); // arrived: nothing is sent
        View alice = cell("Alice");
        // Arriving at a booking stop stays on the phone, so the server still has the place as
        // NOT_VISITED.
        assertTrue(standIn.server.withState(state -> place(state, 1002).get("status").getAsString().equals("NOT_VISITED")));
        // Tapping Alice's cell selects her, which brings up her payment-mode and seats buttons.
        alice.performClick();
        alice.findViewById(R.id.btn_choose_payment_mode).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_payment_modes), "Bank card");
        alice.findViewById(R.id.button_passengers).performClick();
        android.app.AlertDialog seats = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(seats.findViewById(R.id.imageView_add).isClickable()); // 2 seats booked at most
        seats.findViewById(R.id.imageView_remove).performClick();
        assertFalse(seats.findViewById(R.id.imageView_remove).isClickable()); // 1 seat at least
        // Confirming keeps 1 seat, which reservation 5001 on the server shows once the stop is
        // left.
        seats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        slide();
        assertNull(cell("Alice")); // Bob is left, still only on this phone
        // Bob, still not picked up, is marked absent; once confirmed, nothing is left to do here
        // and the card moves on.
        main.findViewById(R.id.button_missing).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        awaitNextCard();
        assertEquals("Railway Station", text(R.id.textView_node_name));
        JsonObject alicesBooking = reservation(5001);
        assertEquals("ONBOARD", alicesBooking.get("passenger_status").getAsString());
        assertEquals(1, alicesBooking.get("requested_seats").getAsInt());
        assertEquals("CARD", alicesBooking.get("payment_mode").getAsString());
        // Marking a passenger absent reaches the server as a driver cancellation of Bob's
        // reservation 5002.
        assertEquals("CANCELED_BY_DRIVER", reservation(5002).get("status").getAsString());
    }

    @Test
    public void aSingleOnBoardPaymentModeIsNotAskedFor() throws Exception {
        done(1001);
        // Removes entry 1 of the first local's on-board payment modes, leaving one mode to offer.
        standIn.change(state -> state.getAsJsonObject("parameters").getAsJsonArray("locals").get(0).getAsJsonObject()
                .getAsJsonObject("payment_features").getAsJsonObject("on_board").getAsJsonArray("on_board_payment_modes").remove(1));
        start();
        main.findViewById(R.id.button_leave_place).performClick();
        View alice = cell("Alice");
        alice.performClick();
        // With a single mode there is nothing to choose, so its block is gone and the slide below
        // picks Alice up directly.
        assertEquals(View.GONE, alice.findViewById(R.id.block_choose_payment_mode).getVisibility());

        slide();
        assertNull(cell("Alice"));
    }

    @Test
    public void dropOffsComeFirstAndAPartlyServedStopStaysOnThePhoneUntilNothingIsLeft() throws Exception {
        // Town Hall is done with Alice and Bob on board, so Railway Station has both a drop-off
        // (Alice) and a pickup (Chloe).
        done(1001, 1002);
        standIn.change(state -> {
            reservationIn(state, 5001).addProperty("passenger_status", "ONBOARD");
            reservationIn(state, 5002).addProperty("passenger_status", "ONBOARD");
        });
        start();
        main.findViewById(R.id.button_leave_place).performClick();
        // Drop-offs are listed first: Chloe's pickup waits until Alice has been handled.
        assertTrue(cell("Alice") != null && cell("Chloe") == null);

        slide(); // Alice is dropped off
        View chloe = cell("Chloe");
        assertNull(cell("Alice"));
        controller.pause().resume(); // a sync: the server still has Alice to drop off here
        // The sync rebuilds the cells, so the await watches for a new Chloe view rather than a
        // change of text.
        await(() -> cell("Chloe") != chloe);
        // Alice stays hidden even though the server, as checked next, still has her on board: the
        // drop-off is held on the phone.
        assertTrue(cell("Alice") == null && cell("Chloe") != null);
        assertEquals("ONBOARD", reservation(5001).get("passenger_status").getAsString());

        slide(); // Chloe, alone, is selected already
        awaitNextCard();
        // Both actions reach the server only when the stop is left: Alice dropped off, Chloe on
        // board.
        assertEquals("DROPOFF", reservation(5001).get("passenger_status").getAsString());
        assertEquals("ONBOARD", reservation(5003).get("passenger_status").getAsString());
        assertEquals("City Hospital", text(R.id.textView_node_name));
    }

    @Test
    public void aStopLeftWithNothingToDoIsLeftWithASlide() throws Exception {
        done(1001);
        standIn.change(state -> {
            // With both Town Hall reservations cancelled by the customer, the stop has nothing
            // left for the driver to do.
            reservationIn(state, 5001).addProperty("status", "CANCELED_BY_USER");
            reservationIn(state, 5002).addProperty("status", "CANCELED_BY_USER");
        });
        start();
        main.findViewById(R.id.button_leave_place).performClick();
        assertEquals(app.getString(R.string.current_place_no_driver_actions), text(R.id.textView_no_driver_actions));

        slide();

        awaitNextCard();
        // The slide closes the place directly on the server (done is true), and the card moves on
        // to Railway Station.
        assertTrue(standIn.server.withState(state -> place(state, 1002).get("done").getAsBoolean()));
        assertEquals("Railway Station", text(R.id.textView_node_name));
    }

    @Test
    public void distanceGuardsAre500mAtAParkingAnd100mAtABookingStop() throws Exception {
        start();
        // 300 m is inside the 500 m allowed at a parking, so the slide and the leave below go
        // through without a warning.
        location(45.7527, 4.8500); // 300 m from the depot

        slide();
        awaitNextCard();
        main.findViewById(R.id.button_leave_place).performClick();
        awaitNextCard();
        assertEquals("Town Hall", text(R.id.textView_node_name));

        // The same 300 m is beyond the 100 m allowed at a booking stop, so arriving asks for
        // confirmation.
        location(45.7667, 4.8357); // 300 m from the town hall
        main.findViewById(R.id.button_leave_place).performClick();
        awaitDialog();
        // Declining leaves the driver not arrived, so no passenger cell appears.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(cell("Alice"));
        main.findViewById(R.id.button_leave_place).performClick();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // arrived all the same
        assertTrue(cell("Alice") != null);
    }

    @Test
    public void deviationCardConfirmsAndOpensNavigation() throws Exception {
        // The deviation is requested on the server before start, so the first card shown is the
        // deviation card for place 1001.
        standIn.server.requestDeviation(1001);
        start();

        assertEquals("1 Depot Road, Demo City", text(R.id.textView_new_address));
        main.findViewById(R.id.button_ok).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.button_ok).getVisibility()); // sending, no second tap

        // no navigation app chosen yet: the chooser opens with the destination
        await(() -> stepByStep().getChildFragmentManager().findFragmentByTag("dialog") != null);
        awaitNextCard();
        // Confirming the deviation does not visit the place: it stays NOT_VISITED and the depot
        // card comes back.
        assertEquals("NOT_VISITED", standIn.server.withState(state -> place(state, 1001).get("status").getAsString()));
        assertEquals("Central Depot", text(R.id.textView_node_name));
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR)); // no subscriber threw
    }

    @Test
    public void aRefusedLocationPermissionIsNotAskedAgain() throws Exception {
        start();
        // With both location permissions denied, the next resume makes the activity request them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // as when the permission dialog closes

        // assertSame on the request object proves that no second request was made after the
        // refusal.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void insertPassengersAtANextPlace() throws Exception {
        done(1001);
        start();
        View row = nextPlace(0); // Railway Station
        // The 5 in the header is the number of passengers that can still be added on the way to
        // this place.
        assertEquals(app.getString(R.string.next_place_add_passengers, 5), text(row, R.id.tv_title_add_passengers));

        row.findViewById(R.id.block_add_passenger_header).performClick();
        // One tap raises the count from its starting value of 1 to 2.
        row.findViewById(R.id.imageView_add_passenger).performClick();
        row.findViewById(R.id.btn_add_passengers).performClick();

        await(() -> app.getString(R.string.insertion_passenger_success).equals(ShadowToast.getTextOfLatestToast()));
        // The walk-in is the reservation at index 8, right after the eight already in the server
        // state.
        JsonObject walkIn = standIn.server.withState(state -> state.getAsJsonArray("reservations").get(8).getAsJsonObject());
        // It runs from the current place 1002 to the chosen next place 1003, with the 2 passengers
        // counted above.
        assertEquals(1002, walkIn.get("pickup_place_id").getAsInt());
        assertEquals(1003, walkIn.get("dropoff_place_id").getAsInt());
        assertEquals(2, walkIn.get("requested_seats").getAsInt());
        // Once the list refreshes, the header drops from 5 to 3, because the 2 new passengers now
        // take seats.
        await(() -> text(nextPlace(0), R.id.tv_title_add_passengers).equals(app.getString(R.string.next_place_add_passengers, 3)));
    }

    @Test
    public void passengersToInsertStayBetweenOneAndTheFreeSeats() throws Exception {
        done(1001);
        // A capacity of 5 leaves room for only 2 passengers on this leg, so the cap is reached
        // after a single add.
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().getAsJsonObject("bus").addProperty("capacity", 5));
        start();
        View row = nextPlace(0);

        row.findViewById(R.id.block_add_passenger_header).performClick();
        // The count starts at 1, the lower bound, so remove is disabled from the start.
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
        // The dialer is registered with an ACTION_DIAL filter in the default category for the tel
        // scheme, so a dial intent now resolves to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        call.performClick();
        awaitDialog();
        // Confirming the dialog now hands the number to the dialer as an ACTION_DIAL intent.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33400000000", dial.getDataString());
    }

    @Test
    public void aFailedActionShowsItsErrorAndKeepsTheCard() throws Exception {
        start();
        // With the server stopped, the slide's request fails.
        standIn.server.stop();

        slide();

        awaitDialog();
        // The card does not advance on failure: Central Depot stays current.
        assertEquals("Central Depot", text(R.id.textView_node_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.slidebutton).getVisibility()); // the driver can try again
        // Resumes the StandIn after the stop() above.
        standIn.resume();
    }

    private Fragment stepByStep() {
        // The itinerary fragment sits in the activity's container and hosts the step-by-step
        // screen in its own child container, hence the two lookups.
        Fragment itinerary = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return itinerary.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs every task due by then; this
        // is how the 30 s sync is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void location(double latitude, double longitude) {
        // Builds a fix from a provider named "fused", stamped with the current time, and hands it
        // straight to the AppLocationManager singleton as the system would.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        AppLocationManager.getInstance().onLocationChanged(location);
    }

    private View nextPlace(int row) {
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        // Works only for rows that are laid out: findViewHolderForAdapterPosition returns null for
        // the others, and reading itemView then throws.
        return next.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Clicks the row of a list that shows the given text. */
    private static void click(View list, String text) {
        // Idles first so that the list has bound its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(list, View.NO_ID, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
