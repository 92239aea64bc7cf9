/*
 * Shows pickup and dropoff passenger counts side by side, using the same layout as the older view
 * but with white arrow icons on the right. The counts come either from a Place through setup() or
 * from a JSONPlace through setupFromJson(). Both paths create the icons first, then fill the
 * pickup view, then the dropoff view. A count is hidden when it is zero or the place is a parking.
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
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;
import com.telvetec.ralbetia.sdk.utility.ViewUtils;

public class InOutPassengersNumberViewNew extends LinearLayout {

    @BindView(R.id.text_view_pickup_info)
    TextView mTextViewInfoPickUp;

    @BindView(R.id.text_view_dropoff_info)
    TextView mTextViewInfoDropOff;


    /**
     * White up and down arrows, created on the first setup call and reused afterwards.
     */
    private Drawable mPickupIcon;

    private Drawable mDropoffIcon;

    public InOutPassengersNumberViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InOutPassengersNumberViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_in_out_passengers_number, this, true);
        ButterKnife.bind(this, this);

        setOrientation(HORIZONTAL);
    }

    public void setup(@NonNull final Place pPlace) {
        // The icons must exist before the init methods attach them to the text views.
        initIcons();

        initPickupsToDo(pPlace.getTotalPickupPassengers(), pPlace.isParking());
        initDropoffToDo(pPlace.getTotalDropoffPassengers(), pPlace.isParking());
    }

    public void setupFromJson(@NonNull final JSONPlace pPlace) {
        // Here the totals come from the place's reservations, counted by type.
        initIcons();

        initPickupsToDo(pPlace.getTotalPassengers(JSONPlaceReservation.Type.PICKUP), pPlace.isParking());
        initDropoffToDo(pPlace.getTotalPassengers(JSONPlaceReservation.Type.DROPOFF), pPlace.isParking());
    }

    private void initIcons() {
        if (mPickupIcon == null) {
            mPickupIcon = ViewUtils.tint(getContext(), R.drawable.ic_arrow_up, android.R.color.white);
        }
        if (mDropoffIcon == null) {
            mDropoffIcon = ViewUtils.tint(getContext(), R.drawable.ic_arrow_down, android.R.color.white);
        }
    }

    /**
     * When pIsParking is true, the count is hidden whatever its value.
     */
    private void initPickupsToDo(final int pPickupPassengers, final boolean pIsParking) {
        // For example, 4 pickups at a non-parking place show "4", while 4 pickups at a parking
        // place are hidden.
        mTextViewInfoPickUp.setVisibility(!pIsParking && pPickupPassengers != 0 ? VISIBLE : GONE);
        mTextViewInfoPickUp.setText(pPickupPassengers + "");
        mTextViewInfoDropOff.setActivated(false);

        // The arrow goes in the end (right) slot, unlike the older view, which puts its icon on
        // the left.
        mTextViewInfoPickUp.setCompoundDrawablesWithIntrinsicBounds(null, null, mPickupIcon, null);
    }

    private void initDropoffToDo(final int pDropoffPassengers, final boolean pIsParking) {
        mTextViewInfoDropOff.setVisibility(!pIsParking && pDropoffPassengers != 0 ? VISIBLE : GONE);
        mTextViewInfoDropOff.setText(pDropoffPassengers + "");
        // Because setup runs this after initPickupsToDo, the dropoff view ends up activated.
        mTextViewInfoDropOff.setActivated(true);

        mTextViewInfoDropOff.setCompoundDrawablesWithIntrinsicBounds(null, null, mDropoffIcon, null);
    }
}
