/*
 * Names the numeric error codes the server returns, plus negative codes for conditions found on
 * the device. The REST client assigns these to failures, and valueOf(int) turns a raw server code
 * back into a constant, falling back to UNKNOWN.
 */
package com.telvetec.ralbetia.sdk.http.client;

import com.telvetec.ralbetia.sdk.utility.SDKLog;

public enum RalbetiaRestErrorCode {
    /**
     * Negative values stay clear of the positive server codes; NO_INTERNET is set by the REST
     * client when the host cannot be resolved.
     */
    UNKNOWN(-6661),

    INTERNAL_ERROR(101),
    AUTH_ERROR_INVALID_TOKEN(102),
    AUTH_ERROR_NO_TOKEN(103),
    AUTH_ERROR_NO_ACTIVE_USER(104),
    TELVETEC_SERVER_INTERNAL_ERROR(107),
    ALREADY_CANCELED_RESERVATION(207),
    WRONG_ARGUMENTS(401),
    INTERNAL_SERVER_ERROR(500),
    NO_SERVICE_AVAILABLE(710),
    ZONE_NOTE_AVAILABLE_1(716),
    ZONE_NOTE_AVAILABLE_2(717),
    ZONE_NOTE_AVAILABLE_3(718),
    SEARCH_ON_AN_UNAVAILABLE_LINE(745),
    STOP_SERVICE_801(801),
    STOP_SERVICE_802(802),
    STOP_SERVICE_803(803),
    STOP_SERVICE_804(804),
    STOP_SERVICE_805(805),
    STOP_SERVICE_806(806),
    DRIVER_SHIFT_DID_END_820(820),
    TURN_OFF_LOCATION_821(821),
    LOCATION_IGNORED_823(823),

    /* Errors results got for rides sending */
    BOOKING_NOT_FOUND(205),
    CURRENT_RIDE_NOTIFICATION_CUSTOMER_ON_BOARD(208),
    CURRENT_RIDE_CUSTOMER_DROPPED_OFF(209),
    CURRENT_RIDE_RESERVATION_CANCELLED_BY_USER(210),
    CURRENT_RIDE_RESERVATION_CANCELLED_BY_DRIVER(211),
    CURRENT_RIDE_RESERVATION_CANCELLED_BY_SYSTEM(212),
    CURRENT_RIDE_UPDATED(213),
    CURRENT_RIDE_RESERVATION_CANCELLED_BY_ADMIN(214),

    PHONE_NUMBER_CODE_SENT_RECENTLY(315),

    NO_INTERNET(-6662),
    FETCH_USER_RESPONSE_DID_ARRIVE_AFTER_LOG_OUT(-6663),
    ;

    final private static String TAG = RalbetiaRestErrorCode.class.getSimpleName();
    final private int mCode;

    RalbetiaRestErrorCode(int errorCode) {
        mCode = errorCode;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Overloads the enum's generated valueOf(String). It scans the constants in declaration order
     * and returns the first one with a matching code. An unlisted code such as 999 logs a warning
     * and returns UNKNOWN.
     */
    public static RalbetiaRestErrorCode valueOf(int code) {
        for (RalbetiaRestErrorCode errorCode: RalbetiaRestErrorCode.values()) {
            if (errorCode.mCode == code) {
                return errorCode;
            }
        }
        SDKLog.w(TAG, "Unknown code " + code + " in RalbetiaRestErrorCode. You should implement it !");
        return UNKNOWN;
    }
}
