/*
 * Tests the passengers screen reached from the step-by-step toolbar. openPassengers() starts
 * ReservationsActivity from the intent the menu item fires and keeps it in two fields, which
 * block(), cancelled() and row() then read. block() and cancelled() flatten the next-stops and
 * cancelled lists into one line of text each, so a single assertEquals checks names, statuses and
 * which undo or menu markers are shown. Early drop-off is driven through a row's popup menu and
 * its confirmation. Pickups and absences made on the card are undone here and checked against
 * standIn.server.
 */
package com.telvetec.ralbetia.driver.screen.reservations;

import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.widget.SlideButton;
import com.telvetec.ralbetia.driver.screen.itinerary.InServiceTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The step-by-step toolbar's passengers item opens ReservationsActivity, its next-stops tab (one block per
 * booking stop of shift 101) and its cancelled tab; early drop-off through the stand-in, undo kept locally.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest extends InServiceTest {
    /**
     * Set by openPassengers(); kept so that a test can run the screen's lifecycle, as the
     * screen-off case does.
     */
    private ActivityController<ReservationsActivity> passengersController;
    /**
     * The screen that block(), cancelled() and row() read; null until openPassengers() runs.
     */
    private ReservationsActivity passengers;

    @Test
    public void earlyDropOffReachesTheServerAndRebuildsBothTabs() throws Exception {
        done(1001, 1002);
        standIn.change(state -> {
            reservationIn(state, 5001).addProperty("passenger_status", "ONBOARD");
            reservationIn(state, 5002).addProperty("passenger_status", "ONBOARD");
        });
        start();
        openPassengers();
        // With Town Hall done, Bob and Chloe are on board to be dropped off at City Hospital, and
        // only their drop-off rows carry the ⋮ menu.
        assertEquals("City Hospital | Bob Lefevre To drop off ⋮ | Chloe Bernard To drop off ⋮ | Farid Benali To pick up", block(1));
        assertEquals("Emma Petit 1 Railway Station Cancelled by the customer", cancelled());

        askDropOffNow(1, "Bob");
        // This change is made while the dialog is open, so it shows up only if the tabs are
        // rebuilt from the server after the drop-off.
        standIn.change(state -> reservationIn(state, 5004).addProperty("status", "CANCELED_BY_ADMIN")); // meanwhile
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        await(() -> block(1).equals("City Hospital | Chloe Bernard To drop off ⋮ | Farid Benali To pick up"));
        JsonObject bob = reservation(5002);
        assertEquals("DROPOFF", bob.get("passenger_status").getAsString());
        // The early drop-off is recorded at 1003, the current place, not at City Hospital, where
        // Bob was due to leave.
        assertEquals(1003, bob.get("dropped_at_place_id").getAsInt());
        // David's cancellation, made while the dialog was open, now appears, so the cancelled tab
        // was rebuilt too.
        assertEquals("David Moreau 3 Market Square Cancelled by the operator | Emma Petit 1 Railway Station Cancelled by the customer", cancelled());
    }

    @Test
    public void aRefusedEarlyDropOffOnlyShowsTheServersMessage() throws Exception {
        start();
        openPassengers();
        askDropOffNow(1, "Alice");
        // Cancelling Alice's reservation behind the dialog makes the server refuse the drop-off.
        standIn.change(state -> reservationIn(state, 5001).addProperty("status", "CANCELED_BY_USER")); // meanwhile
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        awaitDialog();
        assertEquals("No passenger of reservation 5001 is on board", StandIn.dialogMessage());
        // On refusal the list is left as it was, with Alice still listed and her menu still shown.
        assertEquals("Railway Station | Alice Durand To drop off ⋮ | Chloe Bernard To pick up", block(1));
    }

    @Test
    public void undoOfAPickupOrAnAbsentIsKeptOnThePhone() throws Exception {
        done(1001);
        // Moving Chloe's pickup to Town Hall gives this stop two passengers to act on besides
        // Alice.
        standIn.change(state -> reservationIn(state, 5003).addProperty("pickup_place_id", 1002)); // Chloe boards at the town hall too
        start();
        main.findViewById(R.id.button_leave_place).performClick(); // arrived
        cell("Bob").performClick();
        ((SlideButton) main.findViewById(R.id.slidebutton)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        cell("Chloe").performClick();
        main.findViewById(R.id.button_missing).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        openPassengers();
        // Both actions show their undo marker; Alice, left untouched, has none.
        assertEquals("Town Hall | Alice Durand To pick up | Bob Lefevre On board ↶ | Chloe Bernard Absent ↶", block(0));
        passengersController.pause().stop().start().resume(); // the phone's screen went off and on

        row(0, "Bob").findViewById(R.id.btn_undo).performClick();
        // The undo is applied on the phone; await covers the list refresh.
        await(() -> block(0).equals("Town Hall | Alice Durand To pick up | Bob Lefevre To pick up | Chloe Bernard Absent ↶"));
        row(0, "Chloe").findViewById(R.id.btn_undo).performClick();
        await(() -> block(0).equals("Town Hall | Alice Durand To pick up | Bob Lefevre To pick up | Chloe Bernard To pick up"));

        controller.pause().resume(); // back on the card, after a sync
        await(() -> cell("Bob") != null && cell("Chloe") != null);
        // INITIAL on the server shows the pickup was never sent, so undoing it needed no request.
        assertEquals("INITIAL", reservation(5002).get("passenger_status").getAsString());
    }

    @Test
    public void noEarlyDropOffWhenTheFeatureIsOff() throws Exception {
        standIn.change(state -> state.getAsJsonObject("parameters").getAsJsonObject("regional").getAsJsonObject("app_features")
                .getAsJsonObject("early_dropoff").addProperty("is_enable", false));
        start();
        openPassengers();
        // Compared with the same block in the other tests, the drop-off row has no ⋮ menu.
        assertEquals("Railway Station | Alice Durand To drop off | Chloe Bernard To pick up", block(1));
    }

    @Test
    public void aStopWithNoReservationLeftKeepsItsBlockAndTheCancelledTabListsThem() throws Exception {
        standIn.change(state -> {
            reservationIn(state, 5001).addProperty("status", "CANCELED_BY_USER");
            reservationIn(state, 5002).addProperty("status", "CANCELED_BY_ADMIN");
        });
        start();
        openPassengers();
        // With both Town Hall reservations cancelled, the stop's block still appears, but with its
        // header alone.
        assertEquals("Town Hall", block(0));
        assertEquals("Alice Durand 2 Town Hall Cancelled by the customer | Bob Lefevre 1 Town Hall Cancelled by the operator"
                + " | Emma Petit 1 Railway Station Cancelled by the customer", cancelled());
    }

    /** The toolbar's passengers item, then the screen it starts. */
    private void openPassengers() {
        shadowOf(main).clickMenuItem(R.id.action_passengers);
        Intent intent;
        do {
            // Other activities may have been started before the menu click, so intents are drained
            // until the one for ReservationsActivity.
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(ReservationsActivity.class.getName()));
        // setup() takes the activity to resumed, and the idle lets its lists fill.
        passengersController = Robolectric.buildActivity(ReservationsActivity.class, intent).setup();
        passengers = passengersController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A block of the next-stops tab: the stop, then each row's name, status, and its undo (↶) and menu (⋮) if shown. */
    private String block(int position) {
        RecyclerView list = passengers.findViewById(R.id.block_place_reservations);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A block that is not laid out has no view holder; returning a marker string keeps the
        // assertion message readable.
        if (holder == null) return "(not laid out)";
        ViewGroup block = (ViewGroup) holder.itemView;
        // Child 0 of a block is its stop header, and every later child is one reservation row; for
        // example "Town Hall | Alice Durand To pick up".
        StringBuilder text = new StringBuilder(text(block.getChildAt(0), R.id.tv_node_name));
        for (int i = 1; i < block.getChildCount(); i++) {
            text.append(" | ").append(text(block.getChildAt(i), R.id.tv_reservation_name))
                    .append(' ').append(text(block.getChildAt(i), R.id.tv_status_label))
                    .append(block.getChildAt(i).findViewById(R.id.btn_undo).getVisibility() == View.VISIBLE ? " ↶" : "")
                    .append(block.getChildAt(i).findViewById(R.id.kebab_menu).getVisibility() == View.VISIBLE ? " ⋮" : "");
        }
        return text.toString();
    }

    /** The rows of the cancelled tab: name, seats, pick-up stop and status. */
    private String cancelled() {
        RecyclerView list = passengers.findViewById(R.id.block_canceled_reservations);
        List<String> rows = new ArrayList<>();
        // Only rows that are laid out are read; an empty tab gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_reservation_name) + " " + text(row, R.id.tv_canceled_passenger_number) + " "
                    + text(row, R.id.tv_canceled_pickup_node_name) + " " + text(row, R.id.tv_status_label));
        }
        return String.join(" | ", rows);
    }

    /** The row of a block of the next-stops tab whose name starts so. */
    private View row(int position, String name) {
        RecyclerView list = passengers.findViewById(R.id.block_place_reservations);
        // The name view sits two levels under its row, so two getParent() calls reach the row that
        // holds btn_undo and kebab_menu.
        return (View) find(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_reservation_name, name).getParent().getParent();
    }

    /** A row's menu, its early drop-off item, then the confirmation. */
    private void askDropOffNow(int position, String name) {
        row(position, name).findViewById(R.id.kebab_menu).performClick();
        clickPopupItem(app.getString(R.string.menu_option_early_dropoff));
        // Waits only for the confirmation and leaves the button to the caller, so a test can
        // change the server state in between.
        awaitDialog();
    }

    /** Clicks the item of the popup menu shown last. */
    private static void clickPopupItem(String title) {
        // The popup is its own window; WindowManagerGlobal's private mViews list holds the window
        // roots, and the last one is taken as the popup just opened.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = (ListView) find(windows.get(windows.size() - 1), ListView.class);
        // Every item whose title matches is clicked; the idle afterwards runs the click handlers.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) items.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, Class<?> type) {
        // Depth-first, with a parent checked before its children, so the first match in layout
        // order wins; null when nothing matches.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

}
