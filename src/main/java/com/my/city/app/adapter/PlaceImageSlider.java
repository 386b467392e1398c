/*
 * Feeds a ViewPager one full-size ImageView per URL in the array. instantiateItem creates the
 * view, starts a Glide load from the URL at that position, adds the view to the container and
 * returns the view itself as the page key. destroyItem removes it again, and isViewFromObject
 * matches by identity.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Pager adapter that shows images loaded from URLs.
 */

public class PlaceImageSlider extends PagerAdapter {
    Activity mActivity;
    String[] mUrl;

    public PlaceImageSlider(Activity activity, String[] url) {
        this.mActivity = activity;
        mUrl = url;
    }

    @Override
    public int getCount() {
        // The page count is the URL array length, so an empty array gives an empty pager.
        return mUrl.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the key, so a reference comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView myImage = new ImageView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        myImage.setLayoutParams(params);
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        myImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(mActivity.getApplicationContext())
                .load(mUrl[position])
                .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_image)
                .into(myImage);
        // When a global placeholder bitmap exists it is shown while loading. Otherwise the
        // no_image drawable is used, with a cross-fade and caching of all disk data.
        if (Constants.urlPlaceholder != null) {
            Glide.with(mActivity.getApplicationContext())
                    .load(mUrl[position])
                    .placeholder(new BitmapDrawable(mActivity.getResources(), Constants.urlPlaceholder))
                    .into(myImage);
        } else {
            Glide.with(mActivity.getApplicationContext())
                    .load(mUrl[position])
                    .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_image)
                    .into(myImage);
        }
        container.addView(myImage);

        return myImage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

}
