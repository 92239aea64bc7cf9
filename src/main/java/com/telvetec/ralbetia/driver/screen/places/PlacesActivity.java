/*
 * Hosts the places screen for one service. A caller builds the launch Intent with createIntent,
 * and onCreate reads the service id back and hands it to a PlacesFragment. That fragment goes into
 * the standard container layout under a toolbar with a back arrow.
 */
package com.telvetec.ralbetia.driver.screen.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.BaseActivity;

public class PlacesActivity extends BaseActivity {

    private static final String EXTRA_SERVICE_ID = "extra-service-id";

    FrameLayout mContainer;

    Toolbar mToolbar;


    /**
     * Stores the id under EXTRA_SERVICE_ID, the same key onCreate reads it back with.
     */
    public static Intent createIntent(Context context, int serviceID) {
        Intent intent = new Intent(context, PlacesActivity.class);
        intent.putExtra(EXTRA_SERVICE_ID, serviceID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standard);
        // Binding runs after setContentView, so the views it looks up already exist in the window.
        ButterKnife.bind(this);

        //Toolbar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.activity_places);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the Intent carries no id, -1 is used instead and passed on unchanged to the
        // fragment.
        int serviceID = getIntent().getIntExtra(EXTRA_SERVICE_ID, -1);

        //Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, PlacesFragment.newInstance(serviceID)).commit();
    }
}
