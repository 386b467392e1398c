/*
 * Binds one IssueStatus to an inflated row view, showing its name and loading its image with
 * Glide. Clicks on the whole view are reported to a listener along with the status and its
 * position. The constructor finds the child views, fills them and then registers itself as the
 * click listener, in that order, because updateLayout needs the children that initUI looks up. A
 * caller holding several such views highlights the chosen one by calling updateLayout(selPosition)
 * on each, which sets the selected or unselected background and text colour depending on whether
 * this view's fixed position matches.
 */
package com.my.city.app.beans;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.my.city.app.R;
import com.my.city.app.utils.CustomTextView;

public class IssueStatusView implements View.OnClickListener {

    private RelativeLayout iconBackground;
    private ImageView image;
    private CustomTextView name;
    private final IssueStatus issueStatus;
    private final Context context;
    private final View view;

    public interface StatusChangeListener{
        void onStatusChanged(IssueStatus selectedStatus, int position);
    }

    private StatusChangeListener statusChangeListener;
    /**
     * Fixed at construction; it is compared with selPosition to decide the highlighting and is
     * passed back in onStatusChanged.
     */
    private final int position;

    public IssueStatusView(Context context, View view, IssueStatus issueStatus, int position)
    {
        this.context = context;
        this.view = view;
        this.issueStatus = issueStatus;
        this.position = position;
        initUI();
        updateLayout();
        view.setOnClickListener(this);
    }

    public void updateLayout()
    {
        try {
            name.setText(issueStatus.getName());
            // The image loads only for a non-blank URL; otherwise the icon keeps whatever the
            // layout gave it.
            if(issueStatus.getImage() != null && issueStatus.getImage().trim().length()>0)
            {
                Glide.with(context).load(issueStatus.getImage()).into(image);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initUI()
    {
        try {
            iconBackground = (RelativeLayout) view.findViewById(R.id.iconBackground);
            image = (ImageView) view.findViewById(R.id.icon);
            name = (CustomTextView) view.findViewById(R.id.name);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no listener set, a click does nothing.
            if(getStatusChangeListener() != null){
                getStatusChangeListener().onStatusChanged(issueStatus, position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public StatusChangeListener getStatusChangeListener() {
        return statusChangeListener;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    public void updateLayout(int selPosition)
    {
        try {
            // With views at positions 0, 1 and 2 and selPosition 1, only the view at 1 gets the
            // selected drawable and white text.
            if(position == selPosition)
            {
                iconBackground.setBackgroundResource(R.drawable.status_selected);
                name.setTextColor(Color.WHITE);
            }
            else {
                iconBackground.setBackgroundResource(R.drawable.status_unselected);
                name.setTextColor(context.getResources().getColor(R.color.status_unselected_textcolor));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
