/*
 * Renders one passenger reservation row: the name, pickup and drop-off lines with short times, a
 * colored status label and a call button. bind stores the reservation and reads server feature
 * flags from ParametersManager. Those flags decide whether the call button shows and whether only
 * the first name appears. bind then formats the two address lines from string resources as HTML
 * and delegates to setStatus. setStatus picks the label text and background color from the
 * passenger status, using the reservation status wording for cancelled passengers.
 */
package com.telvetec.ralbetia.driver.screen.reservations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverReservationStatus;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

import java.text.DateFormat;

class ReservationStatusViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared tinted drawables, created by the first holder that needs them and reused by every
     * later holder, so rows are not tinted again.
     */
    private static Drawable sDotArrival;
    private static Drawable sDotDeparture;

    ImageButton mImageButton;

    TextView mTextViewName;

    TextView mTextViewDeparture;

    TextView mTextViewArrival;

    TextView mTextViewStatus;

    ImageView mImageViewDotDeparture;

    ImageView mImageViewDotArrival;

    private JSONDriverReservationStatus mReservation;

    /**
     * Each holder has its own short time format in the device's default locale, used for both
     * pickup and drop-off times.
     */
    private DateFormat mTimeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT);

    public ReservationStatusViewHolder(View itemView) {
        super(itemView);
        // Views are bound before tintDrawables, which sets images on the dot ImageViews.
        ButterKnife.bind(this, itemView);
        tintDrawables(itemView.getContext());
    }

    private void tintDrawables(Context context) {
        // The null checks make tinting happen once per process, using the context of the first
        // holder created.
        if (sDotArrival == null) {
            sDotArrival = ViewUtils.tint(context,R.drawable.dot_arrival,R.color.appThemeDropOff);
        }
        if (sDotDeparture == null) {
            sDotDeparture = ViewUtils.tint(context,R.drawable.dot_departure,R.color.appThemePickUp);
        }
        mImageViewDotDeparture.setImageDrawable(sDotDeparture);
        mImageViewDotArrival.setImageDrawable(sDotArrival);
    }


    public String getString(int resId, Object... args) {
        return itemView.getContext().getString(resId, args);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(itemView.getContext(), resId);
    }

    public void bind(JSONDriverReservationStatus reservation) {
        // Visibility is set on every bind because holders are recycled across rows; the flag comes
        // from server parameters.
        mImageButton.setVisibility(ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getCallCustomer().isEnable() ? View.VISIBLE : View.GONE);
        // Kept so onClickCall can read the customer's name and phone number when the button is
        // tapped.
        mReservation = reservation;
        // When the private last name setting is enabled, only the first name is shown; otherwise
        // the full value from getName is shown.
        mTextViewName.setText(ParametersManager.INSTANCE.getServerParameters().getUserSettings().getPrivateLastName().isEnable() ? reservation.getCustomer().getFirstName() : reservation.getCustomer().getName());
        // The string resource gets the formatted time and address as format arguments and is then
        // parsed as HTML, so markup in the resource shows as styled text.
        String departure = getString(R.string.passenger_list_departure, mTimeFormatShort.format(reservation.getPickUpTime()), reservation.getPickUpAddress());
        mTextViewDeparture.setText(Html.fromHtml(departure));
        String arrival = getString(R.string.passenger_list_arrival, mTimeFormatShort.format(reservation.getDropOffTime()), reservation.getDropOffAddress());
        mTextViewArrival.setText(Html.fromHtml(arrival));
        setStatus(reservation);
    }

    public void onClickCall(ImageButton imageButton) {
        Helper.callCustomer(imageButton.getContext(), mReservation.getCustomer().getName(), mReservation.getCustomer().getPhoneNumber());
    }

    public void setStatus(JSONDriverReservationStatus reservation) {
        // A passenger status not handled below keeps these defaults: empty text on a color int of
        // 0, which Android draws as transparent.
        int color = 0;
        String text = "";
        switch (reservation.getPassengerStatus()) {
            case INITIAL:
                text = getString(R.string.passenger_status_initial);
                color = getColor(R.color.passenger_status_initial);
                break;
            case ONBOARD:
                text = getString(R.string.passenger_status_picked_up);
                color = getColor(R.color.passenger_status_picked_up);
                break;
            case DROPPED_OFF:
                text = getString(R.string.passenger_status_dropped_off);
                color = getColor(R.color.passenger_status_dropped_off);
                break;
            case CANCELLED:
                // For cancelled passengers the text comes from the reservation's own status, so
                // the label says who cancelled or changed it. The color is the same cancelled
                // color in every such case.
                text = getReservationStatusWording(reservation.getStatus());
                color = getColor(R.color.passenger_status_cancelled);
                break;
        }
        mTextViewStatus.setBackgroundColor(color);
        mTextViewStatus.setText(text);
    }

    private String getReservationStatusWording(JSONDriverReservationStatus.Status status) {
        switch (status) {
            case CANCELED_BY_USER:
                return getString(R.string.passenger_status_cancelled_by_user);
            case CHANGED_BY_USER:
                return getString(R.string.reservation_status_changed_by_user);
            case CANCELED_BY_SYSTEM:
                return getString(R.string.passenger_status_cancelled_by_system);
            case CANCELED_BY_DRIVER:
                return getString(R.string.passenger_status_cancelled_by_driver);
            case CANCELED_BY_ADMIN:
                return getString(R.string.reservation_status_cancelled_by_admin);
            case CHANGED_BY_ADMIN:
                return getString(R.string.reservation_status_changed_by_admin);
            // Any other reservation status gets the cancelled-by-system wording.
            default:
                return getString(R.string.passenger_status_cancelled_by_system);
        }
    }

}
