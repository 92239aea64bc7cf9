/*
 * Hosts the navigation drawer and swaps the chosen screen into R.id.container. In onCreate a
 * driver with several territories but no current one is first sent to TerritoryActivity, and the
 * itinerary view is built later in onResume once a territory key exists; other drivers get it
 * straight away. The itinerary and services fragments are created once and reused, while settings
 * and about are built anew on each selection. Between onResume and onPause the activity is
 * registered on the EventBus, where the service-ended and service-started events both reset the
 * itinerary fragment to its initial view; intents with the route-deviation action reselect the
 * itinerary item.
 */
package com.telvetec.ralbetia.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.event.EventServiceStartedActionDone;
import com.telvetec.ralbetia.driver.fragment.DriverAccountFragment;
import com.telvetec.ralbetia.driver.fragment.NavigationDrawerFragment;
import com.telvetec.ralbetia.driver.manager.AppNotificationManager;
import com.telvetec.ralbetia.driver.screen.about.AboutFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.ItineraryFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.startservice.ItineraryStartServiceFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventServiceEndedActionDone;
import com.telvetec.ralbetia.driver.screen.parameters.TerritoryActivity;
import com.telvetec.ralbetia.driver.screen.services.DriverServicesTabFragment;
import com.telvetec.ralbetia.driver.screen.settings.NavigationAppSettingFragment;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Landing activity after the user is logged in.
 * It embeds a navigation drawer and displays the selected fragment
 */
public class MainActivity extends BaseActivity implements
        NavigationDrawerFragment.NavigationCallbacks,
        ItineraryStartServiceFragment.Callback,
        DriverAccountFragment.Callback
{
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private ItineraryFragment mItineraryFragment;
    private DriverServicesTabFragment mDriverServiceTabFragment;

    /**
     * Kept so onPause can dismiss the quit dialog before the activity goes to the background.
     */
    private AlertDialog mAlertDialogExitConfirmation;

    public static Intent createIntent(final Context context)
    {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Never switch off screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Set up the navigation drawer.
        mNavigationDrawerFragment.setUp(mDrawerLayout, toolbar);

        // Init view for simple user or multiterritory user
        if (isMultiterritory()) {
            // If no territory is chosen, initView is skipped until the driver comes back from
            // TerritoryActivity with one (onResume).
            if (Driver.getCurrentUser().getCurrentTerritory() == null) {
                // Not logged to a territory, open the territories activity
                startActivity(TerritoryActivity.Companion.createIntent(this));
            } else {
                // A territory is already set, so the view can be built now.
                initView();
            }
        } else {
            initView();
        }
    }


    private void initView() {
        // Calls the drawer callback directly to show the itinerary, then handles any action
        // carried by the launch intent.
        callbackNavigationFragmentDidChange(NavigationDrawerFragment.NavigationItem.ITINERARY);
        checkAction(getIntent());
    }

    /**
     * More than one territory means multi-territory; a null list, meaning not fetched yet, counts
     * as single-territory.
     */
    private Boolean isMultiterritory() {
        // Check if the territories are fetched
        if (ParametersManager.INSTANCE.getTerritoryParameters() != null) {
            // If the user have more that 1 territory, it's a multiterritory user
            return ParametersManager.INSTANCE.getTerritoryParameters().size() > 1;
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        DLog.v(LOG_TAG, "onNewIntent");
        checkAction(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // User ask if he wants quit the app
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key is consumed here: only the "yes" listener finishes the activity, so
            // other dismissals keep it open.
            mAlertDialogExitConfirmation = AlertUtils.showAlertDialog(this,
                    getString(R.string.popup_quit_title),
                    getString(R.string.popup_quit_message),
                    null,
                    getString(android.R.string.yes),
                    null,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    },
                    null);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Back from TerritoryActivity with a territory chosen: the view skipped in onCreate.
        if (mItineraryFragment == null && ParametersManager.INSTANCE.getCurrentTerritoryParams().getTerritoryKey() != null)
        {
            initView();
        }

        // EventBus rejects a second registration of the same subscriber, so the check guards
        // repeated onResume calls.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Events posted while paused are not delivered to this activity.
        EventBus.getDefault().unregister(this);

        if (mAlertDialogExitConfirmation != null)
        {
            mAlertDialogExitConfirmation.dismiss();
            mAlertDialogExitConfirmation = null;
        }
    }

    /**
     * Callback on navigation fragment item selected
     *
     * @param navigationItem : navigation item selected by user
     */
    @Override
    public void callbackNavigationFragmentDidChange(NavigationDrawerFragment.NavigationItem navigationItem)
    {
        DLog.v(LOG_TAG, "callbackNavigationFragmentDidChange : " + navigationItem);

        // A titleResId of -1 means the item carries a literal title instead of a resource.
        if (navigationItem.titleResId != -1)
        {
            setTitle(navigationItem.titleResId);
        }
        else
        {
            setTitle(navigationItem.title);
        }

        // Switch on navigation fragment and replace the fragment
        switch (navigationItem)
        {

            case ITINERARY:

                // Create fragment only once
                if (mItineraryFragment == null)
                {
                    mItineraryFragment = ItineraryFragment.newInstance();
                }

                // Replacing with the kept instance reuses the same fragment object on each visit.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mItineraryFragment)
                        .commit();

                break;

            case SERVICES:

                // Create fragment only once
                if (mDriverServiceTabFragment == null)
                {
                    mDriverServiceTabFragment = DriverServicesTabFragment.newInstance();
                }

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mDriverServiceTabFragment)
                        .commit();

                break;

            case NAVIGATION_SETTINGS:
                // Display navigation settings fgm

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, NavigationAppSettingFragment.Companion.newInstance())
                        .commit();
                break;

            case ABOUT:
            {
                // Display about fragment

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, AboutFragment.newInstance())
                        .commit();
                break;
            }
        }
    }

    /**
     * Callback on user account fragment logged out
     */
    @Override
    public void onMyProfileFragmentDidClickLogOut()
    {
        Helper.logOut();
        startActivity(SplashActivity.createIntentLogOut(this));
    }

    // ItineraryStartServiceFragment.Callback

    @Override
    public void onDriverServiceStarted(Boolean displayDivergentTab)
    {
        // The flag is set before the step-by-step view is shown so that view can read it.
        mItineraryFragment.displayDivergentTab = displayDivergentTab;
        mItineraryFragment.showItineraryStepByStep();
    }

    @Subscribe
    public void onEventDriverServiceStopped(EventServiceEndedActionDone event)
    {
        // Driver service has been stopped, display the itinerary start service fragment
        mItineraryFragment.showItineraryInitial();
    }


    @Subscribe
    public void onEventDriverServiceHasToStart(EventServiceStartedActionDone event)
    {
        DLog.v(LOG_TAG, "Hello");
        // The service-started event also resets the itinerary to its initial view.
        mItineraryFragment.showItineraryInitial();
    }

    // Private

    private void checkAction(Intent intent)
    {
        // A null or empty action is ignored, so ordinary launches change nothing here.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action))
        {
            if (action.equals(AppNotificationManager.ACTION_ROUTE_DEVIATION))
            {
                DLog.v(LOG_TAG, "-> notification route deviation clicked");
                // Goes through the drawer fragment so the itinerary item becomes the selected one.
                mNavigationDrawerFragment.selectItem(NavigationDrawerFragment.NavigationItem.ITINERARY);
            }
        }
    }
}
