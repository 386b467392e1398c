/*
 * Runs an in-app browser whose behaviour is set by shared Constants fields written before it
 * opens: navigationType picks the header and bottom-bar layout, navigationCatch the cache mode and
 * showAlert whether leaving asks first. onCreate builds the header, the WebView with its client
 * and the toolbar, then loads either the URL or the inline HTML. The client's page callbacks keep
 * the toolbar buttons' opacity in step with history and loading, and they route tel:, mailto:, PDF
 * and non-web links out of the page. onDestroy puts those shared fields back to their defaults so
 * the next opening starts from them.
 */
package com.my.city.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

/**
 * In-app browser screen (an Activity, despite its name). It loads the URL given in "param_URL",
 * or, when that is empty, the HTML given in "param_DATA", under a header titled "TITLE". The
 * bottom bar (back, forward, stop, refresh, close) follows Constants.navigationType, as set from
 * the menu item. A ".pdf" link is handed to the device's PDF viewer.
 */
public class Fragment_WebView extends BaseActivity {

    private static final String TAG = "Fragment_WebView";

    /**
     * Web views kept alive between visits, by cache key, so cached HTML tabs reopen without a
     * reload.
     */
    public static HashMap<String, WebView> webViewMap = new HashMap<>();

    /**
     * Opacity marks a button as usable or not; outside REFRESH mode the buttons stay enabled and
     * only fade.
     */
    private static final float ALPHA_DISABLED = 0.5f;
    private static final float ALPHA_ENABLED = 1f;

    private WebView webView;
    private View progressBar;
    private ImageView webBack, webForward, webStop, webRefresh, webClose;
    /**
     * True for inline HTML, where every link leaves the app; false for a loaded URL, where http
     * and https links stay in the page.
     */
    private boolean openLinksOutside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("param_URL");
        String title = intent.getStringExtra("TITLE");
        String data = intent.getStringExtra("param_DATA");

        // The WebView and its client are set up, and the toolbar buttons looked up, before
        // anything is loaded, so the page callbacks find the views in place.
        initHeader(title);
        initWebView();
        initToolBar();

        if (url != null && url.trim().length() > 0) {
            url = url.trim();
            if (url.toLowerCase().endsWith(".pdf")) {
                // A PDF URL is never loaded here: it goes to the PDF viewer and the screen closes
                // at once.
                Functions.openDefaultPDFApplicationFromUrl(this, url);
                finish();
                return;
            }
            openLinksOutside = false;
            webView.loadUrl(url);
        } else if (data != null) {
            // Inline HTML: links inside it open in the browser, as the page has no history here.
            openLinksOutside = true;
            String html = Functions.getHtmlData(data, data.toLowerCase().contains("iframe"), false, "-1");
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // Hidden again after initToolBar may have shown it, since inline HTML has no page
            // history to step through.
            findViewById(R.id.ll_webToolBar).setVisibility(View.GONE);
        }
    }

    private void initHeader(String title) {
        try {
            AppBarLayout appBar = findViewById(R.id.appBar);
            View topBar = findViewById(R.id.topbar_rl_bg);
            appBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            appBar.setBackgroundColor(Constants.topBar_Color);
            topBar.setBackgroundColor(Constants.topBar_Color);
            // In FULL_SCREEN the app bar is hidden, and the toolbar's close button becomes the way
            // out.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                appBar.setVisibility(View.GONE);
            }

            TextView titleView = findViewById(R.id.actionbar_tv_title);
            titleView.setText(title != null ? title : "");
            titleView.setTextColor(Constants.font_color);

            ImageView back = findViewById(R.id.actionbar_left_phone);
            back.setImageResource(R.drawable.back);
            back.setColorFilter(Constants.font_color);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            // A missing header view stops the rest of the header setup but not the screen.
            Print.printMessage(TAG, "initHeader", e);
        }
    }

    private void initWebView() {
        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.pdf_layout).setVisibility(View.GONE);
        webView.setBackgroundColor(Color.WHITE);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(Utils.USER_AGENT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);
        // Normal caching when navigationCatch is true, no cache when it is false.
        settings.setCacheMode(Constants.navigationCatch ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Stop looks usable only while a page loads.
                updateToolBarState(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                updateToolBarState(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    // Strips the 4-character "tel:" prefix; the mailto: branch strips 7 characters
                    // the same way.
                    Functions.callPerson(Fragment_WebView.this, url.substring(4));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Functions.sendMailTo(Fragment_WebView.this, url.substring(7));
                    return true;
                } else if (url.toLowerCase().endsWith(".pdf")) {
                    Functions.openDefaultPDFApplicationFromUrl(Fragment_WebView.this, url);
                    return true;
                } else if (openLinksOutside || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Functions.showToast(Fragment_WebView.this, getString(R.string.no_application_avail));
                    }
                    return true;
                }
                // False lets the WebView load the http or https link itself.
                return false;
            }
        });
    }

    /**
     * The bar is hidden for navigation type NONE; REFRESH keeps only reload and close usable;
     * close is offered in FULL_SCREEN mode, where the header is hidden.
     */
    private void initToolBar() {
        View toolBar = findViewById(R.id.ll_webToolBar);
        webBack = findViewById(R.id.webBack_iv);
        webForward = findViewById(R.id.webforward_iv);
        webStop = findViewById(R.id.webStop_iv);
        webRefresh = findViewById(R.id.webRefresh_iv);
        webClose = findViewById(R.id.webClose_iv);
        toolBar.setBackgroundColor(Constants.topBar_Color);

        // NONE hides the bar, but the buttons have already been looked up, so updateToolBarState
        // still runs against them.
        if (Constants.navigationType == Constants.NavigationType.NONE.ordinal()) {
            toolBar.setVisibility(View.GONE);
            return;
        }
        toolBar.setVisibility(View.VISIBLE);
        for (ImageView icon : new ImageView[]{webBack, webForward, webStop, webRefresh, webClose}) {
            icon.setColorFilter(Constants.font_color);
        }
        webBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) webView.goBack();
            }
        });
        webForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) webView.goForward();
            }
        });
        webStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
            }
        });
        webRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // Close shows only in FULL_SCREEN, where the header with its back arrow is hidden.
        webClose.setVisibility(Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()
                ? View.VISIBLE : View.GONE);
        webClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (Constants.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            // REFRESH turns off back, forward and stop; reload stays, and close stays hidden
            // because it shows only in FULL_SCREEN.
            webBack.setEnabled(false);
            webForward.setEnabled(false);
            webStop.setEnabled(false);
        }
        updateToolBarState(false);
    }

    private void updateToolBarState(boolean loading) {
        // Does nothing until initToolBar has looked up the buttons.
        if (webBack == null) {
            return;
        }
        boolean refreshOnly = Constants.navigationType == Constants.NavigationType.REFRESH.ordinal();
        // In REFRESH mode back, forward and stop always look faded; otherwise back and forward
        // follow the history and stop follows loading.
        webBack.setAlpha(!refreshOnly && webView.canGoBack() ? ALPHA_ENABLED : ALPHA_DISABLED);
        webForward.setAlpha(!refreshOnly && webView.canGoForward() ? ALPHA_ENABLED : ALPHA_DISABLED);
        webStop.setAlpha(!refreshOnly && loading ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    /**
     * Leaves the page, first asking the user when the menu item asked for an alert on exit.
     */
    private void close() {
        // Cancel only closes the dialog and keeps the page open.
        if (Constants.showAlert) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_title))
                    .setMessage(getString(R.string.alert_onWeb_msg))
                    .setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.alert_cancel), null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history while there is any, except in REFRESH mode, where it
        // always goes to close and so to any exit alert.
        if (webView != null && webView.canGoBack()
                && Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared flags set for this page; -1 is no NavigationType ordinal, so no mode
        // check matches until the next page sets a type.
        Constants.isWebActivity_Called = false;
        Constants.navigationCatch = true;
        Constants.navigationType = -1;
        Constants.showAlert = false;
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
