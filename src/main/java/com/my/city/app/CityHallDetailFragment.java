/*
 * Shows one city hall page on top of DetailPageFragment. loadItems fetches every page of the given
 * category so the arrows can step through them, falls back to the single page by id, and points
 * currID at the requested page. setData renders the chosen page with an HTML body built from its
 * description and contact links.
 */
package com.my.city.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.city.app.beans.CityHall;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

/**
 * One city hall page (person, office or department): name, title, photo, description and links
 * to call, e-mail, the web site and social pages. The arrows step through the other pages of the
 * same category. Arguments: city_hall_id, cityhall_parent_id (category), display_type (unused
 * here).
 */
public class CityHallDetailFragment extends DetailPageFragment<CityHall> {

    public CityHallDetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    protected void loadItems(Bundle args) {
        String id = args.getString("city_hall_id", "");
        String parentId = args.getString("cityhall_parent_id", "");

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // The category query comes first; the single-page query by id runs only when it
            // returns null or nothing.
            items = parser.getCityHall(String.format(DBParser.getCityHall_Some, parentId), 0, 0);
            if (items == null || items.isEmpty()) {
                items = parser.getCityHall(String.format(DBParser.getCityHall_Content, id), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // When no page has the requested id, currID keeps the base default 0 and the category's
        // first page is shown; the id match ignores case.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCityhall_id().equalsIgnoreCase(id)) {
                currID = i;
                break;
            }
        }
    }

    @Override
    protected void setData(CityHall hall) {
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
            // The description is appended as stored, as HTML, unlike the link text below, which is
            // escaped.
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
        // Null, empty or blank values add no link.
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
}
