/*
 * Follows password recovery across three screens. On sign-in, the forgot-password link starts
 * LostPasswordActivity only once the society field is filled; that screen sends the email address
 * and finishes with a toast. The test then builds the reset link from the server's last reset
 * token for the driver, checks the package manager routes it to ResetPasswordActivity, sets a new
 * password and expects sign-in next. After that the token is gone and signing in with the new
 * password works. The other tests check that mismatched or empty entries give an error dialog.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static com.telvetec.ralbetia.driver.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lost password, and reset password from the emailed link. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void lostPasswordOnAFirstInstallMailsALinkThatResetsThePassword() throws Exception {
        SignInActivity signIn = StandIn.openSignIn();
        View forgot = signIn.findViewById(R.id.activity_signin_textView_forgot_password);
        forgot.performClick(); // no society id yet: the field says so
        assertNull(nextStarted(signIn));
        ((EditText) signIn.findViewById(R.id.pui_text_input_field)).setText(StandIn.SOCIETY);
        forgot.performClick();
        Intent lostIntent = org.robolectric.Shadows.shadowOf(signIn).getNextStartedActivity();
        // Typing the society id opens the lost-password screen without storing a last server URL,
        // which stays null as on a first install.
        assertNull(SharedPrefUtils.getLastServerUrl());

        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class, lostIntent).setup().get();
        ((EditText) lost.findViewById(R.id.activity_lostPassword_editText_email)).setText(DRIVER);
        lost.findViewById(R.id.activity_lostPassword_button).performClick();
        // Sending finishes off the click, so isFinishing is awaited; the toast then carries the
        // address typed.
        StandIn.await(lost::isFinishing);
        assertEquals("An email to reset your password was sent to " + DRIVER, ShadowToast.getTextOfLatestToast());

        // the link opens the reset screen
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reset.driverapp.example/" + standIn.server.lastResetToken(DRIVER)));
        // Resolving through the package manager checks that the manifest's filter routes the link
        // here, not just that the activity accepts the intent.
        assertEquals(ResetPasswordActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, link).setup().get();
        ((EditText) reset.findViewById(R.id.activity_resetPassword_editText_password)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.activity_resetPassword_editText_passwordConfirm)).setText("newpass1");
        reset.findViewById(R.id.activity_resetPassword_button).performClick();
        StandIn.await(reset::isFinishing);
        // On success the reset screen finishes and starts SignInActivity.
        assertEquals(SignInActivity.class.getName(), nextStarted(reset));

        // the next sign-in takes the new password only
        assertNull(standIn.server.lastResetToken(DRIVER));
        StandIn.signIn(DRIVER, "newpass1");
        assertNotNull(Driver.getCurrentUser());
    }

    @Test
    public void resetScreenChecksBothEntriesBeforeSending() {
        // Any token does here; the entries newpass1 and newpass2 differ by one character, the typo
        // the dialog reports.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reset.driverapp.example/abc"));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, link).setup().get();
        ((EditText) reset.findViewById(R.id.activity_resetPassword_editText_password)).setText("newpass1");
        EditText confirm = reset.findViewById(R.id.activity_resetPassword_editText_passwordConfirm);
        confirm.setText("newpass2");
        reset.findViewById(R.id.activity_resetPassword_button).performClick();

        awaitDialog();
        assertEquals(reset.getString(R.string.message_error_passwordEntryTypo), dialogMessage());

        // the keyboard's send action checks them too
        ShadowDialog.getLatestDialog().dismiss();
        // IME_ACTION_SEND on the confirm field goes through the same check as the button.
        confirm.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitDialog();
        assertEquals(reset.getString(R.string.message_error_passwordEntryTypo), dialogMessage());
    }

    @Test
    public void lostPasswordWithoutEmailSendsNothing() {
        // Built with no intent and nothing typed in the email field.
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class).setup().get();
        lost.findViewById(R.id.activity_lostPassword_button).performClick();

        awaitDialog();
        assertEquals(lost.getString(R.string.message_error_emptyField), dialogMessage());
    }
}
