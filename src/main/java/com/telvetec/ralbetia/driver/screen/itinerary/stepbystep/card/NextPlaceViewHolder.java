/*
 * Shows a compact card for an upcoming place: the arrival time in the short time format, the node
 * name, a parking note for parking places, and the in and out passenger counts drawn by
 * InOutPassengersNumberView. It extends RecyclerView.ViewHolder directly rather than
 * PlaceViewHolder, so it declares its own mTimeFormatShort.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.widget.InOutPassengersNumberView;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

import java.text.DateFormat;

public class NextPlaceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Built once with the default locale when the class loads, and shared by every instance.
     */
    protected static final DateFormat mTimeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT);

    TextView mTextViewHour;

    TextView mTextViewNodeName;

    TextView mTextViewInfoParking;

    InOutPassengersNumberView mInOutPassengersNumberView;

    private NextPlaceViewHolder(View itemView) {
        super(itemView);
        // The constructor is private; newInstance inflates cell_next_place against the parent
        // without attaching it, then binds the fields here.
        ButterKnife.bind(this, itemView);
    }

    public static NextPlaceViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_next_place, parent, false);
        return new NextPlaceViewHolder(view);
    }

    public void setUI(JSONPlace place) {
        mTextViewHour.setText(mTimeFormatShort.format(place.getArrivalTime()));
        mTextViewNodeName.setText(place.getNode().getName());

        // Show parking information only for parking places
        mTextViewInfoParking.setVisibility(place.isParking() ? View.VISIBLE : View.GONE);

        // Update 'in-out-passengers'
        mInOutPassengersNumberView.setup(place);
    }
}
