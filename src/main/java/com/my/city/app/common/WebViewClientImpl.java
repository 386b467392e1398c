package com.my.city.app.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;

/**
 * Web view client for embedded social and web news pages: http and https links stay in the web
 * view, any other scheme (mailto:, tel:, market:, intent links...) is handed to the app that
 * handles it.
 */
public class WebViewClientImpl extends WebViewClient {

    private final FragmentActivity activity;

    public WebViewClientImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl());
    }

    /**
     * WebView before API 24 calls only this String overload, so both overloads route to the same
     * handler.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(Uri.parse(url));
    }

    private boolean handleUrl(Uri uri) {
        String scheme = uri.getScheme();
        // A null scheme, for example a relative link, also stays in the web view. Returning false
        // lets the WebView load the page itself.
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return false;
        }
        try {
            if (activity != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException e) {
            Print.printMessage(e);
        }
        // Returns true even when no app handles the scheme or the activity is null. The WebView
        // then never tries to load a scheme it cannot show.
        return true;
    }
}
