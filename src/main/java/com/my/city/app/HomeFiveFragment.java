package com.my.city.app;

import com.my.city.app.beans.DashboardMenu;

/**
 * Dashboard type 5: the city name and weather header over a two-column grid of round menu
 * icons (round_menu_item cells), each with its name below.
 */
public class HomeFiveFragment extends HomeFragment {

    public HomeFiveFragment() {
        // Two columns, built from round_menu_item cells with rnd_tv for the name and
        // business_icon_img for the icon.
        super(2, R.layout.round_menu_item, R.id.rnd_tv, R.id.business_icon_img);
    }

    /**
     * The side-menu icon when the menu has one, as it is drawn for round icons.
     */
    @Override
    protected String getIconUrl(DashboardMenu menu) {
        // A null or empty side-menu icon falls back to the menu item icon.
        return menu.getSidemenu_icon() != null && menu.getSidemenu_icon().length() > 0
                ? menu.getSidemenu_icon() : menu.getmenu_item_icon();
    }
}
