/*
 * Tests the navigation-app choice both in the settings screen and in the chooser dialog that opens
 * when navigating to a LatLng. An app counts as installed once Robolectric's package manager holds
 * an activity whose ACTION_VIEW filter takes the app's URI scheme. installAtStart also calls
 * refreshApps on the app's navigation-app manager, while install alone leaves that to the screen's
 * resume. Rows are picked by adapter position through GOOGLE_MAP and WAZE. The saved choice is
 * read back from SharedPrefUtils, where null means no app is chosen.
 */
package com.telvetec.ralbetia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.settings.NavigationAppSettingFragment;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The navigation-app setting, and navigation to a place with the chosen app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAppTest {
    // rows in the order of BuildConfig.GPS_APP_LIST
    private static final int GOOGLE_MAP = 0;
    /**
     * Adapter position of the WAZE row, in the settings list of four rows that the first test
     * counts.
     */
    private static final int WAZE = 2;
    /**
     * The address the download button of the WAZE row is expected to open when that app is not
     * installed.
     */
    private static final String WAZE_STORE = "https://play.google.com/store/apps/details?id=com.waze";

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void choosingAnAppInTheSettingsKeepsOnlyThatOne() {
        installAtStart("com.google.android.apps.maps", "google.navigation");
        installAtStart("com.waze", "waze");
        RecyclerView apps = openSettings(MainActivityTest.openMain().get());
        assertEquals(4, apps.getAdapter().getItemCount());

        appSwitch(apps, WAZE).performClick();
        // Turning a switch on saves the choice at once, under the app's upper-case key.
        assertEquals("WAZE", SharedPrefUtils.getNavigationAppChoice());
        appSwitch(apps, GOOGLE_MAP).performClick();
        assertEquals("GOOGLE_MAP", SharedPrefUtils.getNavigationAppChoice());
        // Turning another app on switches the earlier one off, so the saved choice moves to
        // GOOGLE_MAP.
        assertFalse(appSwitch(apps, WAZE).isChecked());
        appSwitch(apps, GOOGLE_MAP).performClick();
        // A second click on the chosen app's switch turns it off and removes the saved choice,
        // leaving null.
        assertNull(SharedPrefUtils.getNavigationAppChoice());
    }

    @Test
    public void appInstalledFromTheStoreLinkCanThenBeChosen() {
        installAtStart("com.google.android.apps.maps", "google.navigation");
        ActivityController<MainActivity> controller = MainActivityTest.openMain();
        MainActivity main = controller.get();
        RecyclerView apps = openSettings(main);
        appSwitch(apps, GOOGLE_MAP).performClick();
        // Only the GOOGLE_MAP package was installed, so the WAZE row hides its switch, and its
        // download button is used instead.
        assertEquals(View.GONE, appSwitch(apps, WAZE).getVisibility());

        row(apps, WAZE).findViewById(R.id.btn_download_app).performClick();
        install("com.waze", "waze");
        // back from the store
        controller.pause().resume();
        // Pausing and resuming lets the screen notice the package added by install, which did not
        // refresh the manager. Idling the looper applies any posted updates before the switch is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        appSwitch(apps, WAZE).performClick();
        assertEquals("WAZE", SharedPrefUtils.getNavigationAppChoice());
    }

    @Test
    public void navigationStartsTheChosenAppOnThePlace() {
        installAtStart("com.google.android.apps.maps", "google.navigation");
        installAtStart("com.waze", "waze");
        MainActivity main = MainActivityTest.openMain().get();
        // These coordinates appear in both expected URIs as 45.764,4.8357, so they pass into the
        // intent unchanged.
        LatLng townHall = new LatLng(45.764, 4.8357);

        RecyclerView apps = showChooser(main, townHall);
        appSwitch(apps, WAZE).performClick();
        clickOk();
        // The WAZE choice produces a waze-scheme URI carrying ll and navigate=yes; only its data
        // string is checked.
        assertEquals("waze://?ll=45.764,4.8357&navigate=yes", shadowOf(main).getNextStartedActivity().getDataString());

        apps = showChooser(main, townHall);
        appSwitch(apps, GOOGLE_MAP).performClick();
        clickOk();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals("google.navigation:q=45.764,4.8357&mode=d", maps.getDataString());
        // The GOOGLE_MAP intent also names its package, so only that package can handle it.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void chosenAppNoLongerInstalledIsForgottenAndOnlyTheStoreIsOffered() {
        // The choice is saved before start without installing any app, so the chooser finds the
        // saved app missing.
        SharedPrefUtils.saveNavigationAppChoice("WAZE");
        MainActivity main = MainActivityTest.openMain().get();

        RecyclerView apps = showChooser(main, new LatLng(45.764, 4.8357));
        assertNull(SharedPrefUtils.getNavigationAppChoice());
        row(apps, WAZE).findViewById(R.id.btn_download_app).performClick();
        assertEquals(WAZE_STORE, shadowOf(main).getNextStartedActivity().getDataString());
        clickOk();
        // The store intent was already taken by the previous getNextStartedActivity call, so null
        // here means OK itself started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An app that handles the scheme, installed before the app started (which read the installed apps). */
    private static void installAtStart(String packageName, String scheme) {
        install(packageName, scheme);
        DriverApp.getNavigationAppManager().refreshApps();
    }

    private static void install(String packageName, String scheme) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The class name only has to be unique per package; resolution goes by the filter.
        // CATEGORY_DEFAULT is added because implicit activity intents only match filters that
        // declare it.
        ComponentName activity = new ComponentName(packageName, packageName + ".Navigate");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(activity, filter);
    }

    private static RecyclerView openSettings(MainActivity main) {
        ListView drawer = main.findViewById(R.id.fragment_navigationDrawer_listView);
        // Drawer row 2 holds the navigation setting, as MainActivityTest also asserts.
        shadowOf(drawer).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recyclerView_navigation_apps);
    }

    /** The chooser that navigating opens when no app is chosen (NavigationAppSettingFragment in dialog mode). */
    private static RecyclerView showChooser(MainActivity main, LatLng place) {
        // newInstanceDialog is reached through Companion, the form a Kotlin companion object takes
        // from Java; idling afterwards lets show() commit the dialog fragment.
        NavigationAppSettingFragment.Companion.newInstanceDialog(place).show(main.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The list lives in the dialog, not in the activity's views, so it is looked up through
        // the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_navigation_apps);
    }

    private static void clickOk() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView apps, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // needs the row bound after the looper has idled.
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Switch appSwitch(RecyclerView apps, int position) {
        return row(apps, position).findViewById(R.id.switch_select_app);
    }
}
