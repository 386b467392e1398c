package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard type 1, also the default: the city name and weather header over a scrolling
 * three-column grid of the dashboard menus, each an icon with its name. HomeFiveFragment shows
 * the same grid with other columns and cells.
 */
public class HomeFragment extends HomePageBaseFragment {

    /**
     * Starts empty, so the adapter reports no cells until onViewCreated reads the menus.
     */
    private List<DashboardMenu> dashboardMenus = new ArrayList<>();
    /**
     * Fixed for the life of the fragment. Each subclass passes its own values from its own
     * no-argument constructor, as HomeFiveFragment does.
     */
    private final int columns, cellLayout, nameId, iconId;

    /**
     * Android recreates the fragment through this no-argument constructor. The default grid is
     * three columns of menu_item cells.
     */
    public HomeFragment() {
        this(3, R.layout.menu_item, R.id.menu_item_tv, R.id.menu_item_iv);
    }

    /**
     * The grid's column count, the cell layout and the ids of the cell's name and icon views.
     */
    protected HomeFragment(int columns, int cellLayout, int nameId, int iconId) {
        this.columns = columns;
        this.cellLayout = cellLayout;
        this.nameId = nameId;
        this.iconId = iconId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.instance.setHomeHeader();
        MainActivity.instance.showHideDrawer(true);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCityHeader(view);
        // The menus are read again for each new view. The click listener indexes the same list the
        // adapter draws, so a tapped position always names the menu shown there.
        dashboardMenus = loadDashboardMenus();
        GridView gridView = view.findViewById(R.id.home_gridView);
        gridView.setNumColumns(columns);
        gridView.setAdapter(new MenuGridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openDashboardMenu(dashboardMenus, position);
            }
        });
    }

    /**
     * The icon a cell shows for menu.
     */
    protected String getIconUrl(DashboardMenu menu) {
        return menu.getmenu_item_icon();
    }

    /**
     * One cell per dashboard menu, built from the cell layout.
     */
    private class MenuGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dashboardMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are. The name, colour and icon below are set for
            // every position, so nothing is left over from an earlier menu.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(cellLayout, parent, false);
            }
            TextView name = convertView.findViewById(nameId);
            ImageView icon = convertView.findViewById(iconId);
            DashboardMenu menu = dashboardMenus.get(position);
            name.setTextColor(Constants.font_color);
            name.setText(menu.getmenu_item_name());
            // Subclasses pick which icon URL a cell shows by overriding getIconUrl.
            loadMenuIcon(getIconUrl(menu), icon);
            return convertView;
        }
    }
}
