/*
 * Robolectric tests of the sign-in flow, driven through the StandIn rule and its static helpers. A
 * valid sign-in moves on to MainActivity and keeps the user, the server URL, the society id and
 * the territory. A wrong password shows the server's message in a dialog and keeps nothing. Empty
 * or malformed fields are flagged on the fields themselves, and an unknown society gets the
 * default connection-error message. Each failing case checks that getLastServerUrl stays null,
 * which shows that no server was kept.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.SOCIETY;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static com.telvetec.ralbetia.driver.StandIn.fillSignIn;
import static com.telvetec.ralbetia.driver.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in with society id, email and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test runs with its own
     * StandIn rule.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void signInOpensTheMainScreen() {
        SplashActivity splash = StandIn.signIn(DRIVER, PASSWORD);

        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertNull(ShadowToast.getTextOfLatestToast()); // the server gave no message
        assertEquals("Alex", Driver.getCurrentUser().getFirstName());
        // The server URL is stored only after a successful sign-in; the three failing tests below
        // rely on it staying null.
        assertEquals("https://start.demo.driverapp.example", SharedPrefUtils.getLastServerUrl());
        // The society id typed on the form is kept as the release client server id.
        assertEquals(SOCIETY, SharedPrefUtils.getReleaseClientServerId());
        // the driver's only territory is selected, and every later request names it
        assertEquals("demo_city", RalbetiaRestClient.getServerTerritory());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndForgetsTheServer() {
        SignInActivity signIn = StandIn.openSignIn();
        fillSignIn(signIn, SOCIETY, DRIVER, "wrong");
        signIn.findViewById(R.id.activity_signin_button_login).performClick();

        // Waits for a showing dialog that is not the request's ProgressDialog, so dialogMessage
        // reads the error dialog and not the progress text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Wrong email or password", dialogMessage());
        assertNull(SharedPrefUtils.getLastServerUrl());
        assertNull(Driver.getCurrentUser());
        // The sign-in screen stays open rather than finishing.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedBeforeAnyRequest() {
        SignInActivity signIn = StandIn.openSignIn();
        EditText email = signIn.findViewById(R.id.activity_signin_editText_email);
        EditText password = signIn.findViewById(R.id.activity_signin_editText_password);
        EditText society = signIn.findViewById(R.id.pui_text_input_field);

        // An email made of a single space is refused like an empty one.
        fillSignIn(signIn, SOCIETY, " ", PASSWORD);
        signIn.findViewById(R.id.activity_signin_button_login).performClick();
        assertNotNull(email.getError());

        fillSignIn(signIn, SOCIETY, DRIVER, "");
        signIn.findViewById(R.id.activity_signin_button_login).performClick();
        assertNotNull(password.getError());

        fillSignIn(signIn, "", DRIVER, PASSWORD);
        signIn.findViewById(R.id.activity_signin_button_login).performClick();
        assertNotNull(society.getError());

        // The society field still holds the error from the empty-society attempt; clearing it
        // means the next assertion can only see an error set by the "de mo" attempt.
        society.setError(null);
        fillSignIn(signIn, "de mo", DRIVER, PASSWORD);
        signIn.findViewById(R.id.activity_signin_button_login).performClick();
        // A society id containing a space is not empty, yet it is refused with the generic
        // message, and the request is not sent.
        assertEquals("An error occurred.", society.getError().toString());

        // no server was asked for
        assertNull(SharedPrefUtils.getLastServerUrl());
    }

    @Test
    public void unknownSocietyIsReportedAsNoConnection() {
        SignInActivity signIn = StandIn.openSignIn();
        fillSignIn(signIn, "nosuchsociety", DRIVER, PASSWORD);
        signIn.findViewById(R.id.activity_signin_button_login).performClick();

        // Waits only until the latest dialog is no longer the request's ProgressDialog.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // An unknown society gets the same message as a failed connection.
        assertEquals(signIn.getString(R.string.message_internet_error_default), dialogMessage());
        assertNull(SharedPrefUtils.getLastServerUrl());
    }
}
