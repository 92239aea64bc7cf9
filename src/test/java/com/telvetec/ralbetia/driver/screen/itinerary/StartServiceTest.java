/*
 * Robolectric tests of starting a service from MainActivity's itinerary screen. Before each test
 * the location permissions are granted and location is switched on; some tests then deny the
 * permissions or switch location off. A click on the start button puts ItineraryStepByStepFragment
 * inside the itinerary fragment, starts DriverAppService and sets is_driver_ready on the server's
 * first shift. Location switched off or a refused permission stops the start, a driver without a
 * service sees the server's message, and a driver who is already ready skips the button.
 */
package com.telvetec.ralbetia.driver.screen.itinerary;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.NEW_DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.ItineraryStepByStepFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Start a service from the itinerary screen. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void locationOnAndPermitted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocationEnabled(true);
    }

    @Test
    public void startButtonStartsTheServiceAndTheStepByStepScreen() {
        StandIn.signIn(DRIVER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.button_start_service);
        await(() -> button.getVisibility() == View.VISIBLE);
        // The bus plate and depot address are shown before the service starts.
        assertEquals("AB-123-CD", text(main, R.id.textView_bus_plate_info));
        assertTrue(text(main, R.id.textView_address).contains("1 Depot Road, Demo City"));

        button.performClick();

        // The step-by-step screen appears as the child fragment of the itinerary rather than
        // replacing it; see the itinerary helper below.
        await(() -> itinerary(main) instanceof ItineraryStepByStepFragment);
        assertEquals(DriverAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The server's first shift is now marked ready.
        assertTrue(standIn.server.withState(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject()
                .get("is_driver_ready").getAsBoolean()));
    }

    @Test
    public void driverWithoutServiceSeesTheServersMessage() {
        // NEW_DRIVER has no service, so the screen shows the API message and hides the next-place
        // block.
        StandIn.signIn(NEW_DRIVER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> main.findViewById(R.id.textView_api_message).getVisibility() == View.VISIBLE);
        assertFalse(text(main, R.id.textView_api_message).isEmpty());
        // INVISIBLE rather than GONE, so the block keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.block_next_place).getVisibility());
    }

    @Test
    public void startWithLocationOffAsksToTurnItOnAndStartsNothing() {
        StandIn.signIn(DRIVER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.button_start_service);
        await(() -> button.getVisibility() == View.VISIBLE);
        // Location is switched off only after the screen has loaded, so it is the click that finds
        // it off.
        setLocationEnabled(false);

        button.performClick();

        // A dialog asks to turn location on, and the shift stays not ready on the server.
        awaitDialog();
        assertFalse(standIn.server.withState(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject()
                .get("is_driver_ready").getAsBoolean()));
    }

    @Test
    public void driverAlreadyReadyGoesStraightToTheStepByStepScreen() {
        StandIn.signIn(DRIVER, PASSWORD);
        // Marking the shift ready on the server is enough here; no click is made.
        standIn.change(state -> state.getAsJsonArray("shifts").get(0).getAsJsonObject().addProperty("is_driver_ready", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> itinerary(main) instanceof ItineraryStepByStepFragment);
    }

    @Test
    public void aRefusedLocationPermissionIsNotAskedAgain() {
        // Overrides the permissions granted in the Before method.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StandIn.signIn(DRIVER, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View button = main.findViewById(R.id.button_start_service);
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        await(() -> shadowOf(main).getLastRequestedPermission() != null);

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both requested permissions are answered as denied, in the order they were asked for.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // as when the permission dialog closes

        // assertSame shows the last request is still the same object, so resuming made no new
        // request.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // Without the permission, the step-by-step screen is not opened.
        assertFalse(itinerary(main) instanceof ItineraryStepByStepFragment);
    }

    private void setLocationEnabled(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(enabled);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The screen that the itinerary item shows inside the main screen. */
    private static Fragment itinerary(MainActivity main) {
        // The itinerary fragment fills MainActivity's container, and its own child fragment
        // manager uses the same id for the screen inside it.
        Fragment itinerary = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return itinerary.getChildFragmentManager().findFragmentById(R.id.container);
    }
}
