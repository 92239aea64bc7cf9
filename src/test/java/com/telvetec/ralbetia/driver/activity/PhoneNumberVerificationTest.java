/*
 * Each test signs NEW_DRIVER in, a driver whose phone is not validated, and restarts at the splash
 * screen, whose started intent opens PhoneNumberVerificationActivity. The resend button makes the
 * server hold a pending code for PHONE, which typeCode enters digit by digit into four boxes. A
 * correct code finishes the screen, and once its result reaches the splash screen, MainActivity
 * opens with the profile validated. A wrong code gives an error dialog and leaves the screen open.
 * The last test destroys the screen while replies are outstanding and checks the validation still
 * takes effect.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.NEW_DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitDialog;
import static com.telvetec.ralbetia.driver.StandIn.awaitIntent;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static com.telvetec.ralbetia.driver.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.phonenumberverification.PhoneNumberVerificationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Phone number verification, from the start of the app for a signed-in driver whose phone is not validated. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberVerificationTest {
    /**
     * The screen shows this number as 6 98 76 54 32, the digits after +33 in pairs after the
     * first.
     */
    private static final String PHONE = "+33698765432";

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCodeSentBySmsValidatesThePhoneAndOpensTheMainScreen() throws Exception {
        StandIn.signIn(NEW_DRIVER, PASSWORD);
        SplashActivity splash = StandIn.restart();
        Intent intent = awaitIntent(splash);
        PhoneNumberVerificationActivity verify = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, intent).setup().get();
        assertEquals("6 98 76 54 32", ((TextView) verify.findViewById(R.id.fragment_phoneNumberVerification_editText_phoneNumber)).getText().toString());

        verify.findViewById(R.id.fragment_phoneNumberVerification_button_resendCode).performClick();
        // The code is read only once the server holds one, since the resend request is answered
        // after the click.
        await(() -> standIn.server.pendingPhoneCode(PHONE) != null);
        typeCode(verify, standIn.server.pendingPhoneCode(PHONE));
        await(verify::isFinishing);
        // Robolectric does not deliver the result by itself, so the verify screen's result code is
        // handed to the splash screen, which then starts MainActivity.
        shadowOf(splash).receiveResult(intent, shadowOf(verify).getResultCode(), null);

        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(Driver.getCurrentUser().getProfile().isPhoneValidated());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        StandIn.signIn(NEW_DRIVER, PASSWORD);
        PhoneNumberVerificationActivity verify = Robolectric.buildActivity(PhoneNumberVerificationActivity.class,
                awaitIntent(StandIn.restart())).setup().get();
        TextView resend = verify.findViewById(R.id.fragment_phoneNumberVerification_button_resendCode);
        resend.performClick();
        // This test waits for the resend button to turn disabled, then reads the code from the
        // server.
        await(() -> !resend.isEnabled());
        String code = standIn.server.pendingPhoneCode(PHONE);
        // The typed code must differ from the real one: 1234, unless the server's code is 1234, in
        // which case 4321.
        typeCode(verify, code.equals("1234") ? "4321" : "1234");
        awaitDialog();
        // The message names the phone number the code was checked for.
        assertEquals("This code is wrong for " + PHONE, dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(verify.isFinishing());
        assertFalse(Driver.getCurrentUser().getProfile().isPhoneValidated());
    }

    @Test
    public void repliesThatComeAfterTheScreenIsGoneAreKept() throws Exception {
        StandIn.signIn(NEW_DRIVER, PASSWORD);
        Intent intent = awaitIntent(StandIn.restart());
        ActivityController<PhoneNumberVerificationActivity> left = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, intent).setup();
        left.get().findViewById(R.id.fragment_phoneNumberVerification_button_resendCode).performClick();
        left.pause().stop().destroy(); // the driver leaves before the resend is answered
        // awaitQuiet lets the resend reply arrive while no screen is there to receive it.
        StandIn.awaitQuiet();

        ActivityController<PhoneNumberVerificationActivity> verify = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, intent).setup();
        // The code read here is the one the destroyed screen asked for, so its request still
        // reached the server.
        typeCode(verify.get(), standIn.server.pendingPhoneCode(PHONE));
        verify.pause().stop().destroy(); // and before the code is checked
        StandIn.awaitQuiet();
        // The validation reached the current user even though the screen checking it was destroyed
        // first.
        assertTrue(Driver.getCurrentUser().getProfile().isPhoneValidated());
    }

    /** Types the code in the four boxes, one digit a box, as the keyboard does. */
    static void typeCode(Activity verify, String code) {
        // The box ids are in order, so digit i goes to box i; the code needs at least four
        // characters, or charAt throws.
        int[] boxes = {R.id.fragment_phoneNumberVerification_editText_code1, R.id.fragment_phoneNumberVerification_editText_code2,
                R.id.fragment_phoneNumberVerification_editText_code3, R.id.fragment_phoneNumberVerification_editText_code4};
        for (int i = 0; i < 4; i++) {
            EditText box = verify.findViewById(boxes[i]);
            // Focusing before appending matches the keyboard, which types into the focused box.
            box.requestFocus();
            box.getText().append(code.charAt(i));
        }
    }
}
