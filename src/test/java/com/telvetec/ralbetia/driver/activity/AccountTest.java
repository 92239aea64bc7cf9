/*
 * Robolectric tests of the account screens, each under a StandIn rule that starts the server with
 * fresh data: viewing the account and taking a profile picture, updating name and phone with the
 * verification step a new number needs, and changing the password. Most tests reach a screen
 * through openFromAccount, which signs in when nobody is, opens the account screen, picks a menu
 * item and builds the screen it starts; the controller it leaves in the account field lets a test
 * bring that screen back. Results are read both from the views and from the server's state through
 * serverDriver.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.awaitIntent;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static com.telvetec.ralbetia.driver.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.phonenumberverification.PhoneNumberVerificationActivity;
import com.telvetec.ralbetia.driver.utility.Helper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** View the account and its profile picture, update the account, update the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Set by openFromAccount; stays stopped under the opened screen until a test restarts it.
     */
    private ActivityController<AccountActivity> account;

    @Test
    public void drawerHeaderOpensTheAccountAndATakenPictureShowsThereAndInTheDrawer() throws Exception {
        // signIn returns the splash screen; the intent it started next is the main screen's.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(StandIn.signIn(DRIVER, PASSWORD)).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.fragment_navigationDrawer_linearLayout_account).performClick();
        // Tapping the drawer header starts the account screen, which is built from that intent.
        Intent accountIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), accountIntent.getComponent().getClassName());
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class, accountIntent).setup();
        AccountActivity account = screen.get();
        assertEquals("Hello Alex", text(account, R.id.activity_account_textView_hello));
        assertEquals(DRIVER, text(account, R.id.activity_account_textView_email));
        assertEquals("+33612345678", text(account, R.id.activity_account_textView_phoneNumber));

        // the driver allows the camera, whose app writes a 800x600 photo where it was asked to,
        // while the account screen is made again
        Intent cameraIntent = openCamera(account);
        // The camera intent names an output URI from the app's file provider; the test writes the
        // photo itself, under the URI's last path segment in the external files directory, as a
        // camera app would through the provider.
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telvetec.ralbetia.driver.provider", output.getAuthority());
        try (FileOutputStream out = new FileOutputStream(new File(account.getExternalFilesDir(null), output.getLastPathSegment()))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // recreate replaces the activity, so the result reaches a new instance, which must still
        // find the photo from what the app kept across the recreation.
        account = screen.recreate().get();
        shadowOf(account).receiveResult(cameraIntent, Activity.RESULT_OK, null);

        // stored on the device as a 600x600 round picture, shown here and in the drawer
        ImageView picture = account.findViewById(R.id.activity_account_imageView_profile);
        // The picture arrives later, so await runs the looper until it shows; 600 is the shorter
        // side of the 800x600 photo.
        await(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 600);
        assertEquals(600, Driver.loadCustomerProfilePicture(account).getHeight());
        // Pausing and resuming the main screen makes the drawer show the stored picture.
        main.pause().resume();
        ImageView drawerPicture = main.get().findViewById(R.id.fragment_navigationDrawer_imageView_account);
        assertEquals(600, ((BitmapDrawable) drawerPicture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void aPhotoThatCannotBeReadIsReportedAndNothingIsStored() {
        // Consumes the intent the splash started; only the signed-in state is needed here.
        nextStarted(StandIn.signIn(DRIVER, PASSWORD));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // the camera app says it took the photo but leaves the file empty
        shadowOf(account).receiveResult(openCamera(account), Activity.RESULT_OK, null);
        // An empty file cannot be decoded, which the app reports with the storage error toast.
        await(() -> account.getString(R.string.activity_account_storageError).equals(ShadowToast.getTextOfLatestToast()));
        // Null: no profile picture was written.
        assertNull(Driver.loadCustomerProfilePicture(account));
    }

    @Test
    public void updateSendsTheChangedValuesAndANewPhoneNumberIsVerifiedBeforeItIsKept() throws Exception {
        // signed in before the app was started again
        StandIn.signIn(DRIVER, PASSWORD);
        // restart drops static state and runs onCreate again over the same preferences;
        // awaitIntent waits until the splash moves on, signed in from what was stored.
        awaitIntent(StandIn.restart());
        UpdateAccountActivity update = openFromAccount(R.id.activity_account_menuItemChangeInfos, UpdateAccountActivity.class);
        EditText firstName = update.findViewById(R.id.activity_updateAccount_editText_firstName);
        // The hint shows the current first name; a field left empty keeps its value.
        assertEquals("Alex", firstName.getHint().toString());
        firstName.setText("Alexis");
        ((EditText) update.findViewById(R.id.activity_updateAccount_editText_phoneNumber)).setText("699887766");
        // The number is typed without a country code; the picker's +33 is put in front, making
        // +33699887766.
        update.findViewById(R.id.activity_updateAccount_button_ok).performClick();

        // A changed number sends the other changes and opens verification instead of finishing.
        Intent verifyIntent = awaitIntent(update);
        assertEquals(PhoneNumberVerificationActivity.class.getName(), verifyIntent.getComponent().getClassName());
        // empty fields kept their values; the number waits for its code
        assertEquals("Alexis Martin " + DRIVER + " +33612345678", serverDriver());
        // The local user already has the new first name.
        assertEquals("Alexis", Driver.getCurrentUser().getFirstName());
        PhoneNumberVerificationActivity verify = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, verifyIntent).setup().get();
        // The server keeps the code it sent for the number; typing it completes the verification.
        PhoneNumberVerificationTest.typeCode(verify, standIn.server.pendingPhoneCode("+33699887766"));
        await(verify::isFinishing);
        // The verification result is handed to the update screen by hand, as Robolectric does not
        // route it.
        shadowOf(update).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), null);

        // Only after that result does the update screen finish and the server hold the new number.
        assertTrue(update.isFinishing());
        assertEquals("Alexis Martin " + DRIVER + " +33699887766", serverDriver());
        // back on the account screen, which shows the new values
        account.restart().resume();
        // The account screen, restarted through openFromAccount's controller, shows the values
        // anew.
        assertEquals("Hello Alexis", text(account.get(), R.id.activity_account_textView_hello));
        assertEquals("+33699887766", text(account.get(), R.id.activity_account_textView_phoneNumber));
    }

    @Test
    public void unchangedPhoneNumberAsksForNoCodeAndAnUntouchedFormSendsNothing() {
        UpdateAccountActivity update = openFromAccount(R.id.activity_account_menuItemChangeInfos, UpdateAccountActivity.class);
        update.findViewById(R.id.activity_updateAccount_button_ok).performClick();
        // Nothing typed: the app refuses at once with a toast, with no request needed.
        assertEquals(update.getString(R.string.message_error_noFieldEdited), ShadowToast.getTextOfLatestToast());

        ((EditText) update.findViewById(R.id.activity_updateAccount_editText_lastName)).setText("Moreau");
        update.findViewById(R.id.activity_updateAccount_button_ok).performClick();
        // The one changed field is sent and the screen finishes with no verification.
        await(update::isFinishing);
        assertEquals("Alex Moreau " + DRIVER + " +33612345678", serverDriver());
        // No screen was started and no code waits for the unchanged number.
        assertNull(nextStarted(update));
        assertNull(standIn.server.pendingPhoneCode("+33612345678"));
    }

    @Test
    public void anotherCountryWithNoNumberTypedKeepsTheNationalNumber() {
        UpdateAccountActivity update = openFromAccount(R.id.activity_account_menuItemChangeInfos, UpdateAccountActivity.class);
        ((CountryCodePicker) update.findViewById(R.id.activity_updateAccount_countryCodePicker)).setCountryForPhoneCode(32);
        // Only the country changed, to code 32; the number field is empty, so the current national
        // number is sent with the new code, which counts as a new number.
        update.findViewById(R.id.activity_updateAccount_button_ok).performClick();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), awaitIntent(update).getComponent().getClassName());
        assertNotNull(standIn.server.pendingPhoneCode("+32612345678"));
    }

    @Test
    public void aCodeSentMomentsAgoStillLeadsToItsVerification() {
        // The server refuses a code for a number within 600 s of the last one.
        standIn.change(state -> state.addProperty("phone_code_cooldown_seconds", 600));
        UpdateAccountActivity update = openFromAccount(R.id.activity_account_menuItemChangeInfos, UpdateAccountActivity.class);
        EditText phone = update.findViewById(R.id.activity_updateAccount_editText_phoneNumber);
        phone.setText("699887766");
        update.findViewById(R.id.activity_updateAccount_button_ok).performClick();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), awaitIntent(update).getComponent().getClassName());

        // back from the verification, the driver sends again (keyboard's Done): the server refuses (315)
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the phone field submits the form again; despite the refusal the app opens
        // verification for the code already sent.
        assertEquals(PhoneNumberVerificationActivity.class.getName(), awaitIntent(update).getComponent().getClassName());
    }

    @Test
    public void passwordChangeIsTakenByTheNextSignIn() {
        UpdatePasswordActivity update = openFromAccount(R.id.activity_account_menuItemChangePassword, UpdatePasswordActivity.class);
        fillPasswords(update, PASSWORD, "newpass1", "newpass1");
        update.findViewById(R.id.activity_updatePassword_button_ok).performClick();
        await(update::isFinishing);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());

        // Signs out, so the next sign-in must use the new password.
        Helper.logOut();
        StandIn.signIn(DRIVER, "newpass1");
        // A signed-in user means the server took the new password.
        assertNotNull(Driver.getCurrentUser());
    }

    @Test
    public void passwordChangeIsRefusedWhenTheNewOnesDifferOrTheCurrentOneIsWrong() {
        UpdatePasswordActivity update = openFromAccount(R.id.activity_account_menuItemChangePassword, UpdatePasswordActivity.class);
        fillPasswords(update, PASSWORD, "newpass1", "newpass2");
        update.findViewById(R.id.activity_updatePassword_button_ok).performClick();
        // The mismatch is caught on the device: the toast is already there, with no reply waited
        // for.
        assertEquals(update.getString(R.string.message_error_passwordEntryTypo), ShadowToast.getTextOfLatestToast());

        fillPasswords(update, "wrong", "newpass1", "newpass1");
        update.findViewById(R.id.activity_updatePassword_button_ok).performClick();
        // The wrong current password reaches the server, whose refusal shows in a dialog; the
        // screen stays open.
        awaitDialog();
        assertEquals("The current password is wrong", dialogMessage());
        assertFalse(update.isFinishing());
        // The stored password is still the old one.
        assertEquals(PASSWORD, standIn.server.withState(state -> state.getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString()));
    }

    /**
     * Signs in if needed, opens the account screen and picks a menu item; returns the screen it
     * opens, above the account screen (stopped, in account).
     */
    private <T extends Activity> T openFromAccount(int menuItem, Class<T> screen) {
        // Skipped when a user is set, as after the restart in the update test.
        if (Driver.getCurrentUser() == null) {
            nextStarted(StandIn.signIn(DRIVER, PASSWORD));
        }
        account = Robolectric.buildActivity(AccountActivity.class).setup();
        // The menu item is fed straight to onOptionsItemSelected instead of through a toolbar.
        account.get().onOptionsItemSelected(new RoboMenuItem(menuItem));
        Intent intent = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Paused and stopped, as it would be under the new screen; a test can later restart it.
        account.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps "take picture" with a camera app on the device and allows the camera; returns the camera intent. */
    private static Intent openCamera(AccountActivity account) {
        // A camera activity with an IMAGE_CAPTURE filter is registered so the capture intent
        // resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(account.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(account.getPackageManager()).addIntentFilterForActivity(camera, capture);
        account.findViewById(R.id.activity_account_button_takePicture).performClick();
        // The tap asks for the camera permission first; the grant is set on the application and
        // the result passed back as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(account).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        account.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant the app starts the capture intent.
        return shadowOf(account).getNextStartedActivity();
    }

    private static void fillPasswords(UpdatePasswordActivity update, String current, String password, String confirm) {
        ((EditText) update.findViewById(R.id.activity_updatePassword_editText_currentPassword)).setText(current);
        ((EditText) update.findViewById(R.id.activity_updatePassword_editText_newPassword)).setText(password);
        ((EditText) update.findViewById(R.id.activity_updatePassword_editText_newPasswordConfirm)).setText(confirm);
    }

    /** First name, last name, email and phone number of the driver as the stand-in holds them. */
    private String serverDriver() {
        // withState returns what the lambda returns; the first driver in the data is the signed-in
        // one.
        return standIn.server.withState(state -> {
            com.google.gson.JsonObject driver = state.getAsJsonArray("drivers").get(0).getAsJsonObject();
            return driver.get("first_name").getAsString() + " " + driver.get("last_name").getAsString() + " "
                    + driver.get("email").getAsString() + " " + driver.get("phone_number").getAsString();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
