/*
 * Tests the driver's services screen: the past, next and cancelled tabs, paging, refresh, errors
 * and the places screen opened from a row. Each test signs in, opens SERVICES from the drawer of
 * MainActivity and picks a tab fragment by the ViewPager's fragment tag. The back office data is
 * changed between requests through the rule's change callback. Several tests hold the rule
 * server's monitor to keep an answer back while the UI does something else, then check what the
 * list ends up showing.
 */
package com.telvetec.ralbetia.driver.screen.services;

import static com.telvetec.ralbetia.driver.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.driver.fragment.NavigationDrawerFragment;
import com.telvetec.ralbetia.driver.screen.places.PlacesActivity;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverService;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver's past, next and cancelled services, from the drawer's SERVICES item, and the places
 * of one of them, from its row's button.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverServicesTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by openServices. openPlaces and tab use it, so every test calls openServices before
     * either.
     */
    private MainActivity main;
    /**
     * The tab container fragment found by openServices; tab() reaches the pager and child
     * fragments through it.
     */
    private DriverServicesTabFragment tabs;

    @Test
    public void servicesItemListsThePastServices() {
        DriverServicesFragment past = openServices(DriverServicesTabFragment.Mode.PAST);

        await(() -> ids(past).size() == 2);
        // Past services are listed newest first: 99, then 98.
        assertEquals(List.of(99, 98), ids(past));
        View row = past.mListView.getChildAt(0);
        assertEquals("Departure: 1 Depot Road, Demo City", text(row, R.id.listItemDriverService_textView_address));
        assertEquals("Duration: 3 h", text(row, R.id.listItemDriverService_textView_service_duration));
        // A duration with minutes shows them after the hours: 2 h 30 min.
        assertEquals("Duration: 2 h 30 min", text(past.mListView.getChildAt(1), R.id.listItemDriverService_textView_service_duration));
        assertTrue(text(row, R.id.listItemDriverService_textView_start).startsWith("Start: "));

        // the back office records service 98 over 600 h 30 min
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        // Sets shift 4's start to its end minus 600 h 30 min, parsed and written back in the same
        // offset pattern.
        standIn.change(state -> {
            JsonObject shift = state.getAsJsonArray("shifts").get(4).getAsJsonObject();
            OffsetDateTime end = OffsetDateTime.parse(shift.get("end_datetime").getAsString(), format);
            shift.addProperty("start_datetime", format.format(end.minusHours(600).minusMinutes(30)));
        });
        // Fetches again, as a refresh would.
        past.fetchData();
        int duration = R.id.listItemDriverService_textView_service_duration;
        // Waits for the new text rather than for the rows, since the old rows are still shown
        // until the reply arrives.
        await(() -> past.mListView.getChildCount() > 1 && text(past.mListView.getChildAt(1), duration).startsWith("Duration: 600 h"));
        // Hours are not folded into days: 600 h 30 min stays in hours.
        assertEquals("Duration: 600 h 30 min", text(past.mListView.getChildAt(1), duration));
    }

    @Test
    public void nextPagesAreLoadedFromTheRowsShownUntilTheServerCount() {
        // A page size of 1 makes every page hold a single service, so paging is needed to see all
        // of them.
        standIn.change(state -> state.addProperty("page_size", 1));
        DriverServicesFragment next = openServices(DriverServicesTabFragment.Mode.NEXT);

        await(() -> !ids(next).isEmpty());
        // Each pass scrolls to the last row, footer included, which asks for the next page. The
        // loop ends once the footer is gone, because the count the server gave is reached.
        await(() -> {
            next.mListView.setSelection(next.mListView.getCount() - 1); // the driver scrolls to the end
            return next.mListView.getFooterViewsCount() == 0;
        });
        // Three next services, in order, with no duplicate from repeated scrolling.
        assertEquals(List.of(101, 102, 103), ids(next));
    }

    @Test
    public void aPageStillComingWhenTheListIsPulledDownIsDropped() throws Exception {
        standIn.change(state -> state.addProperty("page_size", 1));
        DriverServicesFragment next = openServices(DriverServicesTabFragment.Mode.NEXT);
        await(() -> ids(next).size() == 2); // as many as the screen shows
        // No request may still be running before the server is held back.
        StandIn.awaitQuiet();

        // Holding the server's monitor keeps its answers back until the block ends, so both
        // requests below are in flight together.
        synchronized (standIn.server) { // the server is slow to answer
            next.mListView.setSelection(next.mListView.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle(); // the third page is asked for
            next.fetchData(); // and the list pulled down before it comes
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the server answers, the refresh gives back the two rows the screen shows.
        await(() -> ids(next).size() >= 2);
        // The older page request for 103 is dropped: it is neither appended nor duplicated after
        // the refresh.
        assertEquals(List.of(101, 102), ids(next));
    }

    @Test
    public void aTabLeftAndShownAgainBeforeItsFirstPageListsIt() {
        openServices(DriverServicesTabFragment.Mode.PAST);
        ViewPager pager = tabs.getView().findViewById(R.id.driver_services_viewpager);
        DriverServicesFragment cancelled;
        synchronized (standIn.server) { // the server is slow to answer
            // Switching without smooth scroll creates the cancelled tab at once, while the server
            // is held back.
            pager.setCurrentItem(DriverServicesTabFragment.Mode.CANCELLED.ordinal(), false);
            cancelled = tab(DriverServicesTabFragment.Mode.CANCELLED);
            await(cancelled::hasData); // its first page is asked for
            // Leaves the tab and comes back to it before its first page has arrived.
            pager.setCurrentItem(DriverServicesTabFragment.Mode.PAST.ordinal(), false);
            pager.setCurrentItem(DriverServicesTabFragment.Mode.CANCELLED.ordinal(), false);
        }
        await(() -> !ids(cancelled).isEmpty());
        // The page that arrives later is still listed: the one cancelled service, 97.
        assertEquals(List.of(97), ids(cancelled));
    }

    @Test
    public void refreshShowsTheEmptyMessageOnceNoServiceIsLeft() {
        DriverServicesFragment next = openServices(DriverServicesTabFragment.Mode.NEXT);
        await(() -> ids(next).size() == 3);
        // With every shift cancelled there is nothing left in the next tab.
        standIn.change(state -> state.getAsJsonArray("shifts").forEach(s -> s.getAsJsonObject().addProperty("status", "CANCEL")));

        next.fetchData(); // as pulling the list down does

        await(() -> next.mTextViewEmpty.getVisibility() == View.VISIBLE);
        assertEquals("You have no upcoming services", next.mTextViewEmpty.getText().toString());
        // The old rows are cleared, not kept under the empty message.
        assertEquals(List.of(), ids(next));
    }

    @Test
    public void failedRequestShowsItsErrorAndARejectedSessionIsLoggedOut() {
        DriverServicesFragment past = openServices(DriverServicesTabFragment.Mode.PAST);
        await(() -> ids(past).size() == 2);
        standIn.server.stop();

        // With the server stopped the request fails.
        past.fetchData();

        await(() -> past.mTextViewEmpty.getVisibility() == View.VISIBLE);
        assertTrue(past.mTextViewEmpty.getText().toString().startsWith("An error occurred"));
        assertEquals(List.of(), ids(past));
        // The swipe spinner is stopped even though the request failed.
        assertFalse(past.mSwipeRefreshLayout.isRefreshing());

        standIn.resume();
        // An empty token set makes the server reject the session, which logs the driver out.
        standIn.change(state -> state.add("tokens", new JsonObject()));
        past.fetchData();
        await(() -> Driver.getCurrentUser() == null);
    }

    @Test
    public void rowButtonListsThePlacesOfItsService() {
        DriverServicesFragment past = openServices(DriverServicesTabFragment.Mode.PAST);
        await(() -> ids(past).size() == 2);

        PlacesActivity places = openPlaces(past);

        RecyclerView list = places.findViewById(R.id.recyclerView);
        // Service 99 has three stops: a parking place, a pickup and a drop-off.
        await(() -> list.getChildCount() == 3);
        assertEquals("Service stops", places.getSupportActionBar().getTitle());
        View parking = list.getChildAt(0), pickup = list.getChildAt(1), dropoff = list.getChildAt(2);
        assertEquals("Central Depot", text(parking, R.id.tv_node_name));
        // Only the parking stop shows the parking note and hides the passenger counts.
        assertEquals(View.VISIBLE, parking.findViewById(R.id.tv_info_parking).getVisibility());
        assertEquals(View.GONE, parking.findViewById(R.id.block_inOutPassengersNumberView).getVisibility());
        assertEquals(View.GONE, pickup.findViewById(R.id.tv_info_parking).getVisibility());
        // A pickup shows only its boarding count and a drop-off only its leaving count.
        assertEquals("2", text(pickup, R.id.text_view_pickup_info));
        assertEquals(View.GONE, pickup.findViewById(R.id.text_view_dropoff_info).getVisibility());
        assertEquals("2", text(dropoff, R.id.text_view_dropoff_info));
        assertEquals(View.GONE, dropoff.findViewById(R.id.text_view_pickup_info).getVisibility());
    }

    @Test
    public void failedPlacesRequestShowsTheServerMessage() {
        DriverServicesFragment past = openServices(DriverServicesTabFragment.Mode.PAST);
        await(() -> ids(past).size() == 2);
        // the back office gives service 99 to another driver
        standIn.change(state -> state.getAsJsonArray("shifts").get(3).getAsJsonObject().addProperty("driver_id", 2));

        openPlaces(past);

        StandIn.awaitDialog();
        // The places request fails, and the server's message is shown as it stands in a dialog.
        assertEquals("Unknown service 99", StandIn.dialogMessage());
    }

    /** Presses the button of the tab's first row; returns the screen it opens. */
    private PlacesActivity openPlaces(DriverServicesFragment tab) {
        // The first row is the newest past service, 99.
        tab.mListView.getChildAt(0).findViewById(R.id.listItemDriverService_button_editAdmin).performClick();
        // The places screen is built from the intent that MainActivity started.
        return Robolectric.buildActivity(PlacesActivity.class, StandIn.awaitIntent(main)).setup().get();
    }

    /** Signs in, opens SERVICES in the drawer and shows the tab of the given mode. */
    private DriverServicesFragment openServices(DriverServicesTabFragment.Mode mode) {
        SplashActivity splash = StandIn.signIn(StandIn.DRIVER, StandIn.PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class, StandIn.awaitIntent(splash)).setup().get();
        ListView drawer = main.findViewById(R.id.fragment_navigationDrawer_listView);
        int item = NavigationDrawerFragment.NavigationItem.SERVICES.ordinal();
        // Item position and id are both the enum's ordinal, as the drawer lists its items in that
        // order.
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        // The drawer swaps the container's fragment, so the test waits until the tab fragment is
        // in place.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DriverServicesTabFragment);
        tabs = (DriverServicesTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        return tab(mode);
    }

    private DriverServicesFragment tab(DriverServicesTabFragment.Mode mode) {
        ((ViewPager) tabs.getView().findViewById(R.id.driver_services_viewpager)).setCurrentItem(mode.ordinal());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // tab's fragment is found by its position.
        String tag = "android:switcher:" + R.id.driver_services_viewpager + ":" + mode.ordinal();
        await(() -> tabs.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DriverServicesFragment) tabs.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The ids of the services listed, the loading footer left out. */
    static List<Integer> ids(DriverServicesFragment tab) {
        List<Integer> ids = new ArrayList<>();
        ListView list = tab.mListView;
        // getCount includes the loading footer, so the footers are left out. The result is empty
        // while the list has no adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((JSONDriverService) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
