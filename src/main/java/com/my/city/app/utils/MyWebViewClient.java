/*
 * Takes over every link a WebView tries to follow and opens it through app screens instead. URLs
 * ending in #mycivic go to the in-app browser with a title read from the database for parentId,
 * and all others go to Functions.openWebURL. Returning true keeps the WebView itself from
 * navigating.
 */
package com.my.city.app.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.city.app.MainActivity;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.database.DBParser;

import java.util.List;

public class MyWebViewClient extends WebViewClient {
    private static final String redirectionLink = "#mycivic";
    /**
     * Empty by default, which skips the title lookup; the no-argument constructor leaves it so.
     */
    private String parentId = "";
    private boolean isCalendar = false;
    private String categoryName = "";

    public MyWebViewClient() {

    }

    public MyWebViewClient(String parentId, boolean isCalendar) {
        this.parentId = parentId;
        this.categoryName = "";
        this.isCalendar = isCalendar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.endsWith(redirectionLink)) {
            // navigationType ends as 0 before either screen opens.
            Constants.navigationType = -1;
            Constants.navigationType = 0;
            if (parentId != null && !parentId.equalsIgnoreCase("")) {
                try {
                    // Outside calendar mode parentId is tried as a subcategory id, and the name of
                    // its parent category is used; when no subcategory matches, parentId is used
                    // directly as a category id.
                    if (!isCalendar) {
                        List<SubCategory> SubCategory_data = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getSubCategory(String.format(DBParser.getSubCategory_Specific, parentId));
                        if (SubCategory_data != null && SubCategory_data.size() > 0) {
                            categoryName = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                                    .getCategory(String.format(DBParser.getCategory_Specific,
                                            SubCategory_data.get(0).getSubCategory_cat_id())).get(0).getCategory_name();
                        } else {
                            categoryName = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                                    .getCategory(String.format(DBParser.getCategory_Specific, parentId)).get(0).getCategory_name();
                        }
                    } else {
                        // In calendar mode parentId is a menu_item_id, spliced into the SQL text.
                        categoryName = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                                .getMenu("SELECT * FROM menu where menu_item_id = '" + parentId + "'", null).get(0).getmenu_item_name();
                    }
                } catch (Exception ex) {
                    // Any failure, such as get(0) on an empty result, leaves the title empty
                    // instead of stopping navigation.
                    categoryName = "";
                }
            }
            // replace strips every occurrence of the marker, so page#mycivic opens as page.
            Functions.openBrowser_Act(MainActivity.instance, url.replace(redirectionLink, ""), categoryName, "");
        } else {
            Functions.openWebURL(MainActivity.instance, url, false);
        }

        return true;
    }
}
