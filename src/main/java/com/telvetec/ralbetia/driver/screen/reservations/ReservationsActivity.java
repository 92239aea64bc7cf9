/*
 * Hosts the passengers screen. createIntent packs two string lists into the launch Intent, and
 * onCreate reads them back and passes them to a MyRidersFragment. The fragment goes into the
 * standard container layout under a toolbar titled with the passengers menu label and showing a
 * back arrow.
 */
package com.telvetec.ralbetia.driver.screen.reservations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.BaseActivity;

import java.util.ArrayList;

public class ReservationsActivity extends BaseActivity {

    private static final String EXTRA_NEXT_BOOKING_PLACES = "extra_next_bookings_places";
    private static final String EXTRA_CANCELED_RESERVATIONS = "extra_canceled_reservations";

    FrameLayout mContainer;

    Toolbar mToolbar;

    private final String TAG = "ReservationsActivity";


    /**
     * Both lists go into one extras Bundle under separate keys. Either list may be null, and then
     * the matching getStringArrayListExtra in onCreate returns null.
     */
    public static Intent createIntent(Context context, ArrayList<String> nextBookingPlaces, ArrayList<String> cancelledReservations) {
        Intent intent = new Intent(context, ReservationsActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXTRA_NEXT_BOOKING_PLACES, nextBookingPlaces);
        extras.putStringArrayList(EXTRA_CANCELED_RESERVATIONS, cancelledReservations);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standard);
        ButterKnife.bind(this);

        // These keys must match the ones used in createIntent, or the lists arrive as null.
        ArrayList<String> nextBookingPlaces = getIntent().getStringArrayListExtra(EXTRA_NEXT_BOOKING_PLACES);
        ArrayList<String> canceledReservations = getIntent().getStringArrayListExtra(EXTRA_CANCELED_RESERVATIONS);

        //Toolbar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.menu_passengers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MyRidersFragment.Companion.newInstance(nextBookingPlaces, canceledReservations)).commit();
    }

}
