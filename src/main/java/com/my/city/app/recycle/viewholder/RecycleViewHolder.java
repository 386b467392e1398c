/*
 * Binds one Recycle item into a RecyclerView cell with an image and a title, showing the bundled
 * recycle drawable when the item has no image. getInstance inflates the cell and hands the
 * activity, fragment, adapter and view type to the base holder. A tap wraps the last bound item in
 * a Bundle under the "data" key and passes it, together with the adapter, to the interaction
 * listener.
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

public class RecycleViewHolder extends BaseViewHolder<Recycle> implements View.OnClickListener{

    Context mContext;
    private ImageView mImage;
    private TextView text1;
    private Recycle data;

    public RecycleViewHolder(View view,Context c) {
        super(view);
            mContext=c;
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
            // With an empty image the view is cleared, so a recycled cell does not keep showing the
            // previous item's image.
            if(imgVal.length()>0){
                Glide.with(mContext)
                    .load(data.getImage())
                    .into(mImage);
            }else{
                Glide.with(mContext).clear(mImage);
                // The bundled drawable fills the slot, so a cell without an image still shows an
                // icon instead of an empty space.
                mImage.setImageResource(R.drawable.recycle);
            }

            text1.setText(data.getTitle());
        }catch (Exception e){
            Print.log(e);
        }
    }

    public static RecycleViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        // Inflating against the parent with attach set to false applies the parent's layout params
        // and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_holder_recycle, parent, false);
        RecycleViewHolder holder=new RecycleViewHolder(view,parent.getContext());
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
