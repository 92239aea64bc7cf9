package com.telvetec.ralbetia.driver.screen.itinerary;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.widget.SlideButton;

import java.time.Duration;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that run in the step-by-step itinerary of shift 101: the driver starts the
 * service on the start screen, and the places come from the stand-in.
 */
public abstract class InServiceTest {
    @Rule
    public final StandIn standIn = new StandIn();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    /** Signs in, starts the service on the start screen and waits for the first sync's card. */
    protected void start() throws Exception {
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

    /** Waits for the reply to an action: the card shows "done", and the next card a second later. */
    protected void awaitNextCard() {
        ViewGroup block = main.findViewById(R.id.block_current_place);
        View card = block.getChildAt(0);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return block.getChildAt(0) != card;
        });
    }

    protected void slide() {
        ((SlideButton) main.findViewById(R.id.slidebutton)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places the server already counts as served. */
    protected void done(int... placeIds) {
        standIn.change(state -> {
            for (int id : placeIds) {
                place(state, id).addProperty("status", "VISITED");
                place(state, id).addProperty("done", true);
            }
        });
    }

    protected static JsonObject place(JsonObject state, int id) {
        for (var shift : state.getAsJsonArray("shifts")) {
            for (var place : shift.getAsJsonObject().getAsJsonArray("places")) {
                if (place.getAsJsonObject().get("id").getAsInt() == id) return place.getAsJsonObject();
            }
        }
        throw new AssertionError("no place " + id);
    }

    protected static JsonObject reservationIn(JsonObject state, int id) {
        for (var reservation : state.getAsJsonArray("reservations")) {
            if (reservation.getAsJsonObject().get("id").getAsInt() == id) return reservation.getAsJsonObject();
        }
        throw new AssertionError("no reservation " + id);
    }

    protected JsonObject reservation(int id) {
        return standIn.server.withState(state -> reservationIn(state, id).deepCopy());
    }

    /** The reservation cell of the current card whose name starts so, or null. */
    protected View cell(String name) {
        View view = find(main.findViewById(R.id.block_reservations), R.id.textView_name, name);
        while (view != null && view.getId() != R.id.cell_reservation) view = (View) view.getParent();
        return view;
    }

    /** The text view (with that id, if one is given) under root whose text starts so, or null. */
    protected static View find(View root, int id, String text) {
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

    protected String text(int id) {
        return text(main.findViewById(id), View.NO_ID);
    }

    /** The text of the view with that id under view (of view itself for View.NO_ID). */
    protected static String text(View view, int id) {
        return ((TextView) (id == View.NO_ID ? view : view.findViewById(id))).getText().toString();
    }
}
