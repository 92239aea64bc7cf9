/*
 * Backs a list of driver services. Each row shows the start date and time, the address, the
 * duration and a start line, and has an edit button that opens PlacesActivity for that row's
 * service id. Callers fill the list through clearAndNotify and addAndNotify. Rows are recycled
 * through ViewHolder, which reads the adapter's date formats and getString helper. The rows
 * themselves are disabled, so the edit button is the only way to act on an entry.
 */
package com.telvetec.ralbetia.driver.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.screen.places.PlacesActivity;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;

public class DriverServiceAdapter extends BaseAdapter {

    //region Variables
    private final List<JSONDriverService> mList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    /**
     * Short-style formats in the device's default locale, shared by every row.
     */
    private DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private Context mContext;
    //endregion

    //region Instantiation
    public DriverServiceAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
    //endregion

    //region Utility Functions
    public void clearAndNotify() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current items; to replace the list, call clearAndNotify first.
     */
    public void addAndNotify(List<JSONDriverService> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }
    //endregion

    //region Override Functions
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public JSONDriverService getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell the items apart.
        return 0;
    }

    public String getString(int resId, Object... formatArguments) {
        return mContext.getString(resId, formatArguments);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; the holder is kept in the
        // view's tag so a reused row skips the view lookups.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_driver_service, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.set(getItem(position));

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables selection and clicks on whole rows; only the edit button inside a row reacts.
        return false;
    }
    //endregion

    //region ViewHolder
    public class ViewHolder {

        // Log Tag
        private final String TAG = ViewHolder.class.getSimpleName();

        //region Variables
        @BindView(R.id.listItemDriverService_textView_service_date) public TextView textViewDate;
        @BindView(R.id.listItemDriverService_textView_address) public TextView textViewAddress;
        @BindView(R.id.listItemDriverService_textView_service_duration) public TextView textViewDuration;
        @BindView(R.id.listItemDriverService_textView_start) public TextView textViewStart;
        @BindView(R.id.listItemDriverService_textView_ralbetiaNumber) public TextView textViewRalbetiaNumber;
        //endregion

        //region Instantiation
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
        //endregion

        //region Listeners
        @OnClick(R.id.listItemDriverService_button_editAdmin)
        void onClick(View view) {
            Context context = view.getContext();
            // The service comes from the tag that set() writes, so a recycled row opens the
            // service it currently shows, not the one it was first built for.
            context.startActivity(PlacesActivity.createIntent(context, ((JSONDriverService)textViewDate.getTag()).getId()));
        }
        //endregion

        //region Utility Functions
        public void set(JSONDriverService service) {
            // Formats the start as date plus time. The same text is reused for the start line
            // below.
            final String startTime = getString(R.string.driver_service_format_date_start_end, mDateFormat.format(service.getStartDate()), mTimeFormat.format(service.getStartDate()));

            // Date
            textViewDate.setText(startTime);
            textViewDate.setTag(service); // Save service for later reference

            // Address
            String address = getString(R.string.driver_service_address, service.getAddress());
            // The resource strings are passed through Html.fromHtml, so they may carry markup such
            // as bold labels.
            textViewAddress.setText(Html.fromHtml(address));

            // Duration
            Duration duration = Duration.millis(service.getEndDate().getTime() - service.getStartDate().getTime());
            int hours = (int) duration.getStandardHours();
            duration = duration.minus(hours * 60L * DateTimeConstants.MILLIS_PER_MINUTE);
            int minutes = (int) duration.getStandardMinutes();

            String durationTime = getString(R.string.driver_service_format_date_duration_hour, hours);

            // A whole-hour service, such as 2h00, shows only the hours part.
            if(minutes != 0)
                durationTime += " " + getString(R.string.driver_service_format_date_duration_min, minutes);

            durationTime = getString(R.string.driver_service_duration, durationTime);
            textViewDuration.setText(Html.fromHtml(durationTime));

            // Start
            String startTimeDescription = getString(R.string.driver_service_start, startTime);
            textViewStart.setText(Html.fromHtml(startTimeDescription));

            // The number view is always hidden in these rows.
            textViewRalbetiaNumber.setVisibility(View.GONE);
        }
        //endregion

    }
    //endregion
}
