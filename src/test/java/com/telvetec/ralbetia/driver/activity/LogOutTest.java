/*
 * Signs a driver in, opens the account screen, chooses its log-out menu item and confirms the
 * dialog with the positive button. It then checks the result on both sides. The next started
 * activity is SplashActivity with FLAG_ACTIVITY_CLEAR_TOP set, Driver has no current user, and the
 * server's tokens object ends empty. The server check is polled with StandIn.await rather than
 * asserted once, so it passes even if the server call finishes after the click.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Log out from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void logOutFromTheAccountMenuEndsTheSessionAndReturnsToTheStart() {
        StandIn.signIn(DRIVER, PASSWORD);
        // setup() takes the activity through create, start and resume, so its options-menu handler
        // can be called directly with a RoboMenuItem.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();

        account.onOptionsItemSelected(new RoboMenuItem(R.id.activity_account_menuItemLogOut));
        awaitDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested as a bit, so other flags set alongside it do not fail the check.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(Driver.getCurrentUser());
        // the server ended the session too
        StandIn.await(() -> standIn.server.withState(state -> state.getAsJsonObject("tokens").size() == 0));
    }
}
