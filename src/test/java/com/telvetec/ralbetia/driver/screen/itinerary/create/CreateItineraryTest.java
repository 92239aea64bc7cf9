package com.telvetec.ralbetia.driver.screen.itinerary.create;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.widget.SlideButton;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J22: at the first parking of shift 101 (divergent tab on), the driver picks stops and seats in
 * CreateItineraryActivity and starts the custom itinerary.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateItineraryTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void pickedStopsBecomeTheNextPlaces() throws Exception {
        start();
        assertTrue(main.findViewById(R.id.btn_add_bookings).isShown());
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();

        search(create, "hospital");
        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        create.findViewById(R.id.btn_validate_itinerary).performClick();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.LABEL_BOOKINGS, 2), text(main, R.id.tv_bookings));
        assertEquals("City Hospital", text(((RecyclerView) main.findViewById(R.id.recycler_shift)).getChildAt(0), R.id.tv_node_name));

        slide();
        awaitNextCard();
        StandIn.awaitQuiet();
        RecyclerView next = main.findViewById(R.id.bottom_sheet_recycler_view);
        assertEquals(1, next.getAdapter().getItemCount());
        assertEquals("City Hospital", text(next.getChildAt(0), R.id.tv_node_name));
        assertEquals(2, standIn.server.withState(state -> last(state.getAsJsonArray("reservations")).get("requested_seats").getAsInt()).intValue());
    }

    @Test
    public void seatsStayBetweenZeroAndTheFreeSeatsOfTheParking() throws Exception {
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().getAsJsonObject("bus").addProperty("capacity", 2));
        start();
        main.findViewById(R.id.btn_add_bookings).performClick();
        CreateItineraryActivity create = open();
        assertFalse(row(create, 0).findViewById(R.id.pui_button_minus).isEnabled());

        row(create, 0).findViewById(R.id.pui_button_plus).performClick();
        row(create, 1).findViewById(R.id.pui_button_plus).performClick();
        assertEquals(app.getString(R.string.BUTTON_VALIDATE, 2, 2), text(create, R.id.btn_validate_itinerary));
        assertFalse(row(create, 0).findViewById(R.id.pui_button_plus).isEnabled()); // 1 of 2 here, but 2 of 2 in all
        assertFalse(row(create, 2).findViewById(R.id.pui_button_plus).isEnabled());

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
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.recycler_nodes)).getAdapter().getItemCount());
        assertEquals(View.GONE, booked.getVisibility());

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
        assertEquals(app.getString(R.string.TEXT_CONFIRM_START_DIVERGENT_WITHOUT_PASSENGER), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // "Cancel" (the dialog's positive button)
        StandIn.awaitQuiet();
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 6), text(main, R.id.bottom_sheet_text));

        slide();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // "OK"
        awaitNextCard();
        StandIn.awaitQuiet();
        assertEquals(app.getString(R.string.itinerary_next_places_to_come, 0), text(main, R.id.bottom_sheet_text));
        assertEquals("Central Depot", text(main, R.id.textView_node_name));
    }

    private void start() throws Exception {
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().addProperty("display_divergent_tab", true));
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
        await(() -> main.findViewById(R.id.block_info) != null && main.findViewById(R.id.block_info).getVisibility() == View.GONE);
        StandIn.awaitQuiet();
    }

    /** The CreateItineraryActivity that the card started, once its stops are loaded. */
    private CreateItineraryActivity open() throws Exception {
        Intent intent = StandIn.awaitIntent(main);
        assertEquals(CreateItineraryActivity.class.getName(), intent.getComponent().getClassName());
        CreateItineraryActivity create = Robolectric.buildActivity(CreateItineraryActivity.class, intent).setup().get();
        StandIn.awaitQuiet();
        return create;
    }

    private static void search(CreateItineraryActivity create, String text) {
        ((EditText) create.findViewById(R.id.editext_node_search)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(CreateItineraryActivity create, int position) {
        RecyclerView nodes = create.findViewById(R.id.recycler_nodes);
        nodes.measure(0, 0);
        nodes.layout(0, 0, 1000, 5000);
        return nodes.getChildAt(position);
    }

    private void slide() {
        ((SlideButton) main.findViewById(R.id.slidebutton)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static com.google.gson.JsonObject last(com.google.gson.JsonArray array) {
        return array.get(array.size() - 1).getAsJsonObject();
    }

    private void awaitNextCard() {
        ViewGroup block = main.findViewById(R.id.block_current_place);
        View card = block.getChildAt(0);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return block.getChildAt(0) != card;
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
