/*
 * Tests the server settings screen under Robolectric: adding a server with a URL check, testing it
 * against the rule's server, validating it so the app restarts on it, and deleting it. Each test
 * first signs a driver in and sets the active server. Helpers then drive the add FAB, the row
 * buttons and the dialogs. Rows are found by reading the titles of the list's laid-out children,
 * so a server is only found while its row is on screen.
 */
package com.telvetec.ralbetia.driver.screen.serversettings;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.awaitIntent;
import static com.telvetec.ralbetia.driver.StandIn.awaitStarted;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientManager;
import com.telvetec.ralbetia.sdk.serversettings.ServerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The server settings: list, add, test, validate and delete a server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private static final String NAME = "Demo test";
    private static final String URL = "https://test.demo.driverapp.example";

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void addedServerIsListedAfterTheActiveOne() {
        // The screen opens with the active server that openScreen sets, shown first as "Network
        // 1".
        ServerSettingsActivity screen = openScreen().get();

        add(screen, NAME, URL);

        // A URL that passes the check closes the add dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the first three titles are compared: the new server goes right under the active
        // one, ahead of the other defaults.
        assertEquals(Arrays.asList("Network 1", NAME, "Network 2"), titles(screen).subList(0, 3));
        assertEquals(View.VISIBLE, row(screen, "Network 1").findViewById(R.id.textView_active_label).getVisibility());
        assertEquals(URL, ((TextView) row(screen, NAME).findViewById(R.id.TextView_ss_url)).getText().toString());
    }

    @Test
    public void urlWithoutHttpIsRefused() {
        ServerSettingsActivity screen = openScreen().get();

        // Without an http scheme the URL is rejected and nothing is added.
        add(screen, NAME, "test.demo.driverapp.example");

        // A rejected URL leaves the dialog open, with the error set on the URL field.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_url)).getError() != null);
        assertNull(row(screen, NAME));
    }

    @Test
    public void testingAServerThatAnswersEnablesItsValidation() {
        ServerSettingsActivity screen = openScreen().get();
        add(screen, NAME, URL);

        expand(screen, NAME).findViewById(R.id.btn_ss_test).performClick();

        // The validate button is only enabled once a test request has answered, so the test waits
        // for it.
        await(() -> row(screen, NAME).findViewById(R.id.btn_ss_validation).isEnabled());
        assertEquals("Test réussi !", snackbar(screen));
    }

    @Test
    public void serverThatDoesNotAnswerShowsTheFailure() {
        ServerSettingsActivity screen = openScreen().get();
        add(screen, NAME, URL);
        // Stopping the rule's server makes the test request fail while the added row keeps its
        // URL.
        standIn.server.stop();

        expand(screen, NAME).findViewById(R.id.btn_ss_test).performClick();

        await(() -> snackbar(screen) != null);
        assertTrue(snackbar(screen).startsWith("An error occurred"));
        // A failed test leaves validation disabled.
        assertFalse(row(screen, NAME).findViewById(R.id.btn_ss_validation).isEnabled());
    }

    @Test
    public void validatedServerIsTheOneTheAppStartsAgainOn() {
        ServerSettingsActivity screen = openScreen().get();
        add(screen, NAME, URL);

        validate(screen, NAME);

        // Validating restarts the app through SplashActivity rather than applying the server in
        // place.
        Intent intent = awaitIntent(screen);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The restarted splash goes on to MainActivity. From then on the REST client and
        // ServerManager both report the validated server.
        assertEquals(MainActivity.class.getName(), awaitStarted(splash));
        assertEquals(URL, RalbetiaRestClientManager.getServerUrl());
        assertEquals(NAME, ServerManager.INSTANCE.getActiveServerName());
    }

    @Test
    public void deletedServerLeavesTheList() {
        ActivityController<ServerSettingsActivity> controller = openScreen();
        ServerSettingsActivity screen = controller.get();
        add(screen, NAME, URL);
        // The delete must still reach the list once the screen is in the foreground again.
        controller.pause().resume(); // the driver looked at another app

        delete(screen, NAME);

        assertNull(row(screen, NAME));
        // Deleting a server that is not the active one starts no activity, so there is no restart.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void defaultServersScrolledIntoViewOfferTheirType() {
        ServerSettingsActivity screen = openScreen().get();
        add(screen, NAME, URL);
        RecyclerView list = screen.findViewById(R.id.recycler_ss_servers);
        // Run once to idle the looper, so the list is laid out before it is scrolled.
        titles(screen);

        // Thirty steps of 40 px scroll the list by 1200 px in all, so the added server's row is
        // rebound to other servers along the way.
        for (int step = 0; step < 30; step++) { // the row of the added server is reused for others
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean custom = NAME.equals(((TextView) row.findViewById(R.id.textView_ss_title)).getText().toString());
                // Only the added server's row hides the type spinner. A recycled row showing a
                // default server must make it visible again.
                assertEquals(custom ? View.GONE : View.VISIBLE, row.findViewById(R.id.spinner_ss_type).getVisibility());
            }
        }
        // The added server has left the screen, which shows that the rows really were scrolled and
        // reused.
        assertFalse(titles(screen).contains(NAME));
    }

    @Test
    public void deletingTheActiveServerFallsBackToTheDefaultOne() {
        // The first screen validates the added server, so it becomes active before it is deleted.
        ActivityController<ServerSettingsActivity> validated = openScreen();
        add(validated.get(), NAME, URL);
        validate(validated.get(), NAME);
        awaitIntent(validated.get());
        validated.pause(); // it finished
        // A fresh screen built without the intent, where the active server is the validated one.
        ServerSettingsActivity screen = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();

        delete(screen, NAME);

        // Deleting the active server makes ServerManager fall back to the default server's name.
        assertEquals("Network 1 START", ServerManager.INSTANCE.getActiveServerName());
        // The fallback restarts the app through SplashActivity.
        assertEquals(SplashActivity.class.getName(), awaitStarted(screen));
    }

    /**
     * The screen as the debug label opens it: a signed-in driver, with the active server that the
     * debug sign-in sets (SignInActivity.storeCustomServer).
     */
    private static ActivityController<ServerSettingsActivity> openScreen() {
        // Waits until the sign-in's splash has started its next activity, so the session exists
        // before the screen opens.
        awaitStarted(StandIn.signIn(DRIVER, PASSWORD));
        // Sets the same active server as the debug sign-in, so the list starts with that one.
        ServerManager.INSTANCE.initActiveServer("fleet.driverapp.example", "start");
        Intent intent = ServerSettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ServerSettingsActivity.class, intent).setup();
    }

    private static void add(ServerSettingsActivity screen, String name, String url) {
        // The FAB opens the add dialog, which the next lines fill in through ShadowDialog's latest
        // dialog.
        screen.findViewById(R.id.fab_ss_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_title)).setText(name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_url)).setText(url);
        // The positive button submits. The dialog stays open if the URL is refused.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void validate(ServerSettingsActivity screen, String name) {
        // A server has to be tested successfully before its validate button can be pressed.
        expand(screen, name).findViewById(R.id.btn_ss_test).performClick();
        await(() -> row(screen, name).findViewById(R.id.btn_ss_validation).isEnabled());
        row(screen, name).findViewById(R.id.btn_ss_validation).performClick();
    }

    private static void delete(ServerSettingsActivity screen, String name) {
        // The delete icon asks for confirmation in a dialog, which is awaited before its positive
        // button is pressed.
        row(screen, name).findViewById(R.id.ic_delete).performClick();
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the row of that server (its type, test and validate) and lays it out. */
    private static View expand(ServerSettingsActivity screen, String name) {
        // Tapping the header expands the row to show its type, test and validate controls.
        row(screen, name).findViewById(R.id.block_ss_header).performClick();
        // Runs the main looper 100 ms ahead so the expansion is laid out before its buttons are
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The row is looked up again after the looper ran, so the view returned is the one the
        // list now shows under that name.
        return row(screen, name);
    }

    /** The names of the servers the list shows, from the top. */
    private static List<String> titles(ServerSettingsActivity screen) {
        // Idles the main looper first, so pending adapter changes and layout are reflected in the
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recycler_ss_servers);
        // Only the children currently laid out are read, so servers scrolled off screen are not in
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_ss_title)).getText().toString());
        }
        return titles;
    }

    /** The row of the list that shows the server of that name, or null. */
    private static View row(ServerSettingsActivity screen, String name) {
        // Titles are collected in child order, so the title's index is also the child's index. The
        // index is -1, giving null, when the server has no row on screen.
        int i = titles(screen).indexOf(name);
        return i < 0 ? null : ((RecyclerView) screen.findViewById(R.id.recycler_ss_servers)).getChildAt(i);
    }

    /** The text of the snackbar shown, or null. */
    private static String snackbar(ServerSettingsActivity screen) {
        // Looks the text up by the Material library's snackbar id. It is null when no snackbar is
        // in the screen's view tree.
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
