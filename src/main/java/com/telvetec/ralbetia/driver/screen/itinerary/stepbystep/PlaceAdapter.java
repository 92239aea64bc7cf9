/*
 * Feeds the step-by-step screen a RecyclerView of at most one card, showing the first place of the
 * list given to reloadData. getItemViewType picks that card's type from the place's state, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder binds it and remembers the
 * holder at position 0 so it can later be shown as done. removeAt then drops the finished place
 * and, when another place remains, inserts a fresh card for it.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.CurrentPlaceViewHolder;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.DriverActionCallback;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.InParkingViewHolder;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.NextPlaceViewHolder;
import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.PlaceViewHolder;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.util.List;

class PlaceAdapter extends RecyclerView.Adapter {

    private static final String TAG = PlaceAdapter.class.getSimpleName();

    /**
     * Only chosen for positions other than 0, which getItemCount never reports.
     */
    @Deprecated
    private static final int VIEW_TYPE_NEXT_PLACE = 2;

    private static final int VIEW_TYPE_CURRENT_PLACE = 0;
    private static final int VIEW_TYPE_DRIVING_TO_PARKING_GARAGE = 1;
    private static final int VIEW_TYPE_WAITING_IN_PARKING_GARAGE = 3;
    private static final int VIEW_TYPE_DEVIATION_ACKNOWLEDGMENT = 4;

    private final DriverActionCallback mCallback;
    private List<JSONPlace> mNextPlaces;
    /**
     * Null until position 0 is first bound.
     */
    private PlaceViewHolder mFirstViewHolder;

    @Deprecated
    public PlaceAdapter(DriverActionCallback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DLog.i(TAG, "onCreateViewHolder for type " + getViewTypePrettyDescription(viewType));
        // The current place and driving to a parking share one holder class; any unknown type
        // returns null.
        switch (viewType) {
            case VIEW_TYPE_CURRENT_PLACE:
            case VIEW_TYPE_DRIVING_TO_PARKING_GARAGE: {
                return CurrentPlaceViewHolder.newInstance(parent, mCallback);
            }
            case VIEW_TYPE_DEVIATION_ACKNOWLEDGMENT: {
                return DeviationAcknowledgmentViewHolder.newInstance(parent, mCallback);
            }
            case VIEW_TYPE_WAITING_IN_PARKING_GARAGE: {
                return InParkingViewHolder.newInstance(parent);
            }
            case VIEW_TYPE_NEXT_PLACE: {
                return NextPlaceViewHolder.newInstance(parent);
            }
            default:
                return null;

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DLog.i(TAG, "onBindViewHolder at position: " + position);
        // The cast requires every holder created above to be a PlaceViewHolder.
        PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
        if (position == 0) {
            // Kept so the first cell can later be animated as done.
            mFirstViewHolder = placeViewHolder;
        }

        placeViewHolder.setUI(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_NEXT_PLACE;
        if (position == 0) {
            JSONPlace place = mNextPlaces.get(0);
            // Waiting for confirmation wins over parking. A parking already visited means waiting
            // in it, otherwise driving to it, and any other place is the current place.
            if (place.isWaitingForConfirm())
                type = VIEW_TYPE_DEVIATION_ACKNOWLEDGMENT;
            else if (place.isParking()) {
                if (place.isParkingAlreadyVisited()) {
                    type = VIEW_TYPE_WAITING_IN_PARKING_GARAGE;
                } else {
                    type = VIEW_TYPE_DRIVING_TO_PARKING_GARAGE;
                }
            }
            else
                type = VIEW_TYPE_CURRENT_PLACE;
        }
        DLog.i(TAG, "getItemViewType at position: " + position + " is " + getViewTypePrettyDescription(type));
        return type;
    }

    @Override
    public int getItemCount() {
        // Only the first place is displayed, if there is one.
        return (mNextPlaces == null || mNextPlaces.isEmpty())
                ? 0
                : 1;
    }

    private JSONPlace getItem(int position) {
        return mNextPlaces.get(position);
    }

    public PlaceViewHolder getFirstViewHolder() {
        return mFirstViewHolder;
    }

    public void reloadData(@NonNull List<JSONPlace> nextPlaces) {
        DLog.i(TAG, "reloadData, main thread ? " + Utils.isMainThread());
        // The caller's list is kept itself rather than copied, so removeAt edits that same list.
        mNextPlaces = nextPlaces;
        notifyDataSetChanged();
    }

    public void removeAt(int index) {
        DLog.i(TAG, "removeAt " + index + ", main thread ? " + Utils.isMainThread());
        // An empty list makes this a no-op; an index outside a non-empty list throws from
        // List.remove.
        if (mNextPlaces.isEmpty()) {
            return;
        }

        mNextPlaces.remove(index);
        // With [A, B], removeAt(0) leaves [B]: the card for A is removed and, since B remains, a
        // card is inserted at 0 and bound to B.
        notifyItemRemoved(index);
        // The single card comes back for the next place, if one is left.
        if (!mNextPlaces.isEmpty()) {
            notifyItemInserted(0);
        }
    }

    /**
     * Names a view type for the log lines above; any value not listed gives "unknown :/".
     */
    public String getViewTypePrettyDescription(int viewType) {
        if (viewType == VIEW_TYPE_CURRENT_PLACE) {
            return "VIEW_TYPE_CURRENT_PLACE";
        } else if (viewType == VIEW_TYPE_DRIVING_TO_PARKING_GARAGE) {
            return "VIEW_TYPE_DRIVING_TO_PARKING_GARAGE";
        } else if (viewType == VIEW_TYPE_NEXT_PLACE) {
            return "VIEW_TYPE_NEXT_PLACE";
        } else if (viewType == VIEW_TYPE_DEVIATION_ACKNOWLEDGMENT) {
            return "VIEW_TYPE_DEVIATION_ACKNOWLEDGMENT";
        } else if (viewType == VIEW_TYPE_WAITING_IN_PARKING_GARAGE) {
            return "VIEW_TYPE_WAITING_IN_PARKING_GARAGE";
        } else {
            return "unknown :/";
        }
    }
}
