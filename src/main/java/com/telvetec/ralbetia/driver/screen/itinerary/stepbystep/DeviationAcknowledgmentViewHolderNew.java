/*
 * Builds a standalone deviation-acknowledgment card from the same cell layout, outside any
 * RecyclerView. The constructor inflates the view without attaching it, binds its fields, then
 * calls bind. A tap on OK swaps the button for the progress bar and posts an
 * EventDeviationConfirmAction for the place on the default EventBus.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event.EventDeviationConfirmAction;

import org.greenrobot.eventbus.EventBus;

public class DeviationAcknowledgmentViewHolderNew {

    private static final String TAG = DeviationAcknowledgmentViewHolderNew.class.getSimpleName();

    TextView mTextViewNewAddress;

    Button mButtonOk;

    ProgressBar mProgressBar;

    private View mView;

    public DeviationAcknowledgmentViewHolderNew(
            Context context, LinearLayout linearlayoutContainer, Place place) {
        // attachToRoot is false, so the caller must add getView() to the container itself.
        mView = LayoutInflater.from(context).inflate(R.layout.cell_deviation_acknowledgment, linearlayoutContainer, false);
        ButterKnife.bind(this, mView);
        bind(place);
    }

    public void bind(Place place) {
        mTextViewNewAddress.setText(place.getNode().getPosition().getAddress());
        mProgressBar.setVisibility(View.GONE);
        mButtonOk.setVisibility(View.VISIBLE);
        // Calling bind again resets the idle state and replaces this listener, so a later tap
        // posts the newest place.
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressBar.setVisibility(View.VISIBLE);
                mButtonOk.setVisibility(View.GONE);

                EventBus.getDefault().post(new EventDeviationConfirmAction(place));
            }
        });
    }

    public View getView() {
        return mView;
    }

}
