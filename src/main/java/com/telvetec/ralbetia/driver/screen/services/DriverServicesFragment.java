/*
 * Shows one mode's list of driver services (past, next or cancelled) as a paged list with
 * pull-to-refresh. A load starts from the swipe listener or from fetchData, and loadMore asks the
 * server for the page that begins at the adapter's current size. The static callback hands the
 * reply back to onDriverServiceCallSuccess or onDriverServiceCallFail, which append the items or
 * show a message and then update the loading footer. Scrolling onto that footer triggers the next
 * loadMore, and mLoadingMore stops a second request while one is running. A refresh sets mReset,
 * so loadMore swaps in a new adapter and any reply meant for the old adapter is dropped.
 */
package com.telvetec.ralbetia.driver.screen.services;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.adapter.DriverServiceAdapter;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetDriverShifts;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DriverServicesFragment extends BaseFragment {

    private static final String TAG = DriverServicesFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the ordinal of the mode.
     */
    private static final String ARGS_MODE = "args-mode";

    @BindView(R.id.driver_services_listview)
    ListView mListView;

    @BindView(R.id.driver_services_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.driver_services_textview_empty)
    TextView mTextViewEmpty;

    @BindView(R.id.driver_services_date)
    TextView mTextViewRefreshDate;

    private DriverServiceAdapter mAdapter;
    /**
     * Set when fetchData is called before the views are bound; onActivityCreated then runs the
     * pending load.
     */
    private boolean mRefreshRequested;
    private DriverServicesTabFragment.Mode mode;
    private RelativeLayout mListFooterView;
    /**
     * Parsed reply of the latest page; its getCount() is the total the adapter count is compared
     * against to tell whether more pages remain, and null means no page has arrived yet.
     */
    private JSONResponseGetDriverShifts mLastPagination;
    /**
     * True from loadMore until a reply is handled, so scrolling does not start a second page
     * request.
     */
    private boolean mLoadingMore;
    /**
     * Set by a refresh so the next loadMore replaces the adapter and starts again at offset 0.
     */
    private boolean mReset;

    private MySwipeRefresh mSwipeRefresh;
    /**
     * Short date and time in the default locale, used for the last-sync line in showResult.
     */
    private DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public DriverServicesFragment() {
    }

    public static DriverServicesFragment newInstance(DriverServicesTabFragment.Mode mode) {
        Bundle args = new Bundle();
        // The mode is stored as its ordinal and read back through Mode.values(), so the enum order
        // must be the same when it is read as when it was written.
        args.putInt(ARGS_MODE, mode.ordinal());
        DriverServicesFragment fragment = new DriverServicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_services, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the arguments set by newInstance; with the bare constructor getArguments() is
        // null here.
        mode = DriverServicesTabFragment.Mode.values()[getArguments().getInt(ARGS_MODE)];
        ButterKnife.bind(this, view);

        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is created here, and the runnable posted by fetchData calls it, so a load
        // depends on this step having run.
        mSwipeRefresh = new MySwipeRefresh();
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefresh);

        // Runs a fetchData that was requested before the views existed.
        if (mRefreshRequested) {
            mRefreshRequested = false;
            fetchData();
        }

        // The adapter outlives a recreated view, so it is attached again and the last page result,
        // if one has come, is shown without a new request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if (mLastPagination != null) {
                showResult();
            }
        }
    }

    private void initViews() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // There is nothing to page until a first reply has arrived.
                if (mAdapter == null || mLastPagination == null) {
                    return;
                }

                DLog.d(TAG, "onScroll lastVisiblePosition: " + absListView.getLastVisiblePosition() + ", adapter: " + mAdapter.getCount() + " (max: " + mLastPagination.getCount() + "), hasFooter: " + (mListFooterView != null)
                        + ", firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);

                if (mLoadingMore) {
                    return;
                }

                // List positions include the footer, which sits at index getCount(). For example,
                // with 20 items the bottom counts as reached only when position 20, the loading
                // footer, is visible. Because the footer is only added while items remain, further
                // pages load only while it is shown.
                if (absListView.getLastVisiblePosition() != mAdapter.getCount()) {
                    return;
                }

                DLog.v(TAG, "Bottom reached");
                // Stops once every item the server reports has been loaded, e.g. 35 of 35.
                if (mAdapter.getCount() == mLastPagination.getCount()) {
                    return;
                }

                loadMore();
            }
        });
    }

    private void loadMore() {
        mLoadingMore = true;
        // A new adapter is made for the first load and after a refresh, so the offset below
        // becomes 0.
        if (mAdapter == null || mReset) {
            DLog.v(TAG, "Create new adapter");
            mReset = false;
            mAdapter = new DriverServiceAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }

        // The offset is the number of items already held; with 20 loaded, the next request asks
        // from 20.
        int offset = mAdapter.getCount();

        DLog.v(TAG, "onRefresh shifts " + mode);
        if (mode == DriverServicesTabFragment.Mode.PAST) {
            // Each request gets a fresh callback, which records the adapter that exists at this
            // moment.
            RalbetiaRestClientRequest.getDriverPastServices(new DriverServiceCallback(this), offset);

        } else if (mode == DriverServicesTabFragment.Mode.NEXT) {
            RalbetiaRestClientRequest.getDriverNextServices(new DriverServiceCallback(this), offset);

        } else if (mode == DriverServicesTabFragment.Mode.CANCELLED) {
            RalbetiaRestClientRequest.getDriverCancelledServices(new DriverServiceCallback(this), offset);
        }
    }

    public void showLoadingPagination(boolean show) {
        if (show) {
            // Only one footer is ever added, however often a page result arrives.
            if (mListView.getFooterViewsCount() != 0) {
                return;
            }

            DLog.v(TAG, "show bottom loading");
            // Draws nothing below the list when it is overscrolled.
            mListView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            ProgressBar progressBar = new ProgressBar(getActivity());
            // Converts 16dp to pixels for this screen's density.
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressLayoutParams.setMargins(0, marginTop, 0, 0);

            progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressLayoutParams);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mListFooterView = new RelativeLayout(getActivity());
            mListFooterView.setLayoutParams(layoutParams);
            mListFooterView.addView(progressBar);

            mListView.addFooterView(mListFooterView);

        } else {
            DLog.v(TAG, "hide bottom loading");
            // Without the footer the last visible position can never equal getCount(), so onScroll
            // stops asking for pages.
            mListView.removeFooterView(mListFooterView);
            mListFooterView = null;
        }
    }

    public boolean hasData() {
        // True once a load has started, because loadMore creates the adapter before any reply
        // arrives.
        return mAdapter != null;
    }

    public void fetchData() {
        if (mSwipeRefreshLayout == null) {
            mRefreshRequested = true;

        } else {
            // Posting runs this after the current message on the view's thread.
            // setRefreshing(true) only shows the spinner and does not call the listener, so
            // onRefresh is called directly.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mSwipeRefresh.onRefresh();
                }
            });
        }
    }

    /**
     * Shows the message in place of the list and empties any items already loaded.
     */
    private void showError(String message) {
        mTextViewEmpty.setText(message);
        mTextViewEmpty.setVisibility(View.VISIBLE);

        if (mAdapter != null) {
            mAdapter.clearAndNotify();
        }
    }

    private void hideError() {
        mTextViewEmpty.setVisibility(View.INVISIBLE);
    }

    /**
     * Behaves like showError: the server's message replaces the list contents.
     */
    private void showEmpty(String message) {
        mTextViewEmpty.setText(message);
        mTextViewEmpty.setVisibility(View.VISIBLE);

        if (mAdapter != null) {
            mAdapter.clearAndNotify();
        }
    }

    private void showResult() {
        // An empty page shows the server's message and clears the list.
        if (mLastPagination.getShifts().isEmpty()) {
            showEmpty(mLastPagination.getMessage());

        } else {
            Date date = new Date();
            // Builds the last-sync text from the current date and time, both in short form.
            String value = getString(R.string.common_date_time_indication, mDateFormat.format(date), mTimeFormat.format(date));
            mTextViewRefreshDate.setText(getString(R.string.all_service_places_last_sync, value));
            mTextViewEmpty.setVisibility(View.GONE);
            // The loading footer stays while fewer items are held than the total, e.g. 20 of 35,
            // and is removed once the two match.
            if (mAdapter.getCount() != mLastPagination.getCount()) {
                showLoadingPagination(true);

            } else {
                showLoadingPagination(false);
            }
        }
    }

    private void onDriverServiceCallSuccess(JSONObject response) {
        mSwipeRefreshLayout.setRefreshing(false);

        // Each reply replaces mLastPagination, so the total and the message come from the latest
        // page, while its shifts are appended to the adapter.
        mLastPagination = new JSONResponseGetDriverShifts(response);
        mAdapter.addAndNotify(mLastPagination.getShifts());

        showResult();
        // Cleared after showResult, so the footer is in place before the next scroll can ask for a
        // page.
        mLoadingMore = false;
    }

    private void onDriverServiceCallFail(String message) {
        mSwipeRefreshLayout.setRefreshing(false);

        showError(message);
        // The footer is removed so that scrolling does not retry at once; a refresh starts loading
        // again.
        showLoadingPagination(false);
        mLoadingMore = false;
    }

    private class MySwipeRefresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            DLog.v(TAG, "on PULL to refresh for " + mLoadingMore);
            // This does not check mLoadingMore, so a refresh can overlap a page request that is
            // still running; the reply to that request is then dropped.
            mReset = true;

            // Hides any earlier error before the new first page is requested.
            hideError();
            loadMore();
        }

    }

    /**
     * Static and weakly held, so a pending request does not keep the fragment alive. Replies are
     * dropped once the fragment is detached or its activity is finishing, because its views may no
     * longer be usable, and once a refresh has replaced the adapter the page was asked for.
     */
    private static class DriverServiceCallback extends RalbetiaDriverRestClientCallback {

        /**
         * The fragment, and the adapter it held when the request began; a reply is used only while
         * fragment.mAdapter is still that same adapter object.
         */
        private final WeakReference<DriverServicesFragment> mWR;
        private final WeakReference<DriverServiceAdapter> mAdapterWR;

        public DriverServiceCallback(DriverServicesFragment fragment) {
            mWR = new WeakReference<>(fragment);
            mAdapterWR = new WeakReference<>(fragment.mAdapter);
        }

        @Override
        public void onSuccess(JSONObject response) {
            DriverServicesFragment fragment = mWR.get();
            // The checks run in this order so that getActivity() is known to be non-null before
            // isFinishing() is called on it.
            if (fragment == null || fragment.getActivity() == null || fragment.isRemoving() || !fragment.isAdded() ||
                    fragment.getActivity().isFinishing() || fragment.mAdapter != mAdapterWR.get()) {
                return;
            }

            fragment.onDriverServiceCallSuccess(response);
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode errorCode, String message) {
            DriverServicesFragment fragment = mWR.get();
            if (fragment == null || fragment.getActivity() == null || fragment.isRemoving() || !fragment.isAdded() ||
                    fragment.getActivity().isFinishing() || fragment.mAdapter != mAdapterWR.get()) {
                return;
            }

            fragment.onDriverServiceCallFail(message);
        }
    }
}
