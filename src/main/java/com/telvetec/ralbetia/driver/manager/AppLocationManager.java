/*
 * Tracks the device position through the fused location provider and reports it to the Ralbetia
 * server for the bus in service. start() registers on the event bus and connects the
 * GoogleApiClient, and its onConnected callback begins updates. Each fix in onLocationChanged is
 * stored, broadcast as EventLocationDidChange and, if enough time has passed, sent to the server.
 * The server reply comes back as EventLocationSentToRalbetia, which onEvent uses to reset both the
 * send throttle and the provider interval. A suspended or failed connection schedules a delayed
 * reconnect that only fires while mIsRunning is set, and stop() clears that flag and removes
 * updates.
 */
package com.telvetec.ralbetia.driver.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvetec.ralbetia.driver.Constants;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.event.EventLocationDidChange;
import com.telvetec.ralbetia.driver.event.EventLocationSentToRalbetia;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventDriverServiceEnded;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponseUpdateDriverLocation;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Consists of a GoogleApiClient to retrieve and process Location requestLocationUpdate
 */
public class AppLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "AppLocationManager";

    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;

    /**
     * Boxed so it can be null; sendLocationToRalbetia and onEvent treat null as no interval known.
     * The 15 000 ms default matches the initial request interval.
     */
    private Long mLocationRefreshIntervalMillis = Constants.LOCATION_REQUEST_INTERVAL_IN_MILLIS; // by default (updated by event EventLocationSentToRalbetia)
    /**
     * Time of the last send attempt, or null until the first send. It is set before the request
     * goes out, so a failed request still holds back the next send for one interval.
     */
    private Date mLocationLastReportingTime;

    // SINGLETON
    private static AppLocationManager ourInstance;

    private AppNotificationManager mNotificationManager = AppNotificationManager.getInstance();

    private boolean mIsRunning;

    /**
     * Bus id sent with each location. It is read from shared preferences at construction, so a
     * recreated instance keeps the bus set by setBusId.
     */
    private int mBusId;

    private AppLocationManager(Context context) {
        mContext = context;
        mBusId = SharedPrefUtils.getBusIdInService();
        buildGoogleApiClient();
    }

    /**
     * Lazily creates the single instance bound to the application context; there is no locking
     * around the null check.
     */
    public static AppLocationManager getInstance() {
        if (ourInstance == null)
            ourInstance = new AppLocationManager(DriverApp.getAppContext());
        return ourInstance;
    }

    /**
     * Must alternate with stop(), because EventBus throws if the same subscriber registers twice.
     * If the client is still connected from an earlier run, updates are requested at once;
     * otherwise onConnected requests them.
     */
    public void start() {

        DLog.v(TAG, "AppLocationManager start()");

        mIsRunning = true;

        EventBus.getDefault().register(this);

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            startLocationUpdates();
        }

        DriverApp.getDebugActivityTracker().startAnomalyDetection();
    }

    public void stop() {

        DLog.v(TAG, "AppLocationManager stop()");

        // Cleared first so that an onConnected or a pending reconnect arriving after this point
        // does nothing.
        mIsRunning = false;

        // Updates are removed but the client is not disconnected, so a later start() takes the
        // isConnected branch and requests updates straight away.
        stopRequestLocation();

        EventBus.getDefault().unregister(this);

        DriverApp.getDebugActivityTracker().stopAnomalyDetection();
        DriverApp.getDebugActivityTracker().reportStop();
    }

    /**
     * Builds a GoogleApiClient.
     * Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        DLog.d(TAG, "buildGoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Kept for the life of the instance; updateLocationFrequency changes its interval in place
        // and registers it again.
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(Constants.LOCATION_REQUEST_INTERVAL_IN_MILLIS);
    }

    @Override
    public void onConnected(Bundle bundle) {
        DLog.d(TAG, "GoogleApiClient -> onConnected");
        // A connection that completes after stop() requests nothing.
        if (mIsRunning) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        DLog.d(TAG, "GoogleApiClient -> onConnectionSuspended " + i);

        // Suspension and failure both go through the same delayed retry.
        tryReconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DLog.d(TAG, "GoogleApiClient -> onConnectionFailed " + connectionResult);

        tryReconnect();
    }

    public void tryReconnect() {

        DLog.v(TAG, "Try to reconnect GoogleApiClient after 5 seconds");

        // The weak reference keeps the pending runnable from holding the manager alive. new
        // Handler() binds to the looper of the calling thread, where the runnable later runs.
        final WeakReference<AppLocationManager> managerRef = new WeakReference<>(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DLog.v(TAG, "Try to reconnect GoogleApiClient manually...");
                AppLocationManager locationManager = managerRef.get();
                if (locationManager != null) {
                    // A connect that fails calls onConnectionFailed again, which schedules the
                    // next attempt, so retries repeat every 5 s until the client connects or
                    // stop() runs.
                    if(locationManager.mIsRunning && !locationManager.mGoogleApiClient.isConnected()) {
                        DLog.v(TAG, "... googleApiClient connect()");
                        locationManager.mGoogleApiClient.connect();
                    } else {
                        DLog.v(TAG, "... but AppLocationManager stopped running (mIsRunning: " + locationManager.mIsRunning + ") or googleApiClient re-connect itself (mGoogleApiClient.isConnected(): " + locationManager.mGoogleApiClient.isConnected() + ").");
                    }
                } else {
                    DLog.v(TAG, "... but AppLocationManager is gone (weak reference is null).");
                }
            }
        }, 5 * 1000);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (!isNewLocationValid(location)) {
            DLog.d(TAG, "Location -> onLocationChanged with a NON-VALID location: " + location);
            return;
        }
        DLog.d(TAG, "Location -> onLocationChanged with location: " + location);

        // Stored before the broadcast, so subscribers that call getLastLocation() during the post
        // see this fix.
        mLastLocation = location;

        // Notify subscribers of the new location

        EventBus.getDefault().post(new EventLocationDidChange(location));

        // Send to Ralbetia

        sendLocationToRalbetia(location);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {

        DLog.d(TAG, "start Location Update");

        // If neither fine nor coarse permission is granted, the request is skipped without notice
        // and no fixes arrive until updates are requested again.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    public void stopRequestLocation() {

        DLog.d(TAG, "stop Location Update");

        // The fused API call needs a connected client, so nothing is removed while disconnected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void updateLocationFrequency() {

        DLog.d(TAG, "update Location Update Frequency (with interval : " + mLocationRefreshIntervalMillis + " ms)");

        // Requesting again with the same listener replaces its earlier request, so the provider
        // switches to the new interval without removing updates first.
        mLocationRequest.setInterval(mLocationRefreshIntervalMillis);

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Send last location to ralbetia
     * Never send location if the time since the last sent location is less than the refresh interval
     * minus 2 seconds, except if this is the first time a location is sent to ralbetia.
     */

    private void sendLocationToRalbetia(Location location) {

        Date now = new Date();

        // On success the parsed reply is posted for onEvent to adapt the interval. Failures other
        // than a finished service are dropped, and the next fix retries once the throttle allows.
        RalbetiaDriverRestClientCallback callback = new RalbetiaDriverRestClientCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONResponseUpdateDriverLocation serverResponse = new JSONResponseUpdateDriverLocation(jsonObject);

                EventBus.getDefault().post(new EventLocationSentToRalbetia(serverResponse));
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode error, String errorMessage) {
                if (DriverAppService.isServiceOver(error)) {

                    DLog.w(TAG, "Stop sending location because service is now over.", null);

                    EventBus.getDefault().post(new EventDriverServiceEnded(error, errorMessage));
                }
            }
        };


        // Sends on the first fix, when no interval is known, or once at least the interval minus 2
        // s has passed. With a 15 000 ms interval, a fix 12 s after the last send is skipped and
        // one at 14 s is sent. The 2 s slack keeps a fix that arrives slightly early from being
        // held back a whole extra interval.
        if (mLocationLastReportingTime == null || mLocationRefreshIntervalMillis == null || (now.getTime() - mLocationLastReportingTime.getTime()) >= (mLocationRefreshIntervalMillis - 2 * 1000)) {


            String text = (mLocationLastReportingTime == null ? "first time" : "after " + (now.getTime() - mLocationLastReportingTime.getTime()) + " ms");

            DLog.v(TAG, "--> SEND LOCATION (" + text + ") <--");


            DriverApp.getDebugActivityTracker().resetAnomalyDetectionTimer();

            mLocationLastReportingTime = now;

            // The current interval is sent along with the location.
            RalbetiaRestClientRequest.updateDriverLocation(mBusId, location, mLocationRefreshIntervalMillis, callback);

        } else {

            // Only reached when mLocationLastReportingTime is set, because a null value takes the
            // send branch.
            DLog.d(TAG, "Send location aborted (already reported " + (now.getTime() - mLocationLastReportingTime.getTime()) + " ms ago)");

        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventLocationSentToRalbetia event) {

        // update frequency if necessary

        if (mLocationRefreshIntervalMillis == null || mLocationRefreshIntervalMillis != (1000 * event.getServerResponse().getFrequencyInSeconds())) {

            mLocationRefreshIntervalMillis = (1000L * event.getServerResponse().getFrequencyInSeconds());

            // The new interval is stored even when the client is disconnected; in that case only
            // the send throttle uses it.
            if (mGoogleApiClient.isConnected()) {
                updateLocationFrequency();
            } else {
                DLog.w(TAG, "Refresh location update frequency but Google Api Client not connected anymore.", null);
            }
        }
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public void setBusId(int busId) {
        mBusId = busId;
        // Persisted so that a new instance, whose constructor reads the stored id, reports for the
        // same bus.
        SharedPrefUtils.saveInServiceBusId(busId);
    }

    private boolean isNewLocationValid(Location location) {
        return true;
    }
}
