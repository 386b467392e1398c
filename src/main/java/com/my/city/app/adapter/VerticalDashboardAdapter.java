/*
 * Lays out DashboardMenu tiles into ViewPager pages built in code. Each page is a vertical
 * LinearLayout of horizontal rows, and each row holds COLUMNS equal-width cells inflated from
 * lyt_home_typefour_item. A menu's place is fixed by its list index: page p holds the indices from
 * p*rows*3 up to the start of the next page. bindCell fills a cell and hands the icon address and
 * the tap to getIconUrl and onMenuClick, which subclasses replace. The fragment's loadMenuIcon
 * draws the icon.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.HomePageBaseFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.utils.Constants;

import java.util.List;

/**
 * Pages of the type 2 dashboard: each page is a grid of three columns and the given number of
 * rows, filled with the menus in order; the last page may be partly empty. A tap opens the menu
 * through the fragment's menuClick. FourDashboardAdapter pages the type 4 dashboard the same way.
 */
public class VerticalDashboardAdapter extends PagerAdapter {

    private static final int COLUMNS = 3;

    private final HomePageBaseFragment fragment;
    private final List<DashboardMenu> menus;
    private final int rows;

    /**
     * This constructor goes through the protected one. The default onMenuClick relies on the
     * fragment given here being a HomeVerticalFragment.
     */
    public VerticalDashboardAdapter(HomeVerticalFragment fragment, List<DashboardMenu> menus, int rows) {
        this((HomePageBaseFragment) fragment, menus, rows);
    }

    /**
     * For the other paged dashboards; they override getIconUrl and onMenuClick.
     */
    protected VerticalDashboardAdapter(HomePageBaseFragment fragment, List<DashboardMenu> menus, int rows) {
        this.fragment = fragment;
        this.menus = menus;
        // At least one row, so a short screen still pages through every menu.
        this.rows = Math.max(1, rows);
    }

    @Override
    public int getCount() {
        // The page count is the number of menus divided by the tiles per page, rounded up. For
        // example, 10 menus with 2 rows give ceil(10/6) = 2 pages, and no menus give no pages.
        return (int) Math.ceil((double) menus.size() / (rows * COLUMNS));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        LinearLayout pageLayout = new LinearLayout(container.getContext());
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // First menu index on this page. For example, page 1 with 2 rows starts at 6.
        int index = page * rows * COLUMNS;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(container.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < COLUMNS; c++) {
                View cell = inflater.inflate(R.layout.lyt_home_typefour_item, row, false);
                // A width of 0 with weight 1 splits the row into three equal cells.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (index < menus.size()) {
                    bindCell(cell, index);
                } else {
                    // Slots past the last menu are INVISIBLE rather than GONE, so they still take
                    // their share of the width and the filled cells keep their columns. In the
                    // example, indices 10 and 11 on page 1 are such slots.
                    cell.setVisibility(View.INVISIBLE);
                }
                row.addView(cell, params);
                // The index advances for empty cells too, which keeps the row-major order.
                index++;
            }
            pageLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        container.addView(pageLayout);
        return pageLayout;
    }

    private void bindCell(View cell, final int index) {
        final DashboardMenu menu = menus.get(index);
        TextView title = cell.findViewById(R.id.titleTxt);
        ImageView icon = cell.findViewById(R.id.iconImg);
        title.setText(menu.getmenu_item_name());
        title.setTextColor(Constants.font_color);
        fragment.loadMenuIcon(getIconUrl(menu), icon);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the menu's position in the whole list, not its position on the page.
                onMenuClick(menu, index);
            }
        });
    }

    protected String getIconUrl(DashboardMenu menu) {
        return menu.getmenu_item_icon();
    }

    /**
     * This casts to HomeVerticalFragment, so a subclass built with another fragment type must
     * override it, as FourDashboardAdapter does.
     */
    protected void onMenuClick(DashboardMenu menu, int index) {
        ((HomeVerticalFragment) fragment).menuClick(menu.getmenu_item_name(), index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
}
