/*
 * Checks a first launch with no saved session. The application object is DriverApp, and
 * SplashActivity sends the user to SignInActivity. The sign-in screen, built from the very intent
 * the splash sent, shows the society, email and password fields.
 */
package com.telvetec.ralbetia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void firstLaunchOpensSignInWithItsFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DriverApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertShown(signIn.findViewById(R.id.activity_sign_in_client_id));
        assertShown(signIn.findViewById(R.id.activity_signin_editText_email));
        assertShown(signIn.findViewById(R.id.activity_signin_editText_password));
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and the view is
     * attached to a window.
     */
    private static void assertShown(View view) {
        assertTrue(view.isShown());
    }
}
