/*
 * Polls the server for the driver's upcoming places at a fixed interval while the driver is in
 * service. A Handler message triggers the sync request, and its result is posted as
 * EventSyncPlaces. This manager's own onEvent then counts failures and schedules the next message,
 * so the loop runs query, event, delay, query until pause() or stop() sets mStopped. start()
 * registers on the event bus and marks the driver in service; an EventDriverServiceEnded clears
 * that state and stops the app service.
 */
package com.telvetec.ralbetia.driver.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvetec.ralbetia.driver.Constants;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.event.EventSyncPlaces;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventDriverServiceEnded;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.PlacesHelper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetSyncDriverPlaces;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.utility.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RoadMapManager {

    private static final String TAG = "RoadMapManager";
    private static RoadMapManager ourInstance;

    private Context mContext;
    private final PlacesQueryHandler mHandler;
    /**
     * Number of REQUEST_FAILED results since the last success. Timeouts and authentication
     * failures neither add to it nor reset it.
     */
    private int mCounterInternetError;
    private AppNotificationManager mNotificationManager = AppNotificationManager.getInstance();
    public static final long NEXT_PLACES_INTERVAL_MS = Constants.NEXT_PLACES_REQUEST_INTERVAL;
    /**
     * True until start(). It is read only when an EventSyncPlaces arrives, to decide whether to
     * schedule another query.
     */
    private boolean mStopped = true;

    private RoadMapManager(Context context) {
        mContext = context;
        mHandler = new PlacesQueryHandler();
        mCounterInternetError = 0;
    }

    public static RoadMapManager getInstance() {
        if (ourInstance == null)
            ourInstance = new RoadMapManager(DriverApp.getAppContext());
        return ourInstance;
    }

    /**
     * Registers before querying so the first result's event reaches onEvent. EventBus throws if
     * start() is called twice without stop() in between.
     */
    public void start() {
        EventBus.getDefault().register(this);
        SharedPrefUtils.saveDriverInService(true);
        resume(0);
    }

    public void resume(long delayMS) {
        mStopped = false;
        /** Add Place Query */
        mHandler.removeMessages(PlacesQueryHandler.QUERY_PLACE);
        if (delayMS == 0) {
            mHandler.sendEmptyMessage(PlacesQueryHandler.QUERY_PLACE);
        } else {
            mHandler.sendEmptyMessageDelayed(PlacesQueryHandler.QUERY_PLACE, delayMS);
        }
    }

    /**
     * Unlike stop(), this stays registered on the event bus. A request already in flight still
     * delivers its event, but with mStopped set no new query is scheduled.
     */
    public void pause() {
        mStopped = true;
        mHandler.removeMessages(PlacesQueryHandler.QUERY_PLACE);
    }

    public void stop() {
        mStopped = true;
        mHandler.removeMessages(PlacesQueryHandler.QUERY_PLACE);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Use SyncPlaces to update Place's list
     */
    public static class PlacesQueryHandler extends Handler {
        public static final int QUERY_PLACE = 1;

        /**
         * The no-argument Handler constructor binds to the looper of the creating thread.
         * getInstance() must therefore first run on a thread with a looper, and queries are
         * dispatched there.
         */
        public PlacesQueryHandler() {
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops any other pending query, so one dispatch yields one request.
            removeMessages(QUERY_PLACE);

            if (msg.what == QUERY_PLACE) { /** APP QUERY PLACE EVERY x INTERVALS */

                DLog.v(TAG, "---> QUERY PLACE <---");

                RalbetiaRestClientRequest.getDriverSyncDriverPlaces(new RalbetiaRestClientCallback() {
                    @Override
                    public void onSuccess(JSONObject response, JSONPopup popup) {
                        JSONResponseGetSyncDriverPlaces serverResponse = new JSONResponseGetSyncDriverPlaces(response);
                        EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.REQUEST_SUCCESS,
                                PlacesHelper.getPlaces(serverResponse),
                                PlacesHelper.getCanceledReservations(serverResponse.getCanceledReservations()),
                                serverResponse.getMessage(),
                                null, null));
                    }

                    @Override
                    public void onFailed(RalbetiaRestErrorCode error, String errorMessage, JSONError jsonError) {
                        // A timeout is recognised only by its error text containing the timeout
                        // marker. It gets its own state, so it does not count toward the failure
                        // warning.
                        if(errorMessage.contains(Constants.ERROR_TIMEOUT)){
                            DLog.v(TAG, "On timeout in RoadMap");
                            EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.REQUEST_TIMEOUT,null,null,null,errorMessage, error));
                        }else{
                            EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.REQUEST_FAILED, null, null, null, errorMessage, error));
                        }
                    }

                    @Override
                    public void onAuthenticationFailed(JSONError jsonError) {
                        // Authentication failures carry the JSON error text as the message and no
                        // error code.
                        EventBus.getDefault().post(new EventSyncPlaces(EventSyncPlaces.State.AUTHENTIFICATION_FAILED, null, null, null, jsonError.toString(),null));
                    }
                });
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventSyncPlaces event) {

        // Reset internet error if needed

        if (event.getState() == EventSyncPlaces.State.REQUEST_SUCCESS) {
            mCounterInternetError = 0;
        }

        // Display internet error if any

        if (event.getState() == EventSyncPlaces.State.REQUEST_FAILED) {
            mCounterInternetError++;
            // Shown on every failure past the limit, not just once. With a limit of 3, the fourth
            // and each later failure shows a toast until a success resets the count.
            if (mCounterInternetError > Constants.MAX_GET_DRIVER_NEXT_PLACES_ERROR_BEFORE_WARNING) {
                Utils.showToast(mContext, event.getError());
            }
        }

        // schedule next places query

        if (!mStopped) {
            resume(RoadMapManager.NEXT_PLACES_INTERVAL_MS);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventDriverServiceEnded event) {
        // AppLocationManager posts this event when the server reports the service is over. The
        // stored bus id set to -1 here is the one AppLocationManager reads when it is constructed.
        SharedPrefUtils.saveDriverInService(false);
        SharedPrefUtils.saveInServiceBusId(-1);

        PlacesHelper.endDivergentShift();

        DriverAppService.doStopService(mContext);
    }
}
