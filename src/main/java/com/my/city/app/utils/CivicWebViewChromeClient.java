package com.my.city.app.utils;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.city.app.Print;

/**
 * Chrome client shared by the app's web views: pages may ask for the location, links that would
 * open a new window load in the same web view, and page console messages go to the app log.
 */
public class CivicWebViewChromeClient extends WebChromeClient {

    /**
     * Allows every origin that asks, without showing the user a prompt.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Granted for this request only; the app's own location permission still applies.
        callback.invoke(origin, true, false);
    }

    /**
     * window.open / target="_blank": a throw-away web view receives the new window's first
     * navigation, which is then loaded in the original view.
     */
    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        try {
            // This view is never added to a layout; it only captures the URL the new window opens.
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                    // Loads the URL in the original view, then destroys the popup. Returning true
                    // stops the popup from loading the URL itself.
                    view.loadUrl(request.getUrl().toString());
                    popupView.destroy();
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup);
            // The popup must be set on the transport and the message sent before returning true,
            // or the new window never gets a view.
            resultMsg.sendToTarget();
            return true;
        } catch (Exception e) {
            Print.printMessage(e);
            return false;
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Print.printMessage("WebConsole", consoleMessage.message() + " (" + consoleMessage.sourceId()
                + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so the web view does not log it again.
        return true;
    }
}
