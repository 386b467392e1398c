/*
 * Binds one dashboard menu item to a tile with its name over a background image, sends taps to the
 * interaction listener, and tints the row while it is being dragged. getInstance inflates the row
 * and passes in the activity, fragment, adapter and view type. onBindViewHolder stores the item so
 * a click sends that item and its adapter position. onItemSelected and onItemClear are the
 * ItemTouchHelperViewHolder callbacks that set and reset the row background.
 */
package com.my.city.app.rviewholder;

import android.content.Context;
import android.graphics.Color;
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
import com.my.city.helper.ItemTouchHelperViewHolder;

public class HomeSixViewHolder extends BaseViewHolder<DashboardMenu> implements View.OnClickListener, ItemTouchHelperViewHolder {

    private CustomTextView title;
    private final ImageView backgroundView;
    /**
     * Created once per holder from the top bar color at construction time, and reused as the
     * placeholder and error image on every bind.
     */
    private final GradientDrawable gradientDrawable;
    private DashboardMenu data;

    Context mContext;

    public HomeSixViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        backgroundView = itemView.findViewById(R.id.background);
        title = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Constants.topBar_Color);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, DashboardMenu mData) {
        try {
            this.data = mData;
            title.setText(mData.getmenu_item_name());
            // A null item or icon string throws and reaches the catch, which still sets the top
            // bar color; an empty string takes the else branch.
            if (mData.getIconBackgroundImage().length() > 0) {
                Glide.with(mContext).load(mData.getIconBackgroundImage()).placeholder(gradientDrawable).error(gradientDrawable).into(backgroundView);
            } else {
                // Clears any load or image left from an earlier item on a recycled view.
                Glide.with(mContext).clear(backgroundView);
                backgroundView.setBackgroundColor(Constants.topBar_Color);
            }
        } catch (Exception e) {
            backgroundView.setBackgroundColor(Constants.topBar_Color);
        }
    }

    public static HomeSixViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the list itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_holder_home_six, parent, false);
        HomeSixViewHolder holder = new HomeSixViewHolder(v, parent.getContext());
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);

        return holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tap with no listener set is ignored, and errors while sending are swallowed.
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", getAdapterPosition());
                bundle.putSerializable("data", data);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected() {
        // Light gray marks the row as picked up while the drag is in progress.
        itemView.setBackgroundColor(Color.LTGRAY);

    }

    @Override
    public void onItemClear() {
        // Zero is a fully transparent color, so the layout's own look shows again once the drag
        // ends.
        itemView.setBackgroundColor(0);
    }
}
