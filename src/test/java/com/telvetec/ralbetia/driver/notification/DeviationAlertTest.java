/*
 * Robolectric tests of the route-deviation alert. Before each test the driver signs in, the
 * service is started on the server, and the server is asked to deviate at place 1002. A test then
 * hands a built push to the handler that the app registered with OneSignal, which it reads by
 * reflection. It checks the notification that the handler posts: its title, its channel and its
 * tap intent. It also checks the Go action, which opens navigation, cancels the alert and leads
 * the server to change the place's status, and it checks that the alert goes away when
 * DriverAppService is destroyed. Pushes of another category post nothing.
 */
package com.telvetec.ralbetia.driver.notification;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A deviation push rings until the driver goes, through OneSignal's opened handler. */
@RunWith(RobolectricTestRunner.class)
public class DeviationAlertTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** A driver in service (sign-in registers the push handler); the server moves place 1002. */
    @Before
    public void inService() {
        StandIn.signIn(DRIVER, PASSWORD);
        // A one-element array, since the anonymous callback cannot assign a local variable but can
        // set an element.
        boolean[] started = new boolean[1];
        RalbetiaRestClientRequest.startDriverService(new com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                started[0] = true;
            }
        });
        // Waits for the server to confirm the service before the deviation is requested.
        await(() -> started[0]);
        standIn.server.requestDeviation(1002);
    }

    @Test
    public void deviationPushRingsUntilTheDriverGoes() throws Exception {
        // Calls the handler directly, as OneSignal would when the push is opened.
        openedHandler().notificationOpened(push("deviation"));

        await(() -> alert() != null);
        Notification alert = alert();
        assertEquals("New route", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel_01", alert.getChannelId());
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("action-route_deviation", tap.getAction());

        assertEquals("Go", alert.actions[0].title);
        // Fires the action's pending intent; idling the main looper then runs the work it queued.
        alert.actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent navigation = shadowOf(app).getNextStartedActivity();
        // The coordinates 43.7 and 7.26 from the push data become the destination, and mode=d asks
        // for driving directions.
        assertEquals("google.navigation:q=43.7,7.26&mode=d", navigation.getDataString());
        assertNull(alert());
        // Place 1002, named as next_place_id in the push, is polled on the server until its status
        // reads NOT_VISITED.
        await(() -> standIn.server.withState(state -> "NOT_VISITED".equals(placeStatus(state, 1002))));
    }

    @Test
    public void otherPushesAreIgnored() throws Exception {
        openedHandler().notificationOpened(push("news"));

        // When nothing should be posted there is no event to await, so a fixed 100 ms pause is
        // given instead.
        Thread.sleep(100);
        assertNull(alert());
    }

    @Test
    public void alertStopsWithTheService() throws Exception {
        openedHandler().notificationOpened(push("deviation"));
        await(() -> alert() != null);

        // Creating and destroying the service must take the alert down.
        Robolectric.buildService(DriverAppService.class).create().destroy();

        assertNull(alert());
    }

    /** The handler that the app registered with OneSignal, which calls it when a push is opened. */
    private static OneSignal.OSNotificationOpenedHandler openedHandler() throws Exception {
        // The field is private and static, hence setAccessible and get(null).
        java.lang.reflect.Field handler = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        handler.setAccessible(true);
        return (OneSignal.OSNotificationOpenedHandler) handler.get(null);
    }

    private Notification alert() {
        // Looks the alert up under the integer R.string.deviation_notification_id, the id the test
        // expects it to be posted under.
        return shadowOf(notifications).getNotification(R.string.deviation_notification_id);
    }

    private static OSNotificationOpenedResult push(String category) throws Exception {
        JSONObject data = new JSONObject().put("category", category).put("latitude", 43.7).put("longitude", 7.26)
                .put("next_place_id", 1002);
        OSNotification notification = new OSNotification.OSNotificationBuilder()
                .setTitle("New route").setBody("Road closed, go to the new stop").setAdditionalData(data)
                .setActionButtons(Collections.singletonList(new OSNotification.ActionButton("go", "Go", null)))
                .build();
        // An Opened action, as when the notification body is tapped rather than a button.
        return new OSNotificationOpenedResult(notification, new OSNotificationAction(OSNotificationAction.ActionType.Opened, null));
    }

    private static String placeStatus(com.google.gson.JsonObject state, int placeId) {
        for (com.google.gson.JsonElement shift : state.getAsJsonArray("shifts")) {
            for (com.google.gson.JsonElement place : shift.getAsJsonObject().getAsJsonArray("places")) {
                if (place.getAsJsonObject().get("id").getAsInt() == placeId) {
                    return place.getAsJsonObject().get("status").getAsString();
                }
            }
        }
        // Returns null when no place has that id, so a poll on the status simply keeps waiting.
        return null;
    }
}
