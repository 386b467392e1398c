package com.my.city.app.adapter;

import com.my.city.app.HomeFourFragment;
import com.my.city.app.beans.DashboardMenu;

import java.util.List;

/**
 * Pages of the type 4 dashboard: three columns by the given number of rows (two when the two
 * large bottom tiles are shown, else three), filled with the menus in order. Tiles show the
 * side-menu icon, like the bottom tiles, and a tap opens the menu through menuClick.
 */
public class FourDashboardAdapter extends VerticalDashboardAdapter {

    private final HomeFourFragment fragment;

    public FourDashboardAdapter(HomeFourFragment fragment, List<DashboardMenu> menus, int rows) {
        super(fragment, menus, rows);
        this.fragment = fragment;
    }

    @Override
    protected String getIconUrl(DashboardMenu menu) {
        // Uses the side-menu icon instead of the menu item icon that the base class shows.
        return menu.getSidemenu_icon();
    }

    @Override
    protected void onMenuClick(DashboardMenu menu, int index) {
        // false marks a grid tap, where HomeNewsAdapter passes true for news pages. index is the
        // position in the whole menu list.
        fragment.menuClick(menu.getmenu_item_name(), index, false);
    }
}
