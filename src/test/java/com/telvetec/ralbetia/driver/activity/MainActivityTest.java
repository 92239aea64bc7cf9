/*
 * Drives MainActivity as a signed-in driver reaches it, by way of openMain, which signs in, takes
 * the intent the splash screen starts and builds the activity from it. One test clicks drawer rows
 * 1 to 3 and checks after each that the fragment in R.id.container and the activity title change
 * together. It then clicks the drawer header and expects AccountActivity next. The other test
 * presses back twice: the negative dialog button leaves the activity running and the positive one
 * finishes it. NavigationAppTest reuses openMain.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.awaitIntent;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.about.AboutFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.ItineraryFragment;
import com.telvetec.ralbetia.driver.screen.services.DriverServicesTabFragment;
import com.telvetec.ralbetia.driver.screen.settings.NavigationAppSettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen: its drawer and the confirmation before quitting. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void drawerItemsReplaceTheScreenAndTheHeaderOpensTheAccount() {
        MainActivity main = openMain().get();
        // one territory: no territory to choose, the itinerary is shown at once
        assertNull(nextStarted(main));
        assertShows(main, ItineraryFragment.class, R.string.action_itineraire);

        ListView drawer = main.findViewById(R.id.fragment_navigationDrawer_listView);
        shadowOf(drawer).performItemClick(1);
        assertShows(main, DriverServicesTabFragment.class, R.string.action_mises_a_dispo);
        shadowOf(drawer).performItemClick(2);
        assertShows(main, NavigationAppSettingFragment.class, R.string.action_navigation);
        shadowOf(drawer).performItemClick(3);
        assertShows(main, AboutFragment.class, R.string.label_fragment_about);

        main.findViewById(R.id.fragment_navigationDrawer_linearLayout_account).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity main = openMain().get();

        // onKeyDown must return true, which shows the back key was consumed to raise the dialog
        // instead of ending the activity at once.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        // The second press needs its own dialog, because the first one was closed by the negative
        // button.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** The main screen as sign-in opens it. */
    static ActivityController<MainActivity> openMain() {
        SplashActivity splash = StandIn.signIn(DRIVER, PASSWORD);
        // awaitIntent waits for the splash screen to start its next activity, so MainActivity is
        // built from the very intent sign-in produced rather than an empty one.
        return Robolectric.buildActivity(MainActivity.class, awaitIntent(splash)).setup();
    }

    private static void assertShows(MainActivity main, Class<?> fragment, int title) {
        // Drawer clicks change the fragment through work posted to the main looper. Idling it
        // first lets the container and title reflect the click before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(main.getString(title), main.getTitle().toString());
    }
}
