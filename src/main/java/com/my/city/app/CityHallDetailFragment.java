package com.my.city.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.beans.CityHall;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One city hall page (person, office or department): name, title, photo, description and links
 * to call, e-mail, the web site and social pages. The arrows step through the other pages of the
 * same category. Arguments: city_hall_id, cityhall_parent_id (category), display_type (unused
 * here).
 */
public class CityHallDetailFragment extends BaseFragment implements View.OnClickListener {

    private List<CityHall> cityHalls = new ArrayList<>();
    private int currID = 0;
    private DetailPage page;

    public CityHallDetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_detail, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String id = args.getString("city_hall_id", "");
        String parentId = args.getString("cityhall_parent_id", "");

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            cityHalls = parser.getCityHall(String.format(DBParser.getCityHall_Some, parentId), 0, 0);
            if (cityHalls == null || cityHalls.isEmpty()) {
                cityHalls = parser.getCityHall(String.format(DBParser.getCityHall_Content, id), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        for (int i = 0; i < cityHalls.size(); i++) {
            if (cityHalls.get(i).getCityhall_id().equalsIgnoreCase(id)) {
                currID = i;
                break;
            }
        }

        page = new DetailPage(this, v, this);
        if (!cityHalls.isEmpty()) {
            setData();
        }
        return v;
    }

    private void setData() {
        CityHall hall = cityHalls.get(currID);
        page.setArrows(currID, cityHalls.size());
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        page.show(hall.getCityhall_name(), hall.getCityhall_title(), hall.getCityhall_thumb(),
                getBody(hall), hall.getCityhall_parent_id(), false);
    }

    /**
     * The description followed by one link per contact channel the page has.
     */
    private static String getBody(CityHall hall) {
        StringBuilder html = new StringBuilder();
        if (!TextUtils.isEmpty(hall.getCityhall_description())) {
            html.append(hall.getCityhall_description());
        }
        appendLink(html, "Call", "tel:", hall.getCityhall_phone());
        appendLink(html, "E-mail", "mailto:", hall.getCityhall_email());
        appendLink(html, "Website", "", hall.getCityhall_website());
        appendLink(html, "Facebook", "", hall.getCityhall_fb());
        appendLink(html, "Twitter", "", hall.getCityhall_twitter());
        appendLink(html, "Instagram", "", hall.getCityhall_insta());
        appendLink(html, "LinkedIn", "", hall.getCityhall_linkedin());
        return html.toString();
    }

    private static void appendLink(StringBuilder html, String label, String scheme, String value) {
        if (TextUtils.isEmpty(value) || value.trim().length() == 0) {
            return;
        }
        String target = value.trim();
        if (scheme.length() == 0 && !target.startsWith("http://") && !target.startsWith("https://")) {
            target = "http://" + target;
        }
        html.append("<p><a href=\"").append(DetailPage.escape(scheme + target)).append("\">")
                .append(label).append(": ").append(DetailPage.escape(value.trim())).append("</a></p>");
    }

    @Override
    public void onClick(View v) {
        if (v == page.next && currID < cityHalls.size() - 1) {
            currID++;
            setData();
        } else if (v == page.prev && currID > 0) {
            currID--;
            setData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    public void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        page.destroy();
        super.onDestroyView();
    }
}
