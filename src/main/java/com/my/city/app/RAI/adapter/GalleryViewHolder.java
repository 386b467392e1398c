/*
 * Binds one image string per RecyclerView row into a single ImageView. Strings starting with
 * "file" are loaded through Universal Image Loader, and any other string goes through Glide with a
 * launcher-icon placeholder and error image, a cross-fade and full disk caching. A tap on the row
 * sends the adapter position to the interaction listener kept by the base holder. The static
 * getInstance factory inflates the row layout and gives the holder its activity, fragment, adapter
 * and view type.
 */
package com.my.city.app.RAI.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryViewHolder extends BaseViewHolder<String> implements View.OnClickListener {

    private ImageView imageView;

    /**
     * Application context, so Glide ties requests to the app's lifecycle rather than to one
     * activity.
     */
    Context mContext;

    public GalleryViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        mContext = activity.getApplicationContext();
        initUI(itemView);
    }

    private void initUI(View itemView) {
        try {
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, final String imageUrl) {
        try {

            if (imageUrl.toLowerCase().startsWith("file")) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            } else {
                Glide.with(mContext)
                        .load(imageUrl)
                        .error(R.drawable.ic_launcher)
                        .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_launcher)
                        .into(imageView);

            }
            // Description numbers start at one, so position 0 is read out as "Image 1".
            imageView.setContentDescription("Image " + (position+1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GalleryViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        // Inflated without attaching because RecyclerView adds the row view itself.
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_gallery, parent, false);
        GalleryViewHolder entityViewHolder = new GalleryViewHolder(holder, activity);
        entityViewHolder.setActivity(activity);
        entityViewHolder.setFragment(fragment);
        entityViewHolder.setViewAdapter(adapter);
        entityViewHolder.setViewType(viewType);


        return entityViewHolder;
    }

    @Override
    public void onClick(View v) {
        try {
            if (getInteractionListener() != null) {
                Bundle data = new Bundle();
                // The position is stored as a long under "position". getAdapterPosition can return
                // RecyclerView.NO_POSITION (-1) while the item is being removed.
                data.putLong("position", getAdapterPosition());
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
