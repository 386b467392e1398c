/*
 * Builds one pager page per item of Constants.news and fills a titles list in step with it, so
 * page n shows the title at index n. Each page uses the first comma-separated entry of the item's
 * image list, or of its thumbnail list when the image list is blank. The pager starts at the
 * IMG_POSITION extra, and the title view follows page changes.
 */
package com.my.city.newsImageGallery;

import androidx.viewpager.widget.ViewPager;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.RAI.adapter.PhotoViewerPagerAdapter;
import com.my.city.app.beans.News;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the photos of a photo-news category (Constants.news, one page per item, first
 * image of each), starting at extra IMG_POSITION. The title follows the page.
 */
public class NewsImageGallery extends ImageGallery {

    private final List<String> titles = new ArrayList<>();

    @Override
    protected void showImages(ViewPager pager) {
        List<String> urls = new ArrayList<>();
        if (Constants.news != null) {
            for (News news : Constants.news) {
                String images = news.getNews_image() != null && news.getNews_image().trim().length() > 0
                        ? news.getNews_image() : news.getNews_thumb_image();
                // For "a.jpg,b.jpg" the page gets "a.jpg". An item with no images still adds an
                // empty URL, so pages and titles keep the same indexes.
                urls.add(images == null ? "" : images.split(",")[0].trim());
                titles.add(news.getNews_title());
            }
        }
        int position = getIntent().getIntExtra("IMG_POSITION", 0);

        pager.setAdapter(new PhotoViewerPagerAdapter(urls));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // An out-of-range position leaves the pager on its first page.
        if (position >= 0 && position < urls.size()) {
            pager.setCurrentItem(position);
        }
        // The listener is not called for the page already shown, so the first title is set here.
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        if (titleView != null && position >= 0 && position < titles.size()) {
            titleView.setText(titles.get(position));
        }
    }
}
