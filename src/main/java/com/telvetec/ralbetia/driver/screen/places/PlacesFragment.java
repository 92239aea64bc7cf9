/*
 * Shows the places of one service in a vertical list and fetches them again each time the fragment
 * resumes. onResume registers with the default EventBus, shows the progress bar and fires the
 * service-details request. The request callback posts a success or failure event rather than
 * touching views. The matching @Subscribe handler then hides the progress bar and either fills the
 * adapter or shows an alert. onPause unregisters, so this fragment receives no events posted while
 * it is paused.
 */
package com.telvetec.ralbetia.driver.screen.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.screen.places.event.EventPlacesRequestFailed;
import com.telvetec.ralbetia.driver.screen.places.event.EventPlacesRequestSucceeded;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.VerticalSpaceItemDecoration;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponseGetServiceDetails;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PlacesFragment extends BaseFragment {

    private static final String ARGS_SERVICE_ID = "args-service-id";
    private PlaceAdapter mAdapter;

    RecyclerView mRecyclerView;

    ProgressBar mProgressBar;

    /**
     * The service id travels in the arguments Bundle, so onResume can read it from getArguments()
     * on every resume.
     */
    public static PlacesFragment newInstance(int serviceId) {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_SERVICE_ID, serviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_places, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before the RecyclerView setup below, which dereferences mRecyclerView.
        ButterKnife.bind(this, view);
        mAdapter = new PlaceAdapter();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getContext(), 10));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens before the request is sent, so a result event has a subscriber; it
        // is paired with unregister in onPause.
        EventBus.getDefault().register(this);
        // The list stays hidden until the success handler swaps the two visibilities back.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // A new request is sent on each resume, so coming back to this screen refreshes the list.
        RalbetiaRestClientRequest.getDriverServiceDetails(getArguments().getInt(ARGS_SERVICE_ID), new RalbetiaDriverRestClientCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The JSON is parsed here in the callback, and the parsed response travels inside
                // the event to the subscriber.
                JSONResponseGetServiceDetails response = new JSONResponseGetServiceDetails(jsonObject);
                EventBus.getDefault().post(new EventPlacesRequestSucceeded(response));
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode errorCode, String errorDescription) {
                EventBus.getDefault().post(new EventPlacesRequestFailed(errorCode, errorDescription));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventRequestSuccess(EventPlacesRequestSucceeded event) {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setPlaces(event.response.getPlaces());
    }

    @Subscribe
    public void onEventRequestFail(EventPlacesRequestFailed event) {
        mProgressBar.setVisibility(View.GONE);
        AlertHelper.showAlertDialog(getContext(), event.error);
    }
}
