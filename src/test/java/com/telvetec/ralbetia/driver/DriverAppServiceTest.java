/*
 * Robolectric tests of DriverAppService while a service runs. The StandIn rule resets static state
 * and starts the server before @Before, which signs in, presses the start button and creates the
 * service from the intent the app started. Each test then pushes fixes straight into the
 * AppLocationManager singleton and checks what the server recorded or which service the app
 * stopped.
 */
package com.telvetec.ralbetia.driver;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location service while a service runs, and its foreground notification. */
@RunWith(RobolectricTestRunner.class)
public class DriverAppServiceTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private DriverAppService service;

    /** The driver starts their service on the start screen; the app then starts DriverAppService. */
    @Before
    public void startTheService() {
        // Granted before MainActivity is built, so the app finds location allowed and enabled when
        // the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        StandIn.signIn(DRIVER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.button_start_service);
        // The button may become visible only later, so await runs the main looper until it does.
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric records the started service without running it; building it from that intent
        // and calling create runs its onCreate, after which it has a foreground notification.
        service = Robolectric.buildService(DriverAppService.class, shadowOf(app).getNextStartedService()).create().get();
    }

    @Test
    public void serviceRunsInTheForegroundAndSendsTheBusLocation() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_content), shadowOf(notification).getContentText());

        // Calls the listener directly, as the location provider would deliver a fix.
        AppLocationManager.getInstance().onLocationChanged(location(43.70, 7.26));

        await(() -> standIn.server.recordedLocations().size() == 1);
        // The JSON body the server recorded carries the bus id and the fix; doubles are compared
        // within 1e-9.
        assertEquals(11, standIn.server.recordedLocations().get(0).getAsJsonObject().get("bus_id").getAsInt());
        assertEquals(43.70, standIn.server.recordedLocations().get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        // the server asked for one fix every 15 s: a second fix at once is not sent
        AppLocationManager.getInstance().onLocationChanged(location(43.71, 7.26));
        // Runs anything posted to the main looper, so a send, if one were scheduled, would already
        // be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, standIn.server.recordedLocations().size());
    }

    @Test
    public void locationsFollowTheIntervalTheServerGives() {
        // Lowered to 1 s before any fix, so the interval the app gets is 1 s.
        standIn.change(state -> state.addProperty("location_frequency_seconds", 1));

        AppLocationManager.getInstance().onLocationChanged(location(43.70, 7.26));
        await(() -> standIn.server.recordedLocations().size() == 1);

        // (with the first 15 s, the next fixes would all be dropped)
        await(() -> {
            // Sends a fix on each poll, every few milliseconds, until one lands at least a second
            // after the first.
            AppLocationManager.getInstance().onLocationChanged(location(43.71, 7.26));
            return standIn.server.recordedLocations().size() >= 2;
        });
    }

    @Test
    public void endedServiceStopsTheTracking() {
        standIn.server.endShift(101);

        AppLocationManager.getInstance().onLocationChanged(location(43.70, 7.26));

        // A one-element array lets the lambda hand out the intent it polled.
        Intent[] stopped = new Intent[1];
        await(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        // Tracking ends: the app stopped DriverAppService and cleared its stored state, with -1
        // read back as the bus id.
        assertEquals(DriverAppService.class.getName(), stopped[0].getComponent().getClassName());
        assertFalse(SharedPrefUtils.isDriverInService());
        assertEquals(-1, SharedPrefUtils.getBusIdInService());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Timed now, like a fix just received.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
