/*
 * Shows the module's information text as HTML in a WebView created in code instead of from a
 * layout. onViewCreated picks the text with getInformation, wraps it with Functions.getHtmlData
 * and loads it as inline data. Any failure is logged, leaving an empty white view.
 */
package com.my.city.app.requestpatrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

/**
 * Information page of the request patrol module: the HTML content of the module's menu item (the
 * side-menu item, or else the dashboard item), as written by the city.
 */
public class RequestPatrolInformationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            WebView webView = (WebView) view;
            // JavaScript and DOM storage are switched on for scripts inside the city's content.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setBackgroundColor(Color.WHITE);
            String content = getInformation();
            // Whether the text contains "iframe" is passed as a flag; the other arguments are
            // fixed.
            String html = Functions.getHtmlData(content, content.contains("iframe"), false, "-1");
            // With a null base URL the page has no base address, so relative links in the content
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private String getInformation() {
        String content = "";
        // The side-menu item is used only when its text is non-empty. The dashboard item is used
        // even when empty, and "" is returned when neither exists, so contains() never sees null.
        if (Constants.selectedMenu != null && Constants.selectedMenu.getMenu_item_data() != null
                && Constants.selectedMenu.getMenu_item_data().length() > 0) {
            content = Constants.selectedMenu.getMenu_item_data();
        } else if (Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getMenu_item_data() != null) {
            content = Constants.selectedDashboardMenu.getMenu_item_data();
        }
        return content;
    }
}
