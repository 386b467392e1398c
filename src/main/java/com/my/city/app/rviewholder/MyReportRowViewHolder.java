/*
 * Shows one of the user's reports as a list row: id, type, subtype, last action date, description,
 * status with its color, and a new-updates badge. Resolved or closed reports also get a rating
 * emoji and a review button, and every row has a sync-failed button. onBindViewHolder fills the
 * views on each bind, setting or hiding them in both branches so a recycled row keeps nothing from
 * its last item. It ends by building the row's spoken description from the texts just set. Taps on
 * the row, review and sync views become bundles with an action name and a position, passed to the
 * interaction listener with the adapter.
 */
package com.my.city.app.rviewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Report;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.CustomTextView;

public class MyReportRowViewHolder extends BaseViewHolder<Report> implements View.OnClickListener {

    /**
     * row and viewForeground both point to the view_foreground view; the row click listener and
     * the content description are set on it.
     */
    public View row;
    public FrameLayout viewForeground;
    private LinearLayout viewBackground;
    public ImageView rate_review;
    CustomTextView id;
    CustomTextView title;
    CustomTextView status;
    CustomTextView date;
    CustomTextView detail;
    public ImageView emoji;
    public TextView status_bar;
    private Report data;
    public View delete;
    private TextView badge;
    private TextView subType;
    /**
     * Shown when the report is not synced, or when the hosting MyReports_Fr lists it as having
     * pending history.
     */
    private View ib_syncFailed;

    public MyReportRowViewHolder(View itemView) {
        super(itemView);
        initUI(itemView);
    }

    public static MyReportRowViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_reports_item, parent, false);
        MyReportRowViewHolder holder = new MyReportRowViewHolder(v);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);

        return holder;
    }

    private void initUI(View itemView) {
        // A view of the wrong type makes its assignment throw; the error is logged and the fields
        // after it stay null.
        try {


            row = itemView.findViewById(R.id.view_foreground);
            viewForeground = itemView.findViewById(R.id.view_foreground);
            viewBackground = itemView.findViewById(R.id.view_background);
            delete = itemView.findViewById(R.id.delete);

            this.id = itemView.findViewById(R.id.report_id);
            this.title = itemView.findViewById(R.id.report_title);
            this.status = itemView.findViewById(R.id.report_status);
            this.date = itemView.findViewById(R.id.report_date);
            this.detail = itemView.findViewById(R.id.report_detail);
            this.rate_review = itemView.findViewById(R.id.rate_review);
            this.emoji = itemView.findViewById(R.id.emojiStyle);
            this.status_bar = itemView.findViewById(R.id.status_bar);
            this.badge = itemView.findViewById(R.id.badge);
            this.ib_syncFailed = itemView.findViewById(R.id.ib_syncFailed);
            this.subType = itemView.findViewById(R.id.reportSubType);
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Report mData) {
        try {


            this.data = mData;
            this.id.setText(mData.getDisplayWo());
            this.title.setText(mData.getReport_issue_type());

            // The subtype is set in both branches, to an empty string when there is none, so a
            // recycled row does not keep the previous report's subtype.
            if (mData.getReport_SubCategory().length() > 0) {
                subType.setText(mData.getReport_SubCategory());
            } else {
                subType.setText("");
            }
            this.date.setText(mData.getReport_lastAction_date());
            this.detail.setText(mData.getReport_description());

            String statusString = mData.getReport_status();
            status.setText(statusString);

            // A count above zero shows the badge with the number, e.g. 3 shows "3"; zero or less
            // hides it.
            if (data.getNewUpdateCount() > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText("" + data.getNewUpdateCount());
            } else {
                badge.setVisibility(View.GONE);
                badge.setText("0");
            }

            // Only resolved or close statuses, compared after trimming and ignoring case, show the
            // rating views; for example " Resolved " matches while "closed" does not.
            if (statusString.trim().equalsIgnoreCase("resolved") || statusString.trim().equalsIgnoreCase("close")) {


                if (mData.hasRated()) {
                    emoji.setVisibility(View.VISIBLE);

                    int r = mData.getRatingValue();

                    // Ratings 1 to 5 pick an emoji; any other value leaves the image the view
                    // already had.
                    switch (r) {
                        case 1:
                            emoji.setImageResource(R.drawable.emoji1);
                            break;
                        case 2:
                            emoji.setImageResource(R.drawable.emoji2);
                            break;
                        case 3:
                            emoji.setImageResource(R.drawable.emoji3);
                            break;
                        case 4:
                            emoji.setImageResource(R.drawable.emoji4);
                            break;
                        case 5:
                            emoji.setImageResource(R.drawable.emoji5);
                            break;
                    }


                    rate_review.setImageResource(R.drawable.rate_us);
                    try {
                        // The rating color is an "r,g,b" string, e.g. "255,0,0" gives opaque red
                        // for the tint; a malformed value makes this bind skip the tint.
                        String[] split = mData.getRatingColor().split(",");
                        int bgColor = Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                        emoji.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                    } catch (Exception e) {
                    }

                } else {

                    emoji.setVisibility(View.GONE);
                    rate_review.setImageResource(R.drawable.rate_us);
                }

                // The review button shows for every resolved or closed report, whether or not it
                // has been rated.
                rate_review.setVisibility(View.VISIBLE);
            } else {

                emoji.setVisibility(View.GONE);
                rate_review.setVisibility(View.GONE);
            }

            // -1 marks that no color was parsed and selects the green default below.
            int statusColor = -1;
            try {
                // First tries the "r,g,b" form, e.g. "0,128,0" gives Color.rgb(0,128,0).
                String[] split = mData.getReport_status_color().split(",");
                statusColor = Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            } catch (Exception e) {
                // Not an "r,g,b" value, try a plain color integer
                try {
                    statusColor = Integer.parseInt(mData.getReport_status_color());
                } catch (Exception ignored) {
                }
            }
            // The status_right_round drawable must be a GradientDrawable for this cast to succeed;
            // it is tinted and set as the status bar background only when a color was parsed.
            GradientDrawable background1 = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.status_right_round);
            if (statusColor != -1) {
                background1.setColorFilter(statusColor, PorterDuff.Mode.SRC_ATOP);
                status.setTextColor(statusColor);
                status_bar.setBackgroundDrawable(background1);
            } else {
                status.setTextColor(getActivity().getResources().getColor(R.color.green));
                status_bar.setBackgroundResource(R.drawable.status_right_round);
            }

            // The bind position is stored in the tags so the click listeners can read it back at
            // tap time.
            row.setTag(position);
            rate_review.setTag(position);
            // New listeners are set on every bind, replacing the ones from the previous item on
            // this recycled view.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = (Integer) v.getTag();
                        onItemClick(pos);
                    } catch (Exception e) {

                    }
                }
            });
            rate_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = (int) v.getTag();
                        onItemClickReview(pos);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });


            delete.setTag(position);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = (int) v.getTag();
                        onItemDelete(pos);
                    } catch (Exception e) {
                    }
                }
            });

            // The sync action reads getAdapterPosition at tap time rather than a stored tag; a
            // missing listener throws, and the error is logged.
            ib_syncFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", getAdapterPosition());
                        bundle.putString("action", "Sync");
                        getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            // An unsynced report always shows the sync button; a synced one shows it only when
            // MyReports_Fr has its report id in pendingHistoryIds.
            if (!mData.getIsSync()) {
                ib_syncFailed.setVisibility(View.VISIBLE);
            } else {
                Fragment fragment = getFragment();
                if (fragment != null && fragment instanceof MyReports_Fr) {
                    if (((MyReports_Fr) fragment).pendingHistoryIds.containsKey(mData.getReport_id())) {
                        ib_syncFailed.setVisibility(View.VISIBLE);
                    } else {
                        ib_syncFailed.setVisibility(View.GONE);
                    }
                } else {
                    ib_syncFailed.setVisibility(View.GONE);
                }
            }
            // Runs last because it reads the texts set above.
            setAccessibleText();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setAccessibleText() {

        try {
            // Joins id, type, subtype, date and status into one spoken description with line
            // breaks, for screen readers.
            row.setContentDescription("report id " + "\n" + "is " + id.getText() + "." + "\n\n" +

                    " Report type " + " " + title.getText() + "." + "\n\n" +

                    " Report subtype " + " " + subType.getText() + "." + "\n\n" +

                    " submitted date" + " " + date.getText() + "." + "\n\n" +

                    " issue status is " + status.getText());

        } catch (Exception e) {

            Print.printMessage(e);
        }
    }

    /**
     * Sends the Detail action with the adapter position read at tap time; the listener must be
     * set, otherwise the throw is swallowed by the row click handler.
     */
    private void onItemClick(Integer pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", getAdapterPosition());
        bundle.putString("action", "Detail");
        getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
    }


    /**
     * The Review action carries the position stored in the tag at bind time.
     */
    private void onItemClickReview(Integer pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putString("action", "Review");
        getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
    }

    private void onItemDelete(Integer pos) {


    }


    @Override
    public void onClick(View v) {
    }
}
