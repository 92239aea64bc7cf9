/*
 * Drives the custom-itinerary flow end to end under Robolectric. start() turns on the divergent
 * tab for the first shift before the usual in-service setup. A click on the add-bookings card then
 * raises an intent, which open() turns into a live CreateItineraryActivity whose stop list
 * search() and row() drive. Each test checks either the picker's own rules (seat limits,
 * filtering, stops the server no longer offers) or what validation leaves on the main screen and
 * in standIn.server's reservations. The UI is read only after the main looper has idled, because
 * list updates and server replies are posted rather than applied at once.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create;

import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.itinerary.InServiceTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * At the first parking of shift 101 (divergent tab on), the driver picks stops and seats in
 * CreateItineraryActivity and starts the custom itinerary.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateItineraryTest extends InServiceTest {

    @Test
    public void pickedStopsBecomeTheNextPlaces() throws Exception {
        start();
        assertTrue(main.findViewById(R.id.btn_add_bookings).isShown());
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();

        search(create, "hospital");
        // Two taps on the same row ask for two seats at the hospital match; that count is checked
        // below, both in the bookings label and in the reservation sent.
        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        create.findViewById(R.id.btn_validate_itinerary).performClick();
        // Pausing and resuming the main activity runs its resume path, as when the picker closes;
        // the 1.5 s idle then lets the refresh finish before the labels are read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.LABEL_BOOKINGS, 2), text(R.id.tv_bookings));
        assertEquals("City Hospital", text(((RecyclerView) main.findViewById(R.id.recycler_shift)).getChildAt(0), R.id.tv_node_name));

        // Sliding starts the itinerary; afterwards the next-places sheet must hold only the picked
        // stop.
        slide();
        awaitNextCard();
        StandIn.awaitQuiet();
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        assertEquals(1, next.getAdapter().getItemCount());
        assertEquals("City Hospital", text(next.getChildAt(0), R.id.tv_node_name));
        // The newest reservation in the server state is the one validation created, so its
        // requested_seats must equal the two taps above.
        assertEquals(2, standIn.server.withState(state -> last(state.getAsJsonArray("reservations")).get("requested_seats").getAsInt()).intValue());
    }

    @Test
    public void aPickedStopTheServerNoLongerOffersIsLeftOut() throws Exception {
        start();
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();
        // The button label with nothing picked is kept for comparison: seeing it again after
        // reopening proves the earlier pick no longer counts.
        String noSeat = text(create.findViewById(R.id.btn_validate_itinerary), View.NO_ID);
        row(create, 3).findViewById(R.id.pui_button_plus).performClick(); // City Hospital
        create.findViewById(R.id.btn_validate_itinerary).performClick();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Removes the server's node at index 3, the same position as the row picked above, so the
        // reopened picker offers 7 stops instead of 8.
        standIn.change(state -> state.getAsJsonArray("nodes").remove(3));

        main.findViewById(R.id.btn_add_bookings).performClick();
        create = open();

        assertEquals(7, ((RecyclerView) create.findViewById(R.id.recycler_nodes)).getAdapter().getItemCount());
        assertEquals(noSeat, text(create.findViewById(R.id.btn_validate_itinerary), View.NO_ID));
    }

    @Test
    public void seatsStayBetweenZeroAndTheFreeSeatsOfTheParking() throws Exception {
        // A capacity of 2 makes the limit reachable with two taps, which the plus-button checks
        // below rely on.
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().getAsJsonObject("bus").addProperty("capacity", 2));
        start();
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();
        // A row starts at zero seats, the lower bound, so its minus button is disabled.
        assertFalse(row(create, 0).findViewById(R.id.pui_button_minus).isEnabled());

        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        row(create, 1).findViewById(R.id.pui_button_plus).performClick();
        // Both format arguments are 2 here: two rows with one seat each, against the capacity of 2
        // set above.
        assertEquals(app.getString(R.string.BUTTON_VALIDATE, 2, 2), text(create.findViewById(R.id.btn_validate_itinerary), View.NO_ID));
        assertFalse(row(create, 0).findViewById(R.id.pui_button_plus).isEnabled()); // 1 of 2 here, but 2 of 2 in all
        // The limit applies to the total, not to each row: row 2 has no seat yet and still cannot
        // take one.
        assertFalse(row(create, 2).findViewById(R.id.pui_button_plus).isEnabled());

        // Freeing row 1's seat brings the total back to 1 of 2, which re-enables plus on the other
        // rows.
        row(create, 1).findViewById(R.id.pui_button_minus).performClick();
        assertTrue(row(create, 0).findViewById(R.id.pui_button_plus).isEnabled());
    }

    @Test
    public void aSearchThatMatchesNothingEmptiesBothListsUntilCleared() throws Exception {
        start();
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();
        row(create, 1).findViewById(R.id.pui_button_plus).performClick(); // Town Hall
        RecyclerView booked = create.findViewById(R.id.recycler_node_with_bookings);
        assertEquals(View.VISIBLE, booked.getVisibility());

        search(create, "airport");
        // A query with no match filters the stop list to nothing and also hides the booked list.
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.recycler_nodes)).getAdapter().getItemCount());
        assertEquals(View.GONE, booked.getVisibility());

        // Clearing the query restores all 8 stops, and row 1 still holds its one seat, so
        // filtering never discards a pick.
        create.findViewById(R.id.btn_edit_clear).performClick();
        assertEquals(8, ((RecyclerView) create.findViewById(R.id.recycler_nodes)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, booked.getVisibility());
        assertEquals("1", text(row(create, 1), R.id.pui_text_plus_or_minus_value));
    }

    @Test
    public void anEmptyItineraryStartsOnlyOnceConfirmed() throws Exception {
        start();

        slide();
        awaitDialog();
        // Sliding with no stop picked asks for confirmation instead of starting at once.
        assertEquals(app.getString(R.string.TEXT_CONFIRM_START_DIVERGENT_WITHOUT_PASSENGER), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // "Cancel" (the dialog's positive button)
        StandIn.awaitQuiet();
        // After cancelling, the six places of the regular itinerary are still listed as next.
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 6), text(R.id.bottom_sheet_text));

        slide();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // "OK"
        awaitNextCard();
        StandIn.awaitQuiet();
        // Once confirmed, the empty itinerary leaves no next place, and the current card still
        // shows the depot.
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 0), text(R.id.bottom_sheet_text));
        assertEquals("Central Depot", text(R.id.textView_node_name));
    }

    @Override
    protected void start() throws Exception {
        // The flag must be in the server state before super.start(), so the shift the app loads
        // already has it.
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().addProperty("display_divergent_tab", true));
        super.start();
    }

    /** The CreateItineraryActivity that the card started, once its stops are loaded. */
    private CreateItineraryActivity open() throws Exception {
        // Takes the intent the main activity started from the card and checks that it targets
        // CreateItineraryActivity before building that activity from it.
        Intent intent = StandIn.awaitIntent(main);
        assertEquals(CreateItineraryActivity.class.getName(), intent.getComponent().getClassName());
        CreateItineraryActivity create = Robolectric.buildActivity(CreateItineraryActivity.class, intent).setup().get();
        // setup() takes the activity to resumed; waiting for quiet lets the stop list load before
        // callers read rows.
        StandIn.awaitQuiet();
        return create;
    }

    private static void search(CreateItineraryActivity create, String text) {
        ((EditText) create.findViewById(R.id.editext_node_search)).setText(text);
        // Idling runs the filtering that the text change posted, so the list is already updated
        // when search returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(CreateItineraryActivity create, int position) {
        RecyclerView nodes = create.findViewById(R.id.recycler_nodes);
        // Measuring and laying the list out in a 1000 × 5000 px box makes it create its child
        // views, so getChildAt works; the position is a child index counted from the top of that
        // box.
        nodes.measure(0, 0);
        nodes.layout(0, 0, 1000, 5000);
        return nodes.getChildAt(position);
    }

    private static com.google.gson.JsonObject last(com.google.gson.JsonArray array) {
        // An empty array makes the index -1 and the call throws.
        return array.get(array.size() - 1).getAsJsonObject();
    }

}
