package com.my.city.newsImageGallery;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.PhotoViewerPagerAdapter;
import com.my.city.app.beans.News;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the photos of a photo-news category (Constants.news, one page per item, first
 * image of each), starting at extra IMG_POSITION. The title follows the page.
 */
public class NewsImageGallery extends BaseActivity implements View.OnClickListener {

    private final List<String> titles = new ArrayList<>();
    private ImageView backBt;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_photoviewpager);

        List<String> urls = new ArrayList<>();
        if (Constants.news != null) {
            for (News news : Constants.news) {
                String images = news.getNews_image() != null && news.getNews_image().trim().length() > 0
                        ? news.getNews_image() : news.getNews_thumb_image();
                urls.add(images == null ? "" : images.split(",")[0].trim());
                titles.add(news.getNews_title());
            }
        }
        int position = getIntent().getIntExtra("IMG_POSITION", 0);

        initHeader();
        ViewPager pager = findViewById(R.id.vpPhotoViewer);
        pager.setAdapter(new PhotoViewerPagerAdapter(urls));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        if (position >= 0 && position < urls.size()) {
            pager.setCurrentItem(position);
        }
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        if (titleView != null && position >= 0 && position < titles.size()) {
            titleView.setText(titles.get(position));
        }
    }

    private void initHeader() {
        try {
            titleView = findViewById(R.id.actionbar_tv_title);
            titleView.setTextColor(Constants.font_color);
            findViewById(R.id.topbar_rl_bg).setBackgroundColor(Constants.topBar_Color);
            findViewById(R.id.appBar).setBackgroundColor(Constants.topBar_Color);
            backBt = findViewById(R.id.actionbar_left_phone);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);
            View overlay = findViewById(R.id.linear);
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBt) {
            finish();
        }
    }
}
