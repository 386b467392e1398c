/*
 * Displays one notification in detail and then reports it to the server. onViewCreated reads a
 * NotificationBean and a day string from the fragment arguments, then fills in the title, the HTML
 * description and the day. It converts the bean's timestamp into a local date-time string and
 * finally calls callUpdateNotificaitonAPI. That method posts the notification id through
 * UpdateNotificationStatusAPIController while a progress dialog is shown, so both argument keys
 * must be present before the view is created.
 */
package com.my.city.app.notification;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UpdateNotificationStatusAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationDetailFragment extends BaseFragment {
    CustomTextView mTitle;
    CustomTextView mDescription;
    CustomTextView mDate;
    CustomTextView mDateTime;
    TextView linkTextView;
    String date;
    /**
     * Obtained lazily on the first online call and reused for later calls.
     */
    UpdateNotificationStatusAPIController updateNotificationStatusAPIController;
    NotificationBean data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public NotificationDetailFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View mView= inflater.inflate(R.layout.lyt_notification_detail,null);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        data = (NotificationBean) bundle.getSerializable("NotificationBean");
        // The "date" entry is read as a Serializable and cast to String, so it must have been
        // stored as a String. It is shown unchanged in the day view.
        date = (String) bundle.getSerializable("date");
        String desc = data.getDescription();
        this.mTitle = view.findViewById(R.id.notification_title);
        this.mDescription = view.findViewById(R.id.notification_description);
        this.mDateTime = view.findViewById(R.id.notification_datetime);
        this.mDate = view.findViewById(R.id.notification_day);
        linkTextView = view.findViewById(R.id.notification_description2);
        // Link clicks are enabled on this secondary description view, but this method sets no text
        // on it.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The title view is made visible only for a non-null, non-empty title; otherwise it keeps
        // the visibility its layout gives it.
        if (data.getTitle() != null && data.getTitle().length() > 0) {
            this.mTitle.setVisibility(View.VISIBLE);
            this.mTitle.setText(data.getTitle());
        }

        // Parsing the description as HTML renders markup and anchors as styled text, and the
        // movement method on the next line makes those anchors clickable.
        mDescription.setText((Html.fromHtml(data.getDescription())));
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        this.mDate.setText(date);
        TimeZone tz = TimeZone.getDefault();
        // Pattern gives month/day/year, then the hour on a 12-hour clock, the minutes and an AM/PM
        // marker.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        // The formatter and the calendar both use the device's default zone, so the displayed time
        // is local time.
        dateFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));
        // timestamp is in seconds
        long timestamp1 = Long.parseLong(data.getTimestamp());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(tz.getID()));
        // Seconds are multiplied by 1000 because Calendar expects milliseconds; for example,
        // 1700000000 becomes 1700000000000.
        calendar.setTimeInMillis(timestamp1 * 1000);
        String dateTime = dateFormat.format(calendar.getTime());
        calendar.clear();
        this.mDateTime.setText(dateTime);
        // The status request is sent only after every view is filled, so the detail stays on
        // screen whatever the request's outcome.
        callUpdateNotificaitonAPI();
    }

    /**
     * Sends nothing unless Constants.isOnline reports a connection, and this method schedules no
     * retry. Every callback outcome only dismisses the progress dialog, so the result is never
     * shown to the user. An exception raised while setting up the call is logged through
     * Print.printMessage and not rethrown.
     */
    private void callUpdateNotificaitonAPI() {

        try {
            if (Constants.isOnline(getActivity())) {
                if (updateNotificationStatusAPIController == null) {
                    updateNotificationStatusAPIController = UpdateNotificationStatusAPIController.getController(getActivity());
                }
                updateNotificationStatusAPIController.postData(data.getId());
                updateNotificationStatusAPIController.startWebService(new WebControllerCallback() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(Object listData) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void postFail(APIController controller, String message) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
