/*
 * Feeds a ViewPager with one TextView page per NewsFeedMenu, built in code rather than inflated.
 * instantiateItem creates the page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject compares that key by identity, and destroyItem removes it again.
 */
package com.my.city.app.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.HomeFourFragment;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;

import java.util.List;

/**
 * The news-feed ticker of the type 4 dashboard: one page per news-feed menu, showing its name
 * in the city's news font colour. A tap opens the feed's menu through menuClick.
 */
public class HomeNewsAdapter extends PagerAdapter {

    private final HomeFourFragment fragment;
    private final List<NewsFeedMenu> newsFeeds;

    public HomeNewsAdapter(HomeFourFragment fragment, List<NewsFeedMenu> newsFeeds) {
        this.fragment = fragment;
        this.newsFeeds = newsFeeds;
    }

    @Override
    public int getCount() {
        return newsFeeds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final NewsFeedMenu feed = newsFeeds.get(position);
        TextView text = new TextView(container.getContext());
        // 10 dp converted with the stored screen density. For example, a density of 2.0 gives 20
        // px on each side.
        int padding = (int) (10 * Global.density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        // Long names stop after three lines and end with an ellipsis.
        text.setMaxLines(3);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The colour is read from Constants each time a page is built, so pages made later pick up
        // the current value.
        text.setTextColor(Constants.newsFeedFontColor);
        text.setText(feed.getmenu_item_name());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks the call as coming from the news ticker. The dashboard tiles pass
                // false with the same menu name and index arguments.
                fragment.menuClick(feed.getmenu_item_name(), position, true);
            }
        });
        container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return text;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
