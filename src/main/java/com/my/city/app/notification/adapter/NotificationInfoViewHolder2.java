/*
 * Renders one swipeable Notification2 row. getInstance inflates the layout and attaches the
 * activity, fragment, adapter and view type. onBindViewHolder sets up a drawer that pulls out from
 * the right edge, the click listeners, the row's spoken description and a section header chosen by
 * position alone. Any exception while binding is caught and logged, so the row stays as far as it
 * got.
 */
package com.my.city.app.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Notification2;
import com.my.city.app.rviewholder.BaseViewHolder;

public class NotificationInfoViewHolder2 extends BaseViewHolder<Notification2>  implements View.OnClickListener{
    private final FrameLayout mIcon;
    private final TextView mTitle,mDateAgo,description,mSectionText;
    private final View mRow,bottomWrapper ;
    private final SwipeLayout swipeLayout;
    AppCompatActivity activity;
    private final CardView mRowNotification;
    public NotificationInfoViewHolder2(View view, FragmentActivity activity) {
        super(view);
        this.mIcon = (FrameLayout) view.findViewById(R.id.icon);
        this.mTitle = (TextView) view.findViewById(R.id.title);
        this.mDateAgo = (TextView) view.findViewById(R.id.date);
        this.description = (TextView) view.findViewById(R.id.description);
        this.mRow = view.findViewById(R.id.row);
        this.swipeLayout = view.findViewById(R.id.swipe);
        this.bottomWrapper = view.findViewById(R.id.bottom_wrapper);
        this.mSectionText = (TextView) view.findViewById(R.id.notification_section);
        this.mRowNotification = (CardView) view.findViewById(R.id.row_notification);
    }

    public static NotificationInfoViewHolder2 getInstance(ViewGroup parent, int viewType,FragmentActivity activity,Fragment fragment,RecyclerView.Adapter<BaseViewHolder> adapter) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_notification_info_view_holder2, parent, false);
        NotificationInfoViewHolder2 holder = new NotificationInfoViewHolder2(v,activity);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Notification2 notification) {
        try {
            // In PullOut mode the bottom_wrapper drawer moves in together with the row surface as
            // the row is dragged from its right edge.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
            // Taps on the drawer go to this holder's onClick.
            bottomWrapper.setOnClickListener(this);
            mRowNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only records the hosting activity from the card's context; the cast requires
                    // an AppCompatActivity.
                    activity = (AppCompatActivity) view.getContext();
                }
            });
            // Reads whatever the date, title and description views show at this moment, joined by
            // line breaks.
            setAccessibleText();

            // Position 0 shows the header with the layout's own text and position 2 shows it as
            // "Older". Every other row hides it, so a recycled holder never keeps an old header.
            if (position==0){
                mSectionText.setVisibility(View.VISIBLE);
            }else if (position==2){
                mSectionText.setVisibility(View.VISIBLE);
                mSectionText.setText("Older");
            }else {
                mSectionText.setVisibility(View.GONE);
            }

        } catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setAccessibleText() {
        try {
            // The text goes on mRow, not the card, so screen readers announce it on the row view.
            mRow.setContentDescription(mDateAgo.getText() + "\n" + mTitle.getText() + "\n  " + description.getText());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openNotificationDetailPage(){

    }
}
