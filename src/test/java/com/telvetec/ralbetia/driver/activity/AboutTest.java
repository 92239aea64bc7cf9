/*
 * Opens the About page from the main screen's drawer and checks what the server parameters put
 * there: the version label, the links it opens and the contact block.
 */
package com.telvetec.ralbetia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The About screen, from the server parameters. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aboutShowsTheVersionAndTheServersContactLinks() {
        MainActivity main = openAbout();

        assertEquals("Version 1.9.8", ((TextView) main.findViewById(R.id.tv_app_version)).getText().toString());
        // Each click starts an activity that the shadow records; getNextStartedActivity takes them
        // in order.
        main.findViewById(R.id.tv_more_info).performClick();
        assertEquals("https://www.driverapp.example", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.tv_terms_and_conditions).performClick();
        assertEquals("https://www.driverapp.example/terms", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btn_send_email).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@driverapp.example", email.getDataString());
    }

    @Test
    public void contactBlockIsLeftOutWithoutAnEmail() {
        // Changed before the screen opens, so the parameters it loads carry an empty contact
        // email.
        standIn.change(state -> state.getAsJsonObject("parameters").getAsJsonObject("regional")
                .getAsJsonObject("contact").addProperty("email", ""));

        // GONE: the block is removed from the layout, not just hidden.
        assertEquals(View.GONE, openAbout().findViewById(R.id.block_contact_us).getVisibility());
    }

    private static MainActivity openAbout() {
        MainActivity main = MainActivityTest.openMain().get();
        ListView drawer = main.findViewById(R.id.fragment_navigationDrawer_listView);
        // The fourth row of the drawer list, index 3, opens About.
        shadowOf(drawer).performItemClick(3);
        // Idling the main looper runs the work the click posted, so the page is in place when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
