/*
 * Binds one dashboard menu item to a tile that shows its name over a background image, and reports
 * taps on the tile. getInstance inflates the row and wires in the activity, fragment, adapter and
 * view type. onBindViewHolder stores the item, so a later click can send it, with its adapter
 * position, to the interaction listener.
 */
package com.my.city.app.rviewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

public class HomeSevenViewHolder extends BaseViewHolder<DashboardMenu> implements View.OnClickListener {

    private CustomTextView title;
    private ImageView backgroundView;
    /**
     * Built once per holder with the top bar color of that moment; it fills the tile while Glide
     * loads and when the load fails.
     */
    private final GradientDrawable gradientDrawable;
    private DashboardMenu data;

    Context mContext;

    public HomeSevenViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        initUI(itemView);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Constants.topBar_Color);

    }

    private void initUI(View itemView) {
        backgroundView = itemView.findViewById(R.id.background);
        title = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, DashboardMenu mData) {
        // A null item or icon string throws here and falls to the catch, which still paints the
        // top bar color.
        try {
            this.data = mData;
            title.setText(mData.getmenu_item_name());
            // An empty icon string means no image, so the tile falls back to a flat top bar color.
            if(mData.getIconBackgroundImage().length()>0) {
                Glide.with(mContext).load(mData.getIconBackgroundImage()).placeholder(gradientDrawable).error(gradientDrawable).into(backgroundView);
            }
            else
            {
                // Glide is cleared on this path, so a recycled view shows no image left from an
                // earlier bind.
                Glide.with(mContext).clear(backgroundView);
                backgroundView.setBackgroundColor(Constants.topBar_Color);
            }
        } catch (Exception e) {
            backgroundView.setBackgroundColor(Constants.topBar_Color);
        }
    }

    public static HomeSevenViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_holder_home_seven, parent, false);
        HomeSevenViewHolder holder = new HomeSevenViewHolder(v, parent.getContext());
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);

        return holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no listener set the tap does nothing, and any exception while sending is
            // swallowed.
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", getAdapterPosition());
                bundle.putSerializable("data", data);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            }
        } catch (Exception e) {
        }
    }
}
