/*
 * Navigation drawer content: a list of NavigationItem entries, an account header that opens
 * AccountActivity, and a debug block for the server and location updates. The activity must
 * implement NavigationCallbacks and call setUp with its DrawerLayout and Toolbar once the view
 * exists. setUp takes getView() as the drawer panel and builds the toggle that
 * onConfigurationChanged and onOptionsItemSelected use. Selecting a new item records it, checks
 * its row, notifies the activity and closes the drawer after a short delay. The selection's
 * ordinal survives recreation through the saved-state bundle.
 */
package com.telvetec.ralbetia.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.AccountActivity;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.screen.serversettings.ServerSettingsActivity;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.serversettings.ServerManager;
import com.telvetec.ralbetia.sdk.utility.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    private static final String TAG = "NavigationDrawerFragment";

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Delay in milliseconds between notifying the activity of a new selection and closing the
     * drawer.
     */
    private static final long MS_WAITING_BEFORE_CLOSING_DRAWERLAYOUT = 300;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Null means no current selection, which resetCurrentSelectedItem sets. selectItem then treats
     * any item as new, so reselecting the screen already shown still notifies the activity.
     */
    private NavigationItem mCurrentSelectedItem = null;
    private DrawerLayout mDrawerLayout;
    private ListView mListView;
    private View mFragmentContainerView;
    private NavigationCallbacks mCallback;
    private TextView mTextViewName;
    private LinearLayout mLinearLayoutAccount;
    private ImageView mImageViewUserProfilePhoto;
    private TextView mTextViewDebugServer;
    private ConstraintLayout mBlockLocationUpdate;
    private Switch mSwitchUpdate;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The selection is restored by ordinal. If the state was saved while no item was
            // selected, no key was written and getInt returns 0, giving ITINERARY. Reordering the
            // enum changes what a saved ordinal maps to.
            mCurrentSelectedItem = NavigationItem.values()[savedInstanceState.getInt(STATE_SELECTED_POSITION)];
        } else {
            mCurrentSelectedItem = NavigationItem.ITINERARY;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        mTextViewName = rootView.findViewById(R.id.fragment_navigationDrawer_textView_account);
        mTextViewName.setTypeface(null, Typeface.BOLD);
        mImageViewUserProfilePhoto = rootView.findViewById(R.id.fragment_navigationDrawer_imageView_account);
        mTextViewDebugServer = rootView.findViewById(R.id.fragment_navigationDrawer_textView_debug_server);
        mBlockLocationUpdate = rootView.findViewById(R.id.fragment_navigationDrawer_block_location);
        mSwitchUpdate = rootView.findViewById(R.id.fragment_navigationDrawer_switch);

        // Hides the debug server label and the location block. The true branch of
        // showServerSettings is where their content and listeners are filled in.
        showServerSettings(false);

        mListView = rootView.findViewById(R.id.fragment_navigationDrawer_listView);
        mListView.setAdapter(new NavigationAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A position maps straight to an enum constant because the adapter lists
                // NavigationItem.values() in declaration order.
                selectItem(getNavigationList().get(position));
            }
        });
        // Row 0 is checked here whatever item onCreate restored.
        mListView.setItemChecked(0, true);

        mLinearLayoutAccount = rootView.findViewById(R.id.fragment_navigationDrawer_linearLayout_account);
        mLinearLayoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Start Activity
                final Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void showServerSettings(final boolean show) {
        mTextViewDebugServer.setVisibility(show ? View.VISIBLE : View.GONE);
        mBlockLocationUpdate.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            showDebugMode();

            showLocationUpdateSwitch();
        }
    }

    private void showDebugMode() {
        // The label text and the click-through to ServerSettingsActivity are set only when
        // ServerManager has an active server; otherwise the label keeps whatever text it had.
        if (ServerManager.INSTANCE.getActiveServer() != null) {

            mTextViewDebugServer.setText(ServerManager.INSTANCE.getActiveServerName());

            mTextViewDebugServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Intent intent = ServerSettingsActivity.Companion.createIntent(getActivity());
                    startActivity(intent);
                }
            });
        }
    }

    private void showLocationUpdateSwitch() {
        // The switch is checked before its listener is attached, so this initial setChecked does
        // not call start. Only later toggles by the user call start or stop.
        mSwitchUpdate.setChecked(true);

        mSwitchUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                if (isChecked) {
                    AppLocationManager.getInstance().start();
                } else {
                    AppLocationManager.getInstance().stop();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // There may be no current user; in that case the name label keeps its previous text.
        final Driver driver = Driver.getCurrentUser();
        if (driver != null) {
            mTextViewName.setText(driver.getName());
        }

        final Bitmap profileImageBitmap = Driver.loadCustomerProfilePicture(getContext());
        if (profileImageBitmap != null) {
            // The picture is cropped to a square first and then rounded, since the rounding helper
            // takes a square bitmap.
            final Bitmap roundedProfileImageBitmap = BitmapUtils.roundBitmapFromSquareBitmap(BitmapUtils.squareBitmap(profileImageBitmap));

            mImageViewUserProfilePhoto.setImageBitmap(roundedProfileImageBitmap);
        }
    }

    public List<NavigationItem> getNavigationList() {
        // Returns a fresh mutable copy on each call, in enum declaration order, so changing one
        // returned list affects no other caller or the adapter.
        return new ArrayList<NavigationItem>(Arrays.asList(NavigationItem.values()));
    }

    public void resetCurrentSelectedItem() {
        mCurrentSelectedItem = null;
    }

    public NavigationItem getCurrentSelectedItem() {
        return (mCurrentSelectedItem);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has run, because mDrawerLayout is still null.
        return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

    public void setUp(final DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Must be called after onCreateView, since getView() becomes the drawer panel that
        // isDrawerOpen and closeDrawer use.
        mFragmentContainerView = getView();
        mDrawerLayout = drawerLayout;

        // Set a custom shadow that overlays the main content when the drawer opens.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the activity and the navigation drawer.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer events can arrive after the fragment has been removed; the isAdded check
                // keeps getActivity() from being used when it may be null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState reads the drawer's current open state to set the toolbar indicator.
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void selectItem(final NavigationItem item) {

        // Reselecting the current item only closes the drawer and skips the callback, so the
        // activity is not told to rebuild the same screen.
        if (item == mCurrentSelectedItem) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            return;
        }

        mCurrentSelectedItem = item;


        if (mListView != null) {
            // Uses the ordinal as the list position, which holds because rows follow enum order.
            mListView.setItemChecked(item.ordinal(), true);
        }

        DLog.v(TAG, "callbackNavigationFragmentDidChange " + item);
        // mCallback is set in onAttach and cleared in onDetach, so a selection must happen while
        // the fragment is attached.
        mCallback.callbackNavigationFragmentDidChange(item);


        if (mDrawerLayout != null) {
            // The close is delayed so the newly checked row stays visible briefly. mDrawerLayout
            // is checked again inside the runnable because it runs later.
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                }
            }, MS_WAITING_BEFORE_CLOSING_DRAWERLAYOUT);
        }

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mCallback = (NavigationCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no item is selected, so onCreate falls back to ordinal 0.
        if (mCurrentSelectedItem != null) {
            outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedItem.ordinal());
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle consumes the drawer-indicator press first; any other item goes to the default
        // handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        public void callbackNavigationFragmentDidChange(NavigationItem item);
    }

    /**
     * Each entry holds a title string resource and an icon. Declaration order is both the row
     * order and the ordinal stored in saved state.
     */
    public enum NavigationItem {

        ITINERARY(R.string.action_itineraire, R.drawable.ic_menu_itineraire),
        SERVICES(R.string.action_mises_a_dispo, R.drawable.ic_menu_mises_a_dispo),
        NAVIGATION_SETTINGS(R.string.action_navigation, R.drawable.ic_menu_navigation),
        ABOUT(R.string.label_fragment_about, R.drawable.drawer_about);

        public final String title;
        final int iconResId;
        public final int titleResId;

        NavigationItem(final int titleResId, final int iconResId) {
            this.title = null;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }

        NavigationItem(final String title, final int iconResId) {
            this.title = title;
            this.titleResId = -1;
            this.iconResId = iconResId;
        }
    }

    class NavigationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getNavigationList().size();
        }

        @Override
        public NavigationItem getItem(final int position) {
            return getNavigationList().get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0; click handling uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Reuses convertView when one is given. Text and icon are set on every call, so a
            // recycled row never shows another item's content.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_navigation, parent, false);
            }

            final NavigationItem item = getNavigationList().get(position);
            final TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(item.titleResId);
            final ImageView imageView = convertView.findViewById(R.id.imageView);
            imageView.setImageResource(item.iconResId);

            return (convertView);
        }
    }
}
