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
 * Dashboard type 5: the city name and weather header over a two-column grid of round menu
 * icons, each with its name below.
 */
public class HomeFiveFragment extends HomePageBaseFragment {

    private List<DashboardMenu> dashboardMenus = new ArrayList<>();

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
        dashboardMenus = loadDashboardMenus();
        GridView gridView = view.findViewById(R.id.home_gridView);
        gridView.setNumColumns(2);
        gridView.setAdapter(new RoundMenuAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openDashboardMenu(dashboardMenus, position);
            }
        });
    }

    /**
     * One round_menu_item cell per dashboard menu; the side-menu icon is used when the menu has
     * one, as it is drawn for round icons.
     */
    private class RoundMenuAdapter extends BaseAdapter {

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
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_menu_item, parent, false);
            }
            TextView name = convertView.findViewById(R.id.rnd_tv);
            ImageView icon = convertView.findViewById(R.id.business_icon_img);
            DashboardMenu menu = dashboardMenus.get(position);
            name.setTextColor(Constants.font_color);
            name.setText(menu.getmenu_item_name());
            String iconUrl = menu.getSidemenu_icon() != null && menu.getSidemenu_icon().length() > 0
                    ? menu.getSidemenu_icon() : menu.getmenu_item_icon();
            loadMenuIcon(iconUrl, icon);
            return convertView;
        }
    }
}
