/*
 * Lists RequestPatrol items as rows inflated from lyt_rp_request_item through the ViewAdapter
 * base. Each RequestViewHolder keeps the item and position from its latest bind. A tap on the row
 * or the delete button sends a Bundle to the adapter's interaction listener. Binding and click
 * failures are logged, never thrown.
 */
package com.my.city.app.requestpatrol.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The user's patrol requests: id, leaving and returning date/time, address and whether the
 * request is verified. Tapping a row reports action "VIEW", its delete button action "REMOVE",
 * each with the request under "data" and its position under "pos".
 */
public class MyRPRequestAdapter extends ViewAdapter<RequestPatrol> {

    public MyRPRequestAdapter(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }

    /**
     * Keeps the caller's list itself; the fragment pages, removes and reloads it in place and then
     * notifies this adapter.
     */
    @Override
    public void setData(List<RequestPatrol> items) {
        showList(items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_rp_request_item, parent, false);
        return attach(new RequestViewHolder(view), viewType);
    }

    @Override
    public String getTag() {
        return "MyRPRequestAdapter";
    }

    private static class RequestViewHolder extends BaseViewHolder<RequestPatrol> implements View.OnClickListener {

        /**
         * Date and time use separate formats so a row can show the date alone when no time was
         * sent.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        private final TextView mId, mLeaving, mReturning, mAddress, mStatus;
        private final View mDelete;
        /**
         * Item and position from the latest bind; both are read by onClick and are null or zero
         * before the first bind.
         */
        private RequestPatrol data;
        private int position;

        RequestViewHolder(View view) {
            super(view);
            mId = view.findViewById(R.id.report_id);
            mLeaving = view.findViewById(R.id.dt_tm_leaving);
            mReturning = view.findViewById(R.id.dt_tm_returning);
            mAddress = view.findViewById(R.id.txt_address);
            mStatus = view.findViewById(R.id.txt_status);
            mDelete = view.findViewById(R.id.btnDelete);
            view.setOnClickListener(this);
            mDelete.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, RequestPatrol data) {
            try {
                this.data = data;
                this.position = position;
                // For example, an ID of 42 shows as "#42".
                mId.setText("#" + data.getID());
                mLeaving.setText(dateTime(data.getDateOfLeaving(), data.getTimeOfLeaving()));
                mReturning.setText(dateTime(data.getDateOfReturn(), data.getTimeOfReturn()));
                mAddress.setText(data.getFullAddress());
                mStatus.setText(data.isVerify() ? "Verified" : "Not verified");
                // Naming the id lets screen readers tell apart the delete buttons of different
                // rows.
                mDelete.setContentDescription("Delete request " + data.getID());
            } catch (Exception e) {
                Print.log(e);
            }
        }

        /**
         * The time calendar shares the date when the server sent one; without a time only the date
         * is shown.
         */
        private String dateTime(Calendar date, Calendar time) {
            // The time is ignored without a date; with a date but no time, the result is just
            // "MM/dd/yyyy".
            if (date == null) {
                return "";
            }
            String text = dateFormat.format(date.getTime());
            if (time != null) {
                text += " " + timeFormat.format(time.getTime());
            }
            return text;
        }

        @Override
        public void onClick(View view) {
            try {
                // Clicks before the first bind, or with no listener set, are ignored.
                if (data == null || getInteractionListener() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Only the row and the delete button have this listener, so any click that is not
                // on the delete button reports VIEW.
                bundle.putString("action", view == mDelete ? "REMOVE" : "VIEW");
                bundle.putSerializable("data", data);
                // This is the position recorded at bind time.
                bundle.putInt("pos", position);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }
}
