/*
 * Robolectric tests of relaunching with a saved session. Each test signs in, then changes the
 * server state or stops the server, and then calls StandIn.restart to start the splash again. The
 * outcomes checked are a fresh fetch of the driver, a log-out when the server no longer accepts
 * the session, and a retry dialog when the server is unreachable.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.awaitStarted;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.google.gson.JsonObject;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start the app again with a saved session. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void restartWithASavedSessionFetchesTheDriverAndOpensMain() throws Exception {
        StandIn.signIn(DRIVER, PASSWORD);
        // The driver is renamed after sign-in, so the name asserted below can only come from the
        // fetch made on restart.
        standIn.change(state -> state.getAsJsonArray("drivers").get(0).getAsJsonObject()
                .addProperty("first_name", "Alexandre"));

        SplashActivity splash = StandIn.restart();

        assertEquals(MainActivity.class.getName(), awaitStarted(splash));
        assertEquals("Alexandre", Driver.getCurrentUser().getFirstName());
    }

    @Test
    public void sessionThatTheServerRejectsIsLoggedOut() throws Exception {
        StandIn.signIn(DRIVER, PASSWORD);
        // Replaces the server's tokens with an empty object, so the session saved at sign-in no
        // longer matches any token.
        standIn.change(state -> state.add("tokens", new JsonObject()));

        SplashActivity splash = StandIn.restart();

        // The splash starts itself again, and the user is cleared.
        assertEquals(SplashActivity.class.getName(), awaitStarted(splash));
        assertNull(Driver.getCurrentUser());
    }

    @Test
    public void unreachableServerOffersToRetry() throws Exception {
        StandIn.signIn(DRIVER, PASSWORD);
        standIn.server.stop();

        SplashActivity splash = StandIn.restart();
        awaitDialog();
        // The server is resumed before the retry button is pressed, so the retried request reaches
        // it.
        standIn.resume();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(MainActivity.class.getName(), awaitStarted(splash));
    }
}
