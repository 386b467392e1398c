/*
 * Reads the launching intent's extras, turns the image URL list into a trimmed list of non-blank
 * entries for a pager adapter, and puts the content name in the header title. onCreate runs in a
 * fixed order: the layout is set before initHeader looks up the header views, and initHeader runs
 * before showImages so that titleView is set when the title is written. showImages is protected
 * and takes the pager, so a subclass can fill the same screen another way.
 */
package com.my.city.ImageGallery;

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
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the images of a news item, business or hotspot. Extras: IMG_URLS
 * (String[]), CONTENT_NAME (shown as title); PARENT_NAME, DATE_DETAIL and OTHER_DETAIL are
 * accepted but not shown. NewsImageGallery shows other images in the same screen.
 */
public class ImageGallery extends BaseActivity implements View.OnClickListener {

    private ImageView backBt;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features requested before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_photoviewpager);
        initHeader();
        showImages((ViewPager) findViewById(R.id.vpPhotoViewer));
    }

    /**
     * Fills the pager and the title.
     */
    protected void showImages(ViewPager pager) {
        // The list starts empty so the adapter always gets one; with no extras or no IMG_URLS the
        // pager has no pages and the title stays "".
        List<String> urls = new ArrayList<>();
        String title = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String[] imageUrls = extras.getStringArray("IMG_URLS");
            if (imageUrls != null) {
                for (String url : imageUrls) {
                    // Null and blank entries are dropped and the rest trimmed, e.g. {" a.jpg ",
                    // "", null} becomes ["a.jpg"].
                    if (url != null && url.trim().length() > 0) {
                        urls.add(url.trim());
                    }
                }
            }
            title = extras.getString("CONTENT_NAME", "");
        }
        pager.setAdapter(new PhotoViewerPagerAdapter(urls));
        // titleView is still null if the header lookup failed in initHeader.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void initHeader() {
        // A failure at any step is logged and swallowed, so the pager still shows, but the header
        // steps after the failing one are skipped.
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
        // The same listener could be set on other views, so only a click on the back button closes
        // the screen.
        if (v == backBt) {
            finish();
        }
    }
}
