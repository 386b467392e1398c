/*
 * Fills a DetailPageFragment with places read from the content database and shows the current one
 * as title, address, image and an HTML body. loadItems fills items with the place's category,
 * falling back to the single place, and sets currID to that place's position. setData then passes
 * each place to the page. The body is assembled from the description, the opening hours, and tel:,
 * web and geo: links, with values put through DetailPage.escape before they enter the markup.
 */
package com.my.city.app;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.my.city.app.beans.Places;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

/**
 * One place: title, address, photo, description, opening hours and links to call, the web site
 * and directions. The arrows step through the other places of the category. Arguments: place_id,
 * place_parent_id (category), place_name.
 */
public class PlaceDetailFragment extends DetailPageFragment<Places> {

    /**
     * Indexed in step with the days array in getHours, Sunday first.
     */
    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public PlaceDetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    protected void loadItems(Bundle args) {
        String placeId = args.getString("place_id", "");
        String parentId = args.getString("place_parent_id", "");

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            items = parser.getPlaces(String.format(DBParser.getPlaces_Some, parentId), 0, 0);
            // When the category yields nothing, only the requested place is loaded, so the arrows
            // have a single item.
            if (items == null || items.isEmpty()) {
                items = parser.getPlaces(String.format(DBParser.getPlaces_Specific, placeId), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // Picks the requested place by case-insensitive id; if none matches, currID keeps its
        // earlier value.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPlace_id().equalsIgnoreCase(placeId)) {
                currID = i;
                break;
            }
        }
    }

    @Override
    protected void setData(Places place) {
        // As a page of the category pager (a category with one place) the pager's tabs name it;
        // the top bar is set only for the detail opened on its own.
        if (getParentFragment() == null) {
            MainActivity.actionbar_tv_title.setText(place.getPlace_title());
        }
        page.show(place.getPlace_title(), getAddress(place), place.getPlace_thumb(), getBody(place),
                place.getPlace_category_id(), false);
    }

    /**
     * Joins the non-blank parts with ", ", e.g. address "1 Main St", city "Springfield", an empty
     * state and an empty zip give "1 Main St, Springfield"; whitespace-only parts are skipped.
     */
    private static String getAddress(Places place) {
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{place.getPlace_address(), place.getPlace_city(), place.getPlace_state(), place.getPlace_zip()}) {
            if (!TextUtils.isEmpty(part) && part.trim().length() > 0) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part.trim());
            }
        }
        return address.toString();
    }

    private static String getBody(Places place) {
        StringBuilder html = new StringBuilder();
        if (!TextUtils.isEmpty(place.getPlace_description())) {
            html.append(place.getPlace_description());
        }
        String hours = getHours(place);
        if (hours.length() > 0) {
            html.append("<p><b>Hours</b><br/>").append(hours).append("</p>");
        }
        if (!TextUtils.isEmpty(place.getPlace_phone()) && place.getPlace_phone().trim().length() > 0) {
            html.append("<p><a href=\"tel:").append(DetailPage.escape(place.getPlace_phone().trim())).append("\">Call: ")
                    .append(DetailPage.escape(place.getPlace_phone().trim())).append("</a></p>");
        }
        if (!TextUtils.isEmpty(place.getPlace_website()) && place.getPlace_website().trim().length() > 0) {
            String url = place.getPlace_website().trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            html.append("<p><a href=\"").append(DetailPage.escape(url)).append("\">Website</a></p>");
        }
        String directions = getDirectionsUri(place);
        // With no coordinates and no address the URI is empty, and then no Directions link is
        // added.
        if (directions.length() > 0) {
            html.append("<p><a href=\"").append(DetailPage.escape(directions)).append("\">Directions</a></p>");
        }
        return html.toString();
    }

    /**
     * Per-day slots when the place has them, else its free-text opening hours.
     */
    private static String getHours(Places place) {
        StringBuilder hours = new StringBuilder();
        if (!TextUtils.isEmpty(place.getPlaceDailyOpenHours()) && place.getPlaceDailyOpenHours().trim().length() > 0) {
            String[] days = {place.getPlaceOpenHoursSun(), place.getPlaceOpenHoursMon(), place.getPlaceOpenHoursTue(),
                    place.getPlaceOpenHoursWed(), place.getPlaceOpenHoursThu(), place.getPlaceOpenHoursFri(), place.getPlaceOpenHoursSat()};
            for (int i = 0; i < days.length; i++) {
                // Slots within a day are separated by "||" and shown comma-separated, e.g.
                // "9-12||13-17" becomes "9-12, 13-17"; a blank day reads "Closed".
                String slots = TextUtils.isEmpty(days[i]) ? "" : days[i].trim().replace("||", ", ");
                hours.append(DAY_NAMES[i]).append(": ").append(slots.length() > 0 ? DetailPage.escape(slots) : "Closed").append("<br/>");
            }
        } else if (!TextUtils.isEmpty(place.getPlace_openhours())) {
            hours.append(DetailPage.escape(place.getPlace_openhours().trim()));
        }
        return hours.toString();
    }

    private static String getDirectionsUri(Places place) {
        double latitude = Functions.getDouble(place.getPlace_latitude());
        double longitude = Functions.getDouble(place.getPlace_longitude());
        // Coordinates are used only when both parse to non-zero, e.g. 40.5 and -74.2 give
        // "geo:40.5,-74.2?q=40.5,-74.2"; otherwise the joined address is searched from geo:0,0
        // after Uri.encode.
        if (latitude != 0 && longitude != 0) {
            return "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
        }
        String address = getAddress(place);
        return address.length() > 0 ? "geo:0,0?q=" + Uri.encode(address) : "";
    }
}
