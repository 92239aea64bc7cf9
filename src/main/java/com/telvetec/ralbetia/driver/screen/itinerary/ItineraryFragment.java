/*
 * Shows one of two child screens in R.id.container, chosen in onStart from the in-service flag in
 * shared prefs: the step-by-step itinerary or the start-service screen. The step-by-step path
 * needs location services on and fine or coarse location permission. If location is off it shows
 * one alert and stops. If permission is missing it asks for it and stops; a grant raises a flag
 * that onResume acts on by retrying. Once both checks pass it starts DriverAppService and hands
 * displayDivergentTab to the child fragment as an argument.
 */
package com.telvetec.ralbetia.driver.screen.itinerary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.startservice.ItineraryStartServiceFragment;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.ItineraryStepByStepFragment;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

public class ItineraryFragment extends BaseFragment {
    private static final String TAG = ItineraryFragment.class.getSimpleName();

    /**
     * Only results with this code are handled here; results with any other code go to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private boolean mReturningWithPermissionsResult;
    /**
     * Held so repeated calls to showItineraryStepByStep do not stack alerts; onStop dismisses and
     * clears it, so the next start can show it again.
     */
    private AlertDialog mAlertDialogTurnOnLocation;
    private static final String EXTRA_DISPLAY_DIVERGENT_TAB = "EXTRA-DISPLAY-DIVERGENT-TAB";
    /**
     * Loaded from shared prefs in onViewCreated, and loaded again in onStart only when the driver
     * is in service.
     */
    public boolean displayDivergentTab = false;

    public static ItineraryFragment newInstance() {
        return new ItineraryFragment();
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_itinerary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        displayDivergentTab = SharedPrefUtils.getDisplayDivergentTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show the itinerary view based on the service state stored in shared prefs
        if (SharedPrefUtils.isDriverInService()) {
            DLog.v(TAG, "Driver was in service (shared pref) -> show itinerary stepbystep.");
            // Loaded again because prefs can change after the view is created;
            // ItineraryStartServiceFragment.saveCurrentServiceData writes this value.
            displayDivergentTab = SharedPrefUtils.getDisplayDivergentTab();
            showItineraryStepByStep();
        } else {
            showItineraryInitial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A granted permission only raises this flag; the screen is swapped here, once resumed.
        // The flag is cleared on every resume, set or not.
        if (mReturningWithPermissionsResult) {
            showItineraryStepByStep();
        }
        mReturningWithPermissionsResult = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAlertDialogTurnOnLocation != null) {
            mAlertDialogTurnOnLocation.dismiss();
            mAlertDialogTurnOnLocation = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is raised only if fine or coarse location was granted, so a refusal is not
        // asked again on resume. Other request codes go to the superclass.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (int result : grantResults) {
                // Any single grant is enough: for grantResults {DENIED, GRANTED} the flag goes
                // false, then true. An empty array leaves the flag as it was.
                mReturningWithPermissionsResult |= result == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showItineraryStepByStep() {
        // With location off, no permission request is made and the service is not started; a new
        // alert is built only if none is held.
        if (!Utils.isLocationEnabled(getContext())) {
            if (mAlertDialogTurnOnLocation == null) {
                mAlertDialogTurnOnLocation = AlertHelper.showAlertEnableLocation(getContext(), false);
            }

            return;
        }

        // A request is made only when both permissions are missing, so either one on its own lets
        // the flow continue.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives asynchronously in onRequestPermissionsResult, and onResume then
            // calls this method again.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSIONS);
            return;
        }

        // Ensure service start
        DriverAppService.doStartService(getActivity());
        // Show step by step
        ItineraryStepByStepFragment fragment = ItineraryStepByStepFragment.newInstance();
        Bundle args = new Bundle();
        // The flag is passed to the child under the private EXTRA_DISPLAY_DIVERGENT_TAB key.
        args.putBoolean(EXTRA_DISPLAY_DIVERGENT_TAB, displayDivergentTab);
        fragment.setArguments(args);
        // replace removes whatever child the container holds, so repeated calls leave a single
        // child.
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showItineraryInitial() {
        // Uses the same container as the step-by-step screen, so the two screens replace each
        // other.
        getChildFragmentManager().beginTransaction().replace(R.id.container, ItineraryStartServiceFragment.newInstance()).commit();
    }
}
