/*
 * Drives the bottom sheet that lists the places after the current one. The constructor binds the
 * sheet's views and makes the title block toggle the sheet between collapsed and expanded. It also
 * ties the background dim, the arrow rotation and the call button to the sheet's slide position,
 * and sets the peek height to the title block's height once it is laid out. reloadData hands the
 * place list, whose first entry is the current place, to the nested BottomSheetAdapter, which
 * shows each later place as one row.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.event.EventCallCentral;
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.NextPlaceViewHolderNew;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NextPlacesBottomSheet {

    private static final String TAG = NextPlacesBottomSheet.class.getSimpleName();

    RelativeLayout mBottomSheetBlockTitle;

    TextView mBottomSheetText;

    RecyclerView mBottomSheetRecyclerView;

    ImageView mViewArrowLeft;

    private final BottomSheetAdapter mBottomSheetAdapter;
    private final BottomSheetBehavior<NestedScrollView> mBottomSheetBehavior;
    private final NestedScrollView mView;
    private final View mBackground;
    private final FloatingActionButton mButtonCall;

    public NextPlacesBottomSheet(
            @NonNull NestedScrollView bottomSheetView,
            View transparentBackgroundView,
            FloatingActionButton buttonCall) {
        mButtonCall = buttonCall;
        mBackground = transparentBackgroundView;
        mBackground.setVisibility(View.GONE);

        Context context = bottomSheetView.getContext();
        mView = bottomSheetView;
        ButterKnife.bind(this, bottomSheetView);
        // The listener reads mBottomSheetBehavior at click time, after the constructor below has
        // assigned it. Any state other than collapsed, including expanded or dragging, toggles to
        // collapsed.
        mBottomSheetBlockTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentBottomSheetState = mBottomSheetBehavior.getState();
                mBottomSheetBehavior.setState(
                        currentBottomSheetState == STATE_COLLAPSED
                                ? STATE_EXPANDED
                                : STATE_COLLAPSED);
            }
        });

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        mBottomSheetBehavior.setState(STATE_COLLAPSED);
        // The call button shows only when the server parameters enable calling the central. A tap
        // posts an EventCallCentral on the default EventBus.
        mButtonCall.setVisibility(ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getCallCentral().isEnable() ? View.VISIBLE : View.GONE);
        mButtonCall.setOnClickListener(v -> EventBus.getDefault().post(new EventCallCentral()));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. At 0.5 the overlay is
                // half opaque and the arrow is turned 90 degrees. The overlay is set to gone
                // exactly at 0.
                mBackground.setVisibility(slideOffset == 0f ? View.GONE : View.VISIBLE);
                mBackground.setAlpha(slideOffset);
                mViewArrowLeft.setRotation(slideOffset * 180f);
                // The call button appears only at offset 0, which is fully collapsed, and only
                // when the feature is enabled.
                mButtonCall.setVisibility(slideOffset == 0f && ParametersManager.INSTANCE.getServerParameters().getAppFeatures().getCallCentral().isEnable() ? View.VISIBLE : View.GONE);
                mButtonCall.setOnClickListener(v -> EventBus.getDefault().post(new EventCallCentral()));
            }
        });
        // Posted so the height is read after the title block is laid out; read directly in the
        // constructor, it would still be 0.
        mBottomSheetBlockTitle.post(new Runnable() {
            public void run() {
                final int peekHeight = mBottomSheetBlockTitle.getHeight();
                mBottomSheetBehavior.setPeekHeight(peekHeight);
            }
        });
        mBottomSheetAdapter = new BottomSheetAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(
                        context,
                        llm.getOrientation());
        dividerItemDecoration.setDrawable(
                context.getResources().getDrawable(R.drawable.divider_bottom_sheet));
        mBottomSheetRecyclerView.setLayoutManager(llm);
        mBottomSheetRecyclerView.addItemDecoration(dividerItemDecoration);
        mBottomSheetRecyclerView.setAdapter(mBottomSheetAdapter);
        mBottomSheetRecyclerView.setFocusable(false);
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    public void reloadData(@NonNull List<Place> nextPlaces) {
        Context context = mBottomSheetText.getContext();
        // An empty list only sets the count text to 0, leaving the adapter's previous rows and the
        // sheet's visibility as they were.
        if (nextPlaces.isEmpty()) {
            mBottomSheetText.setText(context.getString(R.string.itinerary_next_places_to_come, 0));
        } else {
            mBottomSheetAdapter.reloadData(nextPlaces);
            // The count leaves out the first place, which is the current one: with 4 places the
            // text shows 3 and the adapter shows 3 rows.
            mBottomSheetText.setText(context.getString(R.string.itinerary_next_places_to_come, nextPlaces.size() - 1));
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every row except the one at focusedPosition.
     */
    public void collapseNonFocusViews(int focusedPosition){
        for(int i =0; i<mBottomSheetAdapter.getItemCount();i++){
            if(i != focusedPosition){
                mBottomSheetAdapter.collapseItem(i);
            }
        }
    }

    /**
     * Returns 0 until the title block has been laid out.
     */
    public int getPeekHeight() {
        return mBottomSheetBlockTitle.getHeight();
    }

    /**
     * Maps row i to place i + 1 of the list given to reloadData, keeping entry 0 as the current
     * place for comparison.
     */
    static class BottomSheetAdapter extends RecyclerView.Adapter {

        /**
         * Holds the caller's list itself rather than a copy, and is null until the first
         * reloadData.
         */
        private List<Place> mNextPlaces;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return NextPlaceViewHolderNew.Companion.newInstance(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The flag passed to setUI is true when the current place is a parking or shares its
            // node id with this row's place.
            Place currentPlace = mNextPlaces.get(0);
            Place nextPlace = mNextPlaces.get(position + 1);
            ((NextPlaceViewHolderNew) holder).setUI(
                    nextPlace,
                     currentPlace.isParking() || currentPlace.getNode().getId() == nextPlace.getNode().getId());
        }

        @Override
        public int getItemCount() {
            // A null list or a single-place list gives no rows, since that one place is the
            // current one. Otherwise there is one row per place after the first.
            if (mNextPlaces == null) {
                return 0;
            } else
                return mNextPlaces.size() >= 2 ? mNextPlaces.size() - 1 : 0;

        }

        private void reloadData(List<Place> nextPlaces) {
            mNextPlaces = nextPlaces;
            notifyDataSetChanged();
        }

        private void collapseItem(int i) {
            // Only re-notifies the row, so its holder is bound afresh through onBindViewHolder.
            notifyItemChanged(i);
        }
    }
}
