/*
 * Binds one Recycle item into a RecyclerView row: an optional image loaded with Glide, and a
 * title. getInstance inflates the row and passes the activity, fragment, adapter and view type to
 * the base holder. onBindViewHolder keeps the bound item so that a tap can send it, as the "data"
 * Parcelable in a Bundle, to the holder's interaction listener together with the adapter.
 */
package com.my.city.app.recycle.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Recycle;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

public class RecycleRowViewHolder extends BaseViewHolder<Recycle> implements View.OnClickListener{

    Context mContext;
    private ImageView mImage;
    private TextView text1;
    private Recycle data;

    public RecycleRowViewHolder(View view, Context context) {
        super(view);
        this.mContext=context;
        initUI(view);
    }

    private void initUI(View view) {
        try{
            mImage=view.findViewById(R.id.image1);
            text1=view.findViewById(R.id.text1);
            view.setOnClickListener(this);
        }catch (Exception e){
            Print.log(e);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Recycle data) {
        try{
            this.data=data;
            String imgVal=data.getImage();
            // An empty image string hides mImage completely rather than leaving a blank gap.
            if(imgVal.length()>0){
                mImage.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(data.getImage())
                        .into(mImage);
            }else{
                mImage.setVisibility(View.GONE);
            }

            text1.setText(data.getTitle());
        }catch (Exception e){
            Print.log(e);
        }
    }

    public static RecycleRowViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        // Inflating against the parent with attach set to false applies the parent's layout params
        // and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_holder_row_recycle, parent, false);
        RecycleRowViewHolder holder=new RecycleRowViewHolder(view,parent.getContext());
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(viewAdapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onClick(View view) {
        try{
            Bundle bundle=new Bundle();
            bundle.putParcelable("data",data);
            if (getInteractionListener() != null) {
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(),bundle);
            }
        }catch (Exception e){
            Print.log(e);
        }
    }
}
