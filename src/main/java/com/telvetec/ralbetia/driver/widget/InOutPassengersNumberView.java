/*
 * Shows a place's pickup and dropoff passenger counts side by side, each with a tinted icon on its
 * left. The constructor inflates the shared layout into this view and binds its two TextViews.
 * setup() reads both totals from a JSONPlace and hides a count when it is zero or the place is a
 * parking.
 */
package com.telvetec.ralbetia.driver.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

public class InOutPassengersNumberView extends LinearLayout {

    @BindView(R.id.text_view_pickup_info)
    TextView mTextViewInfoPickUp;

    @BindView(R.id.text_view_dropoff_info)
    TextView mTextViewInfoDropOff;


    /**
     * Tinted on the first setup() and reused on later calls, so tinting happens once per view.
     */
    private Drawable mClientPickUp;

    private Drawable mClientDropOff;

    public InOutPassengersNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InOutPassengersNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with attachToRoot true puts the layout's children inside this view.
        // ButterKnife.bind then fills the two fields, so setup() relies on this having run.
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_in_out_passengers_number, this, true);
        ButterKnife.bind(this, this);

        setOrientation(HORIZONTAL);
    }

    public void setup(@NonNull final JSONPlace pPlace) {
        if (mClientPickUp == null) {
            mClientPickUp = ViewUtils.tint(getContext(), R.drawable.ic_driver_client_pickup, R.color.appThemePickUp);
        }
        if (mClientDropOff == null) {
            mClientDropOff = ViewUtils.tint(getContext(), R.drawable.ic_driver_client_dropoff, R.color.appThemeDropOff);
        }

        int totalPassengers = pPlace.getTotalPassengers(JSONPlaceReservation.Type.PICKUP);
        // For example, a parking with 3 pickups is GONE, a non-parking with 0 is GONE, and a
        // non-parking with 2 is VISIBLE.
        mTextViewInfoPickUp.setVisibility(!pPlace.isParking() && totalPassengers != 0 ? VISIBLE : GONE);
        // The text is set even when hidden; concatenating with "" turns 3 into "3".
        mTextViewInfoPickUp.setText(totalPassengers + "");
        mTextViewInfoPickUp.setCompoundDrawablesWithIntrinsicBounds(mClientPickUp, null, null, null);

        int totalDropOffPassengers = pPlace.getTotalPassengers(JSONPlaceReservation.Type.DROPOFF);
        mTextViewInfoDropOff.setVisibility(!pPlace.isParking() && totalDropOffPassengers != 0 ? VISIBLE : GONE);
        mTextViewInfoDropOff.setText(totalDropOffPassengers + "");
        mTextViewInfoDropOff.setCompoundDrawablesWithIntrinsicBounds(mClientDropOff, null, null, null);
    }
}
