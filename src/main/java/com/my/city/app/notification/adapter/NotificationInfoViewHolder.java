/*
 * Renders one notification row. getInstance inflates the layout and attaches the activity,
 * fragment, adapter and view type. onBindViewHolder then fills in the title, a relative day label,
 * read or unread colours and an optional "Older" header. The header check reads the previous row
 * through NotificationAdapter.getItem, so the holder must belong to that adapter. Tapping the card
 * opens NotificationDetailFragment, and any failure while binding is caught and logged.
 */
package com.my.city.app.notification.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.notification.NotificationDetailFragment;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Utils;

public class NotificationInfoViewHolder extends BaseViewHolder<NotificationBean> implements View.OnClickListener {
    private FrameLayout mIcon;
    private TextView mTitle, mDaysAgo, description,mSectionText;
    AppCompatActivity activity;
    private NotificationBean data;
    private CardView  mRowNotification;

    /**
     * The activity argument is not kept here; getInstance sets it on the base.
     */
    public NotificationInfoViewHolder(View view, FragmentActivity activity) {
        super(view);
        this.mIcon = (FrameLayout) view.findViewById(R.id.icon);
        this.mTitle = (TextView) view.findViewById(R.id.notification_title);
        this.mDaysAgo = (TextView) view.findViewById(R.id.notification_date);
        this.description = (TextView) view.findViewById(R.id.notification_description);
        this.mSectionText = (TextView) view.findViewById(R.id.notification_section);
        this.mRowNotification = (CardView) view.findViewById(R.id.row_notification);
    }

    public static NotificationInfoViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_notification_info_view_holder, parent, false);
        NotificationInfoViewHolder holder = new NotificationInfoViewHolder(v, activity);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, NotificationBean notification) {

        try {
            // Hidden first because holders are recycled; only the check at the end of the bind can
            // show it again.
            mSectionText.setVisibility(View.GONE);

            // A null or empty title leaves the title view as the previous bind of this holder left
            // it.
            if (notification.getTitle()!=null && notification.getTitle().length()>0) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(notification.getTitle());
            }

          // The timestamp string must parse as a long, or the catch skips the rest of the bind.
          // daysCalculation returns a count as text: "0" gives Today, "1" gives Yesterday and "5"
          // gives "5 days ago".
          String dayDifference=Utils.daysCalculation(Long.parseLong(notification.getTimestamp()));
            if (dayDifference.equalsIgnoreCase("0")){
                mDaysAgo.setText("Today");
            }else if(dayDifference.equalsIgnoreCase("1")){
                mDaysAgo.setText("Yesterday");
            }else {
                mDaysAgo.setText(dayDifference+" days ago");
            }

            // An isRead value of "1" means read, shown with a grey card and muted text. Any other
            // value gives a white card, a black title and a grey date. A null value throws and
            // lands in the catch.
            if (notification.getIsRead().equalsIgnoreCase("1")){
                mRowNotification.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.notification_cell_gray_bg));
                mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_cell_text));
                mDaysAgo.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_cell_text));
            }else {
                mRowNotification.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                mDaysAgo.setTextColor(ContextCompat.getColor(getContext(), R.color.default_gray_text));
            }

            mRowNotification.setOnClickListener(view -> {
                // The view's context must be an AppCompatActivity. It is stored in the field that
                // openNotificationDetailPage reads.
                activity = (AppCompatActivity) view.getContext();
                openNotificationDetailPage(notification,mDaysAgo.getText().toString());
            });
            // Runs after the title and date are set, so the description reads the date label and
            // then the title.
            setAccessibleText();

            // Show the "Older" section header once, on the first notification older than a week
            if (Integer.parseInt(dayDifference)>7 && (position == 0 || Integer.parseInt(Utils.daysCalculation(Long.parseLong(((NotificationAdapter) getViewAdapter()).getItem(position - 1).getTimestamp())))<=7)) {
                // Example: a row 9 days old whose previous row is 3 days old gets the header. If
                // the previous row is 8 days old, it does not.
                mSectionText.setVisibility(View.VISIBLE);
                mSectionText.setText("Older");
            }

        } catch (Exception e)
        {
            Print.printMessage(e);
        }

    }

    @Override
    public void onClick(View v) {

    }

    private void setAccessibleText() {
        try {
            mRowNotification.setContentDescription(mDaysAgo.getText() + "\n" + mTitle.getText() );
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    private void openNotificationDetailPage(NotificationBean bean,String daysAgo){


        try {
            Bundle bundle = new Bundle();
            // The detail screen receives the bean and the label as formatted, such as "Yesterday",
            // not the raw timestamp.
            bundle.putSerializable("NotificationBean",bean);
            bundle.putSerializable("date",daysAgo);
            NotificationDetailFragment signUp = new NotificationDetailFragment();
            signUp.setArguments(bundle);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft=fm.beginTransaction();
            // Replaces whatever is in content_frame and adds the change to the back stack, so Back
            // returns to the list.
            ft.replace(R.id.content_frame,signUp);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.log(e);
        }

    }

}
