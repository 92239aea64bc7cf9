package com.telvetec.ralbetia.driver;

import com.google.android.gms.maps.model.LatLng;

/**
 * Durations here are in milliseconds and distances in meters where the name says so.
 */
public class Constants {

    public static final float DIRECTIONS_LINE_WIDTH = 20f;

    //in meters
    public static final long LOCATION_OFF_ROAD_DISTANCE_IN_METERS = 45;

    //in meters
    public static final long LOCATION_MAX_ACCURACY_IN_METERS = 15;

    /**
     * 15000 ms, so location updates are requested every 15 s.
     */
    public static final long LOCATION_REQUEST_INTERVAL_IN_MILLIS = 15000;

    /**
     * 30000 ms. With MAX_GET_DRIVER_NEXT_PLACES_ERROR_BEFORE_WARNING at 3, a back-end failure is
     * reported after about 3 x 30 s = 90 s.
     */
    public static final long NEXT_PLACES_REQUEST_INTERVAL = 30000;

    /**
     * The request number to warn about any back-end failure : Nb Error x NEXT_PLACES_REQUEST_INTERVAL
     */
    public static final int MAX_GET_DRIVER_NEXT_PLACES_ERROR_BEFORE_WARNING = 3;

    /**
     * These OneSignal tag keys are sent for a logged-in driver and deleted on logout. Renaming one
     * means the old tag is never deleted on devices that already have it.
     */
    public static final String ONE_SIGNAL_KEY_ID = "id";
    public static final String ONE_SIGNAL_KEY_EMAIL = "email";
    public static final String ONE_SIGNAL_KEY_TERRITORY = "territory";

    public static final String ERROR_TIMEOUT = "timeout";

    /**
     * amount of meters when arrived to final destination
     */
    public static final float NEAR_FINAL_DESTINATION_DISTANCE_IN_METERS = 200;

    /**
     * Default map center coordinates
     */
    public static final LatLng DEFAULT_CENTER_POSITION = new LatLng(BuildConfig.DEFAULT_LATITUDE, BuildConfig.DEFAULT_LONGITUDE);


    // default zoom for the map
    public static final float DEFAULT_CAMERA_ZOOM = 11.451569f;

    // default zoom while navigating for the map
    public static final float DEFAULT_NAV_ZOOM = 18.650703f;

    // default tilt while navigating for the map
    public static final float DEFAULT_NAV_TILT = 59.841145f;

    /**
     * Maximum distance of deviation or complete cancel of GPS to allow before showing
     * user some warning about how to speak with customer.
     */
    public static final int MAX_DISTANCE_WITHOUT_WARNING_METERS = 100;

    /**
     * Maximum distance of deviation or complete cancel of GPS from current marker to allow before showing
     * user some warning about how to speak with customer.
     * This distance also used if where is no known marker to show as possible customer location
     */
    public static final int MAX_PARKING_DISTANCE_WITHOUT_WARNING_METERS = 500;

    /**
     * Keep view centered on user marker during navigation by moving map to user marker position.
     * If use drag map before this time elapsed from last drag then drag gesture is simply ignored.
     */
    public static final long RECENTER_ON_USER_IF_DRAGGED_AFTER_MS = 5000;


    /**
     * When app is in foreground for too long we expect there's an anomaly about location.
     */
    public static final long LOCATION_SUSPICIOUS_ACTIVITY_IN_MILLIS = 180000L;
}
