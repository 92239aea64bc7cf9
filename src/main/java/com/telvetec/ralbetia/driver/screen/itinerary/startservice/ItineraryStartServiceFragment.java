/*
 * Start-of-service screen. On every resume it greets the driver, shows a spinner, hides the start
 * button and asks the server for the current driver service. A static callback holding a weak
 * reference passes the reply back only while the fragment is still attached. There are three
 * outcomes. With no service, it shows the button and the server's message. With a ready service,
 * it saves the service data and hands control to the host through Callback. Otherwise it saves the
 * data, records the bus id, and shows the next service's details with the button. Tapping the
 * button checks location, starts the service, and notifies the host on success.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.startservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverService;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponseGetCurrentDriverService;
import com.telvetec.ralbetia.sdk.http.json.model.user.JSONBusProfile;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

import org.json.JSONObject;

public class ItineraryStartServiceFragment extends BaseFragment {
    private static final String TAG = ItineraryStartServiceFragment.class.getSimpleName();

    public static ItineraryStartServiceFragment newInstance() {
        return new ItineraryStartServiceFragment();
    }

    // Bound by ItineraryStartServiceFragment$$ViewBinder
    CircleImageView mImageViewProfilePicture;
    TextView mTextViewWelcome;
    RelativeLayout mBlockNextPlace;
    TextView mTextViewDate;
    TextView mTextViewHour;
    TextView mTextViewAddress;
    ProgressBar mProgressBar;
    TextView mTextViewApiMessage;
    TextView mTextViewNextService;
    Button mButtonStartService;
    TextView mTextViewBusPlateInfo;

    /**
     * Both formats use the default locale at the time the fragment is built: short times for the
     * hour line and medium dates for the date line.
     */
    private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Set in onAttach from the host context. It is read in both places the host is told that a
     * service has started.
     */
    private Callback mCallback;

    public interface Callback {
        void onDriverServiceStarted(Boolean displayDivergentTab);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise this cast throws ClassCastException
        // during attach.
        mCallback = (Callback) context;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_itinerary_start_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Runs after binding, because it writes to mImageViewProfilePicture.
        tintDrawables();
    }

    private void tintDrawables() {
        // The default picture is always used here, decoded and tinted with the theme's primary
        // colour; no user photo is loaded.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_picture);
        mImageViewProfilePicture.setImageBitmap(ViewUtils.tint(getContext(), bitmap, R.color.appThemePrimary));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Driver.getCurrentUser() is dereferenced with no null check, so a current user must exist
        // when the screen resumes.
        mTextViewWelcome.setText(getString(R.string.itinerary_start_welcome, Driver.getCurrentUser().getName()));

        showProgressBar();
        // Hidden until the server replies. Both the success handler and the failure handler make
        // it visible again.
        mButtonStartService.setVisibility(View.GONE);
        // Sent on every resume, so returning to the screen refreshes the next-service block.
        RalbetiaRestClientRequest.getCurrentDriverService(new CurrentDriverServiceCallback(this));
    }

    public void onClickStartService() {
        Context context = getContext();

        // Returns before the loading dialog appears, so no request is sent while location is off.
        if (!Utils.isLocationEnabled(context)) {
            AlertHelper.showAlertEnableLocation(context, true);

            return;
        }

        ProgressDialog loading = AlertHelper.showLoading(context);

        // On success the host gets whatever divergent-tab flag saveCurrentServiceData last stored
        // in prefs, not a value from this response.
        RalbetiaRestClientRequest.startDriverService(new RalbetiaDriverRestClientCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is dismissed only while the fragment is added. The host is notified
                // either way.
                if (isAdded()) {loading.dismiss();}
                mCallback.onDriverServiceStarted(SharedPrefUtils.getDisplayDivergentTab());
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                if (isAdded()) {loading.dismiss();}
                // Shows the server's error message in a dialog over the host activity.
                AlertUtils.showAlertDialog(ItineraryStartServiceFragment.this.getActivity(), errorMessage);
            }
        });
    }

    private void showEmptyNextPlace(String message) {
        mTextViewApiMessage.setVisibility(View.VISIBLE);
        mTextViewApiMessage.setText(message);
    }

    private void hideEmptyNextPlace() {
        mTextViewApiMessage.setVisibility(View.GONE);
    }

    /**
     * With a null service the block is shown, but the hour, date and address are made INVISIBLE
     * and their text is left as it was.
     */
    public void showNextPlaceBlock(@Nullable JSONDriverService service) {
        mTextViewNextService.setVisibility(View.VISIBLE);

        mBlockNextPlace.setVisibility(View.VISIBLE);
        mTextViewHour.setVisibility(service != null ? View.VISIBLE : View.INVISIBLE);
        mTextViewDate.setVisibility(service != null ? View.VISIBLE : View.INVISIBLE);
        mTextViewAddress.setVisibility(service != null ? View.VISIBLE : View.INVISIBLE);

        initNextServiceView(service);
    }

    private void initNextServiceView(@Nullable JSONDriverService service) {
        if (service != null) {
            mTextViewDate.setText(mDateFormat.format(service.getStartDate()));
            // The hour line fills itinerary_start_hour with the start and end times in the short
            // time format.
            mTextViewHour.setText(getString(R.string.itinerary_start_hour, mTimeFormat.format(service.getStartDate()), mTimeFormat.format(service.getEndDate())));
            mTextViewAddress.setText(getString(R.string.itinerary_start_address, service.getAddress()));

            JSONBusProfile bus = service.getBus();
            manageBusPlateInfo(bus);
        }
    }

    /**
     * A missing bus sets the plate to GONE instead of leaving the previous plate's text on screen.
     */
    private void manageBusPlateInfo(@Nullable JSONBusProfile busProfile) {
        if (busProfile != null) {
            mTextViewBusPlateInfo.setVisibility(View.VISIBLE);
            mTextViewBusPlateInfo.setText(busProfile.getPlate());
        } else {
            mTextViewBusPlateInfo.setVisibility(View.GONE);
        }
    }

    public void hideNextPlaceBlock() {
        mTextViewNextService.setVisibility(View.INVISIBLE);
        mBlockNextPlace.setVisibility(View.INVISIBLE);
    }

    public void showProgressBar() {
        // Hides the next-place views and the message first, so results from an earlier resume are
        // not shown while loading.
        mBlockNextPlace.setVisibility(View.INVISIBLE);
        mTextViewNextService.setVisibility(View.INVISIBLE);
        mTextViewApiMessage.setVisibility(View.GONE);

        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The weak reference lets the pending request run without keeping the fragment alive; if the
     * fragment has been collected, get() returns null.
     */
    private static class CurrentDriverServiceCallback extends RalbetiaDriverRestClientCallback {
        private final WeakReference<ItineraryStartServiceFragment> mWR;

        public CurrentDriverServiceCallback(ItineraryStartServiceFragment fragment) {
            mWR = new WeakReference<>(fragment);
        }

        // True while the fragment is still attached to a live activity
        boolean canContinue(Fragment fragment) {
            // The null check comes first because the weak reference may already have been cleared.
            return fragment != null
                && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()
                && !fragment.isRemoving()
                && fragment.isAdded();
        }

        @Override
        public void onSuccess(JSONObject response) {
            ItineraryStartServiceFragment fragment = mWR.get();
            // A reply that arrives after the fragment has gone is dropped with no UI change.
            if (!canContinue(fragment)) {return;}

            fragment.onCurrentDriverServiceCallSuccess(response);
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
            ItineraryStartServiceFragment fragment = mWR.get();
            if (!canContinue(fragment)) {return;}

            fragment.onCurrentDriverServiceCallFail();
        }
    }

    private void onCurrentDriverServiceCallSuccess(JSONObject response) {
        hideProgressBar();

        JSONResponseGetCurrentDriverService jsonResponse =
            new JSONResponseGetCurrentDriverService(response);

        JSONDriverService currentService = jsonResponse.getCurrentDriverService();

        // With no current service, the server's message explains why and the driver may start a
        // service.
        if (currentService == null) {
            mButtonStartService.setVisibility(View.VISIBLE);

            hideNextPlaceBlock();
            showEmptyNextPlace(jsonResponse.getMessage());
        } else if (currentService.isDriverServiceReady()) {
            saveCurrentServiceData(currentService);
            mCallback.onDriverServiceStarted(currentService.displayDivergentTab());
        } else {
            saveCurrentServiceData(currentService);

            if (currentService.getBus() != null) {
                // The bus id is stored in the AppLocationManager singleton only when the service
                // has a bus.
                AppLocationManager.getInstance().setBusId(currentService.getBus().getId());
            }

            mButtonStartService.setVisibility(View.VISIBLE);

            showNextPlaceBlock(currentService);
            hideEmptyNextPlace();
        }
    }
    /**
     * The service id and the divergent-tab flag go to shared prefs, where onClickStartService and
     * ItineraryFragment later read the flag.
     */
    private void saveCurrentServiceData(JSONDriverService jsonDriverService) {
        SharedPrefUtils.saveCurrentServiceId(jsonDriverService.getId());
        SharedPrefUtils.saveDisplayDivergentTab(jsonDriverService.displayDivergentTab());
    }

    /**
     * On failure only the spinner goes and the button comes back. No message is shown, and the
     * next-place block stays hidden, as showProgressBar left it.
     */
    private void onCurrentDriverServiceCallFail() {
        hideProgressBar();

        mButtonStartService.setVisibility(View.VISIBLE);
    }
}
