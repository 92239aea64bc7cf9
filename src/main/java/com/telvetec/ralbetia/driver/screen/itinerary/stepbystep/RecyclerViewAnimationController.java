package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.PlaceViewHolder;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetDriverNextPlaces;
import com.telvetec.ralbetia.sdk.utility.Utils;

/**
 * Chains the removal steps: mark the first card done, remove it after a delay, then call
 * reloadData once the removal animation ends.
 */
public abstract class RecyclerViewAnimationController {

    private static final String TAG = RecyclerViewAnimationController.class.getSimpleName();

    // Time given to the first cell to show its done state before removal
    private static final long MARK_FIRST_CELL_AS_DONE_DURATION_MS = 1_000l;

    private final RecyclerView mRecyclerView;
    private final PlaceAdapter mPlaceAdapter;

    /**
     * True when the first place differs from the previous response (or there was
     * no previous one), so the old first cell is shown as done, then removed.
     */
    private boolean mShouldAnimateFirstCellRemoval;

    public RecyclerViewAnimationController(@NonNull RecyclerView recyclerView, @NonNull PlaceAdapter placeAdapter) {
        mRecyclerView = recyclerView;
        mPlaceAdapter = placeAdapter;

        // For fine-grained animations on this recycler view.
        recyclerView.setItemAnimator(new DriverItemAnimator() {

            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder holder) {
                DLog.d(TAG, "onRemoveFinished, main thread ? " + Utils.isMainThread());
                // Waits one change duration after removal, so the reload does not cut into the
                // running animation.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerViewAnimationController.this.reloadData();
                    }
                }, getChangeDuration() /* delay after the animation */);
            }
        });
    }

    /**
     * Decides before the reload whether the current first card should be animated away.
     */
    void prepareRemoveFirstCellAnimationEventually(@Nullable JSONResponseGetDriverNextPlaces oldJson, @NonNull JSONResponseGetDriverNextPlaces newJson) {
        // The first cell is animated only when the first place has changed.
        boolean firstPlaceUnchanged = oldJson != null
                && !oldJson.getPlaces().isEmpty()
                && !newJson.getPlaces().isEmpty()
                && oldJson.getPlaces().get(0).getId() == newJson.getPlaces().get(0).getId();
        // The local flag is true when the first place is unchanged. Negating it means a null old
        // response, an empty list or a different first place all trigger the animation.
        mShouldAnimateFirstCellRemoval = !firstPlaceUnchanged;
    }

    boolean shouldRunRemoveFirstCellAnimation() {
        PlaceViewHolder cell = mPlaceAdapter.getFirstViewHolder();
        return mShouldAnimateFirstCellRemoval && cell != null;
    }

    /**
     * Call only when shouldRunRemoveFirstCellAnimation() returns true, because otherwise there is
     * no first holder.
     */
    void animateRemoveFirstCell() {
        DLog.i(TAG, "animate remove first cell");
        // Set done state directly
        mPlaceAdapter.getFirstViewHolder().showDone();
        // After Done animation, cell must be removed from RecyclerView adapter
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This removal's animation ends in onRemoveFinished, which then triggers
                // reloadData.
                mPlaceAdapter.removeAt(0);
            }
        }, MARK_FIRST_CELL_AS_DONE_DURATION_MS);
    }

    public abstract void reloadData();

    /**
     * Implemented by cards that can switch between a done and a normal appearance.
     */
    public interface DoneStateCompatible {

        void showDone();

        void hideDone();
    }
}
