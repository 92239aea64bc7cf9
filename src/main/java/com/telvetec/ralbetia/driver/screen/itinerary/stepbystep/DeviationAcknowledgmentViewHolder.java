/*
 * A RecyclerView card that asks the driver to acknowledge a new address for a place. newInstance
 * inflates the cell layout, and the constructor binds its views. setUI shows the address and puts
 * the card in its idle state. A tap on OK switches the card to the progress bar and passes this
 * holder to the DriverActionCallback, which reads the place back through getPlace.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.DriverActionCallback;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.PlaceViewHolder;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

public class DeviationAcknowledgmentViewHolder extends PlaceViewHolder {

    private static final String TAG = DeviationAcknowledgmentViewHolder.class.getSimpleName();

    TextView mTextViewNewAddress;

    Button mButtonOk;

    ProgressBar mProgressBar;

    /**
     * Set by setUI and null until the first bind, so getPlace returns null before then.
     */
    private JSONPlace mPlace;
    private final DriverActionCallback mCallback;

    public DeviationAcknowledgmentViewHolder(View itemView, DriverActionCallback callback) {
        super(itemView);
        mCallback = callback;
        ButterKnife.bind(this, itemView);
    }

    public static DeviationAcknowledgmentViewHolder newInstance(ViewGroup parent, DriverActionCallback callback) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_deviation_acknowledgment, parent, false);
        return new DeviationAcknowledgmentViewHolder(v, callback);
    }

    @Override
    public void setUI(@NonNull JSONPlace place) {
        super.setUI(place);

        mPlace = place;
        mTextViewNewAddress.setText(place.getNode().getPosition().getAddress());
        // Both views are reset because a recycled holder may still be showing the progress bar
        // from an earlier tap.
        mProgressBar.setVisibility(View.GONE);
        mButtonOk.setVisibility(View.VISIBLE);
    }

    void onClickLetsGo() {
        mProgressBar.setVisibility(View.VISIBLE);
        mButtonOk.setVisibility(View.GONE);
        // The callback receives the holder rather than the place, so it can reach the card as well
        // as getPlace().
        mCallback.onAcknowledgeDeviationClicked(this);
    }

    public JSONPlace getPlace() {
        return mPlace;
    }
}
