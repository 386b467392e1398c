/*
 * Pager adapter where each page inflates a layout and loads one image string from the list into it
 * with Glide. The inflated view is both added to the container and returned as the page key, which
 * is why isViewFromObject compares by identity and destroyItem removes it directly.
 */
package com.my.city.app.RAI.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.my.city.app.R;

import java.util.List;

public class PhotoViewerPagerAdapter extends PagerAdapter {
    /**
     * Held by reference and sized on each getCount call, so changing the list requires
     * notifyDataSetChanged on this adapter.
     */
    private List<String> photoGalleryList;

    public PhotoViewerPagerAdapter(List<String> photoGalleryList)  {
        this.photoGalleryList = photoGalleryList;

    }

    @Override
    public int getCount() {
        return photoGalleryList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(container.getContext());
        View view = mLayoutInflater.inflate(R.layout.inflater_photoviewer,container,false);
        ImageView photoView = (ImageView) view.findViewById(R.id.ivPhotoView);
        Glide
                .with(view.getContext())
                .load(photoGalleryList.get(position))
                .into(photoView);
        // Needed because the page was inflated without attaching to the container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
