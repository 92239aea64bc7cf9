/*
 * Shows the card for a parking stop the driver is currently in: the address, the minutes left
 * until departure refreshed once a minute, and a leave button. setUI stores the place and starts
 * the timer through MyHandler. Tapping the button swaps it for a progress bar and posts an
 * EventDriverWantToLeaveParking on the default EventBus. The showLoading(false) in the next setUI
 * puts the button back.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.EventDriverWantToLeaveParking;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class InParkingViewHolder extends PlaceViewHolder {
    TextView mTextViewTimeLeft;

    TextView mTextViewAddress;

    Button mButtonLeavePlace;

    ProgressBar mProgressBar;

    private JSONPlace mPlace;

    private Handler mHandler;

    public InParkingViewHolder(View v) {
        super(v);

        ButterKnife.bind(this, itemView);

        // The handler is created on the constructing thread's Looper, so the minute refreshes run
        // on that thread.
        mHandler = new MyHandler(this);
    }

    public static InParkingViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_in_parking, parent, false);
        return new InParkingViewHolder(view);
    }

    @Override
    public void setUI(JSONPlace place) {
        super.setUI(place);

        this.mPlace = place;

        // The TIMER message refreshes the text at once and then re-posts itself every minute.
        // mPlace must be set first, since the refresh reads it.
        mHandler.sendEmptyMessage(MyHandler.TIMER);

        mTextViewAddress.setText(place.getNode().getPosition().getAddress());

        // canLeavePlace only enables or disables the button; showLoading still decides whether it
        // is visible.
        mButtonLeavePlace.setEnabled(place.canLeavePlace());

        showLoading(false);
    }

    private void refreshMinutesLeft() {
        Context context = mTextViewTimeLeft.getContext();
        int minutesLeft = this.getMinutesLeft(mPlace.getDepartureTime());
        mTextViewTimeLeft.setText(context.getString(R.string.in_parking_time_left, minutesLeft));
    }

    private int getMinutesLeft(Date depatureDate) {
        Date now = new Date();
        // Float division followed by an int cast truncates toward zero. With 150 000 ms left the
        // value is 2.5 and the card shows 2; at 90 000 ms past departure it is -1.5 and shows -1.
        float diffInMinutes = (depatureDate.getTime() - now.getTime()) / (60 * 1000.0f);
        return (int) diffInMinutes;
    }

    public void showLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        mButtonLeavePlace.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    // Some click listeners
    // region click actions
    void onClickGo() {
        showLoading(true);

        EventBus.getDefault().post(new EventDriverWantToLeaveParking(mPlace.getId()));
    }
    // endregion

    public static class MyHandler extends Handler {
        // message code for the timer
        private static final int TIMER = 1;

        /**
         * The weak reference lets the holder be collected while timer messages are still queued.
         * Once it is gone, dispatchMessage returns without re-posting and the loop ends.
         */
        private final WeakReference<InParkingViewHolder> mWR;

        public MyHandler(InParkingViewHolder parent) {
            this.mWR = new WeakReference<>(parent);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (this.mWR.get() == null) {
                return;
            }
            switch (msg.what) {
                case TIMER:
                    // refresh the waiting time every minute
                    mWR.get().refreshMinutesLeft();
                    this.sendEmptyMessageDelayed(TIMER, 1000 * 60); /* one minute */
                    break;
                default:
                    break;
            }
        }
    }
}
