/*
 * Binds News entries to tiles of the list_video_item layout in one of two modes chosen by isImage.
 * In image mode each tile is a square sized from Global.dw and the play button is hidden. In video
 * mode the tile spans the parent width at 175dp and the play button is shown. The adapter is its
 * own click listener: each tile stores its position as a tag, and onClick opens either
 * NewsImageGallery at that position or VideoViewAct with the entry's YouTube URL.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.VideoViewAct;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.newsImageGallery.NewsImageGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NewsGridAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Fragment frg;
    private List<News> mNews_Content = null;
    private LayoutInflater inflator;
    /**
     * Set once at construction; it fixes the tile shape, the play button's visibility and the
     * click target for every row.
     */
    private boolean isImage = false;
    private int pagerPosition;
    private Animation animation;

    // ===========Lazy Loading Stuff===========
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Density from the context's display metrics, used for the fallback and video heights; the
     * tile padding uses Global.density instead.
     */
    private float density = 1;

    private boolean hasHolder = false;
    /**
     * Square tile side in pixels, computed once in the constructor; a value of 0 or less makes
     * image tiles fall back to 100dp.
     */
    private int width = 0;

    public NewsGridAdapter(Context context, int pagerPosition,
                           List<News> mNews_Content, Fragment frg, boolean isImage) {

        this.mNews_Content = mNews_Content;
        this.context = context;
        this.frg = frg;
        this.isImage = isImage;
        this.pagerPosition = pagerPosition;
        inflator = LayoutInflater.from(context);

        // ===========Lazy Loading Stuff===========
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (3 * Global.density);
        // Three tiles per row, minus three paddings of 3dp each; for example, Global.dw 1080 and
        // Global.density 3.0 give padding 9 and width 360 - 27 = 333.
        width = (int) (Global.dw / 3.0F - padding * 3);

        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

    }

    @Override
    public int getCount() {
        return mNews_Content.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews_Content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mNews_Content.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        // A Holder is created only on inflation; the lookups below refill the shared field h for
        // recycled tiles as well.
        if (vi == null) {
            vi = inflator.inflate(R.layout.list_video_item, null);
            h = new Holder();
        }

        h.comn_ImageView = (ImageView) vi.findViewById(R.id.comn_img_view);
        h.comn_playBt = (ImageView) vi.findViewById(R.id.comn_play_bt);
        h.comn_VideoUrl = (CustomTextView) vi.findViewById(R.id.comn_video_url);

        RelativeLayout.LayoutParams params_back = null;

        if (isImage) {
            params_back = new RelativeLayout.LayoutParams(
                    (width > 0) ? width : (int) (100 * density),
                    (width > 0) ? width : (int) (100 * density));

            h.comn_playBt.setVisibility(View.GONE);

        } else {
            params_back = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (175 * density));
            // These margins are raw pixels and are not scaled by density.
            params_back.setMargins(0, 4, 0, 4);

            h.comn_playBt.setVisibility(View.VISIBLE);
        }

        h.comn_ImageView.setLayoutParams(params_back);

        // Same lazy options rule as the city hall adapters, with 0 as the size argument in both
        // branches.
        if (Constants.urlPlaceholder != null) {

            if (!hasHolder) {
                hasHolder = true;
                // ======= Lazy Loading Handling ========
                options = Functions.getDisplayOptions(context, 0, true);
            }
        } else {

            // ======= Lazy Loading Handling ========
            if (options == null)
                options = Functions.getDisplayOptions(context, 0, false);
        }

        // The thumbnail field must be non-null. An empty value shows the no_image drawable;
        // otherwise the text before the first comma is trimmed and loaded, so "a.jpg, b.jpg" loads
        // "a.jpg".
        if (!mNews_Content.get(position).getNews_thumb_image()
                .equalsIgnoreCase("")) {
            String[] splitStr = mNews_Content.get(position)
                    .getNews_thumb_image().toString().split(",");
            if (!splitStr[0].equalsIgnoreCase("")) {
                imageLoader.displayImage(splitStr[0].toString().trim(),
                        h.comn_ImageView, options);

            } else {
                imageLoader.displayImage(splitStr[0].toString().trim(),
                        h.comn_ImageView, options);
            }
        } else {
            h.comn_ImageView.setImageResource(R.drawable.no_image);
        }

        h.comn_VideoUrl.setText(mNews_Content.get(position)
                .getNews_title());

        // The position tag is what onClick uses to find the tapped entry.
        vi.setTag(position);
        vi.setOnClickListener(this);
        return vi;
    }

    Holder h;

    private class Holder {
        ImageView comn_ImageView, comn_playBt;
        CustomTextView comn_VideoUrl;
    }

    @Override
    public void onClick(View v) {
        // getView always tags tiles with an integer position, so this parse succeeds for tiles
        // bound by this adapter.
        int k = Integer.parseInt(v.getTag().toString());

        if (isImage) {

            performNewsImageClick(k);
        } else {
            performNewsVideoClick(k);
        }

    }

    private void performNewsImageClick(int k) {
        Intent intent = new Intent(context, NewsImageGallery.class);
        Bundle bundle = new Bundle();
        bundle.putInt("IMG_POSITION", k);
        intent.putExtras(bundle);
        // The whole list is published through Constants.news only when non-empty; an empty list
        // leaves any earlier value in place. The gallery receives the tapped index as
        // IMG_POSITION.
        if (mNews_Content.size() > 0)
            Constants.news = mNews_Content;

        Constants.isImageGallery_Called = true;

        context.startActivity(intent);

    }

    /**
     * Raises the same Constants.isImageGallery_Called flag as the gallery path, so both click
     * targets leave it true.
     */
    private void performNewsVideoClick(int k) {
        Constants.isImageGallery_Called = true;
        Intent video = new Intent(context, VideoViewAct.class);
        video.putExtra("video_url", mNews_Content.get(k).getNews_youtube_url());
        context.startActivity(video);
    }

}
