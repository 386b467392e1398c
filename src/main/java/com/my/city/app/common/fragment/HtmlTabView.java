/*
 * Shows one HTML tab inside a LinearLayout, either as a remote page in a WebView, as inline HTML,
 * or as a PDF rendered by PDFView. The constructor inflates the layout and configures the WebView
 * once. After that, setData must be called: it stores the tab, maps its navigation type to an int
 * and runs loadData. loadData either reattaches a cached WebView from Fragment_WebView.webViewMap
 * or checks the URL's MIME type on a background task before loading. The two client classes keep
 * the toolbar and spinner in step with page loads and route special links, new windows and file
 * pickers out of the WebView.
 */
package com.my.city.app.common.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.Fragment_WebView;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Built only from code (one Context constructor), so setData supplies the tab after construction.
 */
public class HtmlTabView extends LinearLayout {
    public static final String TAG = "HTML_TAB_VIEW";
    private WebView myWebView;
    private Context context;
    private WebSettings webSettings;
    private MyCustomWebViewClient webViewClient;
    private View progressBar;
    private HtmlTab htmlTab;
    private int position;
    private FrameLayout webViewContainer;
    /**
     * True only for inline HTML, where MyCustomWebViewClient sends ordinary link clicks to an
     * outside browser instead of the WebView.
     */
    private boolean shouldOpenExternalBrowser;
    private LinearLayout webToolbar;
    private ImageView webBack, webForward, webStop, webRefresh, webClose;
    private boolean isViewLoaded = false;
    /**
     * Holds 0 to 3 as set by setNavigationType; it stays 0 when the tab's string matches none of
     * the four names.
     */
    private int navigationType = 0;
    /**
     * Disabled toolbar icons are drawn at this half opacity, and enabled ones at alphaVisible.
     */
    private float alpha = 0.5f;
    private float alphaVisible = 1.0f;
    private AppBarLayout appBarLayout;
    private RelativeLayout topbar_rl_bg, pdfLayout;
    private PDFView pdfView;

    public HtmlTabView(Context context) {
        super(context);
        init();
    }

    /**
     * openConnection does not connect by itself; getContentType performs the request, so this does
     * network I/O and is only called from doInBackground. It returns "" if any exception is
     * thrown, or whatever getContentType reports, which can be null.
     */
    public static String getMimeType(String url) {
        String type = "";
        try {
            URL oracle = new URL(url); // URL to Parse
            URLConnection yc = oracle.openConnection();
            type = yc.getContentType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }


    /**
     * Inflation must come first, because initView looks up views that exist only after
     * R.layout.webview is added to this layout.
     */
    private void init() {
        // first inflate the layout
        inflateLayout();

        // Then get all the reference to the views
        initView();
    }


    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview, this);
    }

    /**
     * Every lookup and setting here is in one try block, so a failure part-way leaves the later
     * fields null and is only logged.
     */
    private void initView() {
        try {
            topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);
            webViewContainer = findViewById(R.id.frame_webViewContainer);

            pdfLayout = findViewById(R.id.pdf_layout);
            pdfView = findViewById(R.id.pdfView);
            progressBar = findViewById(R.id.progressBar);
            //set visibility
            topbar_rl_bg.setVisibility(View.GONE);
            appBarLayout.setVisibility(GONE);
            myWebView = (WebView) findViewById(R.id.webView1);

            webSettings = myWebView.getSettings();
            // With multiple windows supported, target="_blank" links and window.open reach
            // MyWebChromeClient.onCreateWindow instead of replacing the current page.
            webSettings.setSupportMultipleWindows(true);
            myWebView.setBackgroundColor(Color.WHITE);
            // The padding is scaled by screen density, so on a density of 2.0 each side gets 10 *
            // 2 = 20 px.
            myWebView.setPadding(((int) (10 * Global.density)),
                    ((int) (10 * Global.density)),
                    ((int) (10 * Global.density)),
                    ((int) (10 * Global.density)));


            int dimension = (int) getContext().getResources().getDimension(R.dimen.rating_bar);

            // The cast requires the WebView's parent in R.layout.webview to be a FrameLayout; all
            // four margins use the rating_bar dimension.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myWebView.getLayoutParams();
            layoutParams.setMargins(dimension, dimension, dimension, dimension);
            myWebView.setLayoutParams(layoutParams);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setDomStorageEnabled(true);
            myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            myWebView.getSettings().setLoadWithOverviewMode(true);
            myWebView.getSettings().setUseWideViewPort(true);
            myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            myWebView.getSettings().setDisplayZoomControls(false);

            // Cookies are accepted app-wide through the CookieManager singleton, not only for this
            // WebView.
            CookieManager.getInstance().setAcceptCookie(true);

            CookieManager.setAcceptFileSchemeCookies(true);

            myWebView.getSettings().setUseWideViewPort(true);

            myWebView.getSettings().setDomStorageEnabled(true);

            myWebView.getSettings().setAllowFileAccess(true);

            myWebView.getSettings().setAllowContentAccess(true);

            // Local file and content access are allowed, but pages loaded from file URLs cannot
            // read other origins or other files through scripts.
            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            myWebView.getSettings().setAllowFileAccessFromFileURLs(false);

            // Together with multiple-window support, this lets scripts open windows without a user
            // gesture, which then arrive at onCreateWindow.
            myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            Log.e(TAG, "MyWebChromeClient initView: >>>");
            webViewClient = new MyCustomWebViewClient();

            myWebView.setWebViewClient(webViewClient);

            // Register as a download listener to catch when the user wants to download a file:
            myWebView.setDownloadListener(new DownloadListener() {
                // A download is treated as a PDF when either the reported MIME type contains "pdf"
                // or the URL ends in ".pdf" (checked case-insensitively). Any other download is
                // handed to an outside app with ACTION_VIEW; failures, such as no app being able
                // to handle it, are logged.
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    try {
                        if ((mimetype != null && mimetype.contains("pdf")) || url.toLowerCase().endsWith(".pdf")) {
                            downloadPDFAndDisplay(url);
                        } else {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        Print.printMessage(TAG, "URL " + url + " userAgent " + userAgent + " Content Dispostion " + contentDisposition + " Mime type " + mimetype);

                    } catch (Exception e) {
                        Print.printMessage(TAG, TAG, e);
                    }
                }
            });
            webToolbar = (LinearLayout) findViewById(R.id.ll_webToolBar);
            webBack = (ImageView) findViewById(R.id.webBack_iv);
            webForward = (ImageView) findViewById(R.id.webforward_iv);
            webStop = (ImageView) findViewById(R.id.webStop_iv);
            webRefresh = (ImageView) findViewById(R.id.webRefresh_iv);
            webClose = (ImageView) findViewById(R.id.webClose_iv);

            // The null check only guards against the layout lacking R.id.webView1; the settings
            // above would already have thrown in that case.
            if (myWebView != null)
                myWebView.setWebChromeClient(new MyWebChromeClient());
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Call this once per tab after construction; the context stored here is the one used later for
     * the file-chooser error toast.
     */
    public void setData(HtmlTab htmlTab, int position, Context context) {
        this.htmlTab = htmlTab;
        this.position = position;
        this.context = context;
        // For example, a navigation type of "Refresh" in any letter case maps to 2, and "None"
        // maps to 0.
        setNavigationType(htmlTab.getNavigation_type());
        loadData();
    }

    /**
     * Cache mode is set on the settings of the inflated WebView before any cached WebView can
     * replace it.
     */
    private void loadData() {
        if (htmlTab.getIs_cache().equalsIgnoreCase("yes"))
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        String android_url = htmlTab.getAndroid_url();

        // Cached WebViews are keyed by tab id and menu id, so id 12 in menu 3 gives "12_3".
        String cacheKey = htmlTab.getId() + "_" + htmlTab.getMenu_id();
        if (!android_url.equalsIgnoreCase("")) {
            // An empty android_url means the tab carries inline HTML, which is handled in the else
            // branch.
            if (Fragment_WebView.webViewMap.size() > 0 && Fragment_WebView.webViewMap.get(cacheKey) != null) {
                webViewContainer.removeAllViewsInLayout();
                myWebView = null;
                // Reusing the cached WebView keeps its loaded page and history, so no request is
                // made here.
                myWebView = Fragment_WebView.webViewMap.get(cacheKey);
                ((FrameLayout) myWebView.getParent()).removeViewAt(0);
                webViewContainer.addView(myWebView);
                myWebView.onResume();
                webToolbar.setVisibility(View.VISIBLE);
            } else {
                if (!android_url.trim().startsWith("http://") && !android_url.trim().startsWith("https://"))
                    android_url = "http://" + android_url;
                // A ".pdf" suffix starts the native PDF download in addition to the MIME check
                // below; any other URL hides the PDF layer left from earlier.
                if(android_url!=null && android_url.endsWith(".pdf")){
                    downloadPDFAndDisplay(android_url);
                }else{
                    pdfLayout.setVisibility(GONE);
                }
                // The MIME check runs off the main thread because getMimeType opens a network
                // connection, and onPostExecute then loads the page on the main thread.
                new AsyncTask<String, Void, String>() {
                    String url;

                    @Override
                    protected void onPreExecute() {

                        showLocalLoading();

                    }

                    @Override
                    protected String doInBackground(String... params) {
                        url = params[0];

                        return getMimeType(url);
                    }

                    @Override
                    protected void onPostExecute(String mimeType) {
                        super.onPostExecute(mimeType);
                        hideLocalLoading();
                        // A PDF response is loaded through the viewer URL prefix with the original
                        // URL appended, so the WebView shows a rendered document instead of
                        // starting a download.
                        if (mimeType != null && mimeType.contains("pdf")) {
                            String url1 = "https://docs.google.com/viewer?url=" + url;
                            loadUrl(myWebView, url1);
                            shouldOpenExternalBrowser = false;

                            webToolbar.setVisibility(View.VISIBLE);
                        } else {
                            loadUrl(myWebView, url.trim());
                            shouldOpenExternalBrowser = false;
                            webToolbar.setVisibility(View.VISIBLE);
                        }
                        // The toolbar is set up again here because the earlier setup at the end of
                        // loadData ran before any page load began.
                        if (navigationType >= 0)
                            initToolBar();
                    }
                }.execute(android_url.trim());

                // The WebView is stored right away, before the task finishes, so a later loadData
                // with the same key reattaches it.
                if (htmlTab.getIs_cache().equalsIgnoreCase("yes"))
                    Fragment_WebView.webViewMap.put(cacheKey, myWebView);
            }
        } else {
            String htmlTag = "";


            // The first flag passed to getHtmlData is true only when the HTML contains "iframe",
            // checked case-insensitively.
            if (htmlTab.getHtml().toString().toLowerCase().contains("iframe")) {
                htmlTag = Functions.getHtmlData(htmlTab.getHtml().toString(), true, false, "-1");
            } else {
                htmlTag = Functions.getHtmlData(htmlTab.getHtml().toString(), false, false, "-1");
            }

            // With a null base URL, the inline HTML has no origin to resolve relative links
            // against.
            myWebView.loadDataWithBaseURL(null, htmlTag, "text/html", "UTF-8", null);
            webToolbar.setVisibility(View.GONE);
            // The toolbar is hidden for inline HTML, and link clicks go outside through
            // shouldOverrideUrlLoading.
            shouldOpenExternalBrowser = true;
        }

        if (navigationType >= 0)
            initToolBar();
    }

    /**
     * The spinner shows at once and the PDF layer is visible but empty, because pdfView stays
     * INVISIBLE until loadComplete makes it visible.
     */
    private void downloadPDFAndDisplay(String url){
        try {
            showLocalLoading();
            pdfLayout.setVisibility(VISIBLE);
            pdfView.setVisibility(INVISIBLE);
            final String pdfurl = url;
            Handler handler = new Handler();
            // The download task starts after a 1000 ms delay through a Handler bound to the
            // calling thread's looper.
            handler.postDelayed(new Runnable() {
               public void run() {
                   PDFDownloadTask task = new PDFDownloadTask(pdfurl);
                   task.execute();
               }
           }, 1000);
        } catch (Exception ex) {
            Print.printMessage(TAG, TAG, ex);
        }
    }

    private void showLocalLoading(){
        try{
            progressBar.setVisibility(VISIBLE);
        }catch(Exception ex){
            Print.printMessage(ex);
        }
    }

    private void hideLocalLoading(){
        try{
            progressBar.setVisibility(GONE);
        }catch(Exception ex){
            Print.printMessage(ex);
        }
    }

    /**
     * Each comparison ignores case, so the extra toLowerCase calls do not change which branch
     * matches.
     */
    private void setNavigationType(String navigationType) {
        if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.NONE.toString().toLowerCase())) {
            this.navigationType = 0;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.COMPLETE.toString().toLowerCase())) {
            this.navigationType = 1;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.REFRESH.toString().toLowerCase())) {
            this.navigationType = 2;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.FULL_SCREEN.toString().toLowerCase())) {
            this.navigationType = 3;
        }
    }


    /**
     * The page load is still requested when offline; the toast only reports the missing
     * connection.
     */
    private void loadUrl(WebView webView, String url) {
        try {
            webView.loadUrl(url);
            if (getContext() != null && !Constants.isOnline(getContext()))
                MainActivity.instance.showToast(getContext().getResources().getString(R.string.no_internet));
            Print.printMessage(TAG, "Method loadUrl()" + url);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Stop is shown enabled here, and the page-load callbacks later update back, forward and stop
     * from the WebView's history.
     */
    private void initToolBar() {
        setBackward();
        setForward();
        setRefresh();
        setStop(true);
        setToolBarClickListener();

        Constants.NavigationType.FULL_SCREEN.ordinal();

        // In REFRESH mode back, forward and stop are dimmed, and the WebViewClient callbacks skip
        // history updates, so only refresh appears active.
        if (navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }

        webToolbar.setBackgroundColor(Constants.topBar_Color);

        // Comparison is by the enum's ordinal, so it assumes the ints from setNavigationType line
        // up with the enum order.
        if (navigationType == Constants.NavigationType.NONE.ordinal()) {
            webToolbar.setVisibility(View.GONE);
        }
    }


    /**
     * Refresh gets its listener in setRefresh; close is looked up but never given one here.
     */
    private void setToolBarClickListener() {
        webBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a PDF is shown, back first hides the PDF layer and shows the WebView
                // again, without changing web history.
                if(pdfLayout.getVisibility()== VISIBLE){
                    pdfLayout.setVisibility(GONE);
                }else {
                    myWebView.goBack();
                }
            }
        });


        webStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebView.stopLoading();
            }
        });

        webForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebView.goForward();
            }
        });
    }

    /**
     * The forward icon's opacity shows whether history allows going forward; the listener itself
     * is set regardless.
     */
    private void setForward() {
        if (webForward != null) {
            if (myWebView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }

        }

    }

    private void setBackward() {

        if (webBack != null) {
            if (myWebView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }
        }
    }

    /**
     * Reload repeats the WebView's current page, which for a reattached cached WebView is that
     * WebView's page.
     */
    private void setRefresh() {
        if (webRefresh != null) {
            webRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myWebView.reload();
                }
            });
        }
    }

    /**
     * Only changes opacity: the stop listener is set regardless, and stays active even when
     * dimmed.
     */
    private void setStop(boolean enabled) {
        if (webStop != null) {
            if (enabled) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }
        }

    }

    /**
     * The WebView is paused rather than destroyed, so one kept in Fragment_WebView.webViewMap can
     * be resumed by a later loadData.
     */
    public void onDestroyView() {
        myWebView.onPause();
        webViewClient = null;
        hideLocalLoading();
    }

    /**
     * A raw AsyncTask whose only job is to run downloadPDF off the main thread; it returns
     * nothing.
     */
    private class PDFDownloadTask extends AsyncTask {
        String url = "";
        public PDFDownloadTask(String url) {
            this.url = url;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            downloadPDF(url);
            return null;
        }
    }


    /**
     * Runs on the AsyncTask worker thread. The connection is only disconnected after a successful
     * load; errors while opening the stream are logged and the spinner and PDF layout are hidden.
     */
    private void downloadPDF(String pdfUrl) {
        try {
            URL url = new URL(pdfUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // PDFView reads the stream on its own; loadComplete posts to the main looper because
            // views may only be changed on the main thread.
            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    try{
                        // The connection captured here is closed only after the document has
                        // loaded, since PDFView is still reading its stream until then.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.setVisibility(View.VISIBLE);
                                urlConnection.disconnect();
                                hideLocalLoading();
                            }
                        });
                    }catch(Exception ex1){
                        Print.printMessage(ex1);
                    }

                }
            }).load();
        } catch (Exception ex1) {
            Print.printMessage(TAG, TAG, ex1);
            // On failure the PDF layer is hidden so the WebView shows again, and this runs on the
            // main looper because the caller is a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLocalLoading();
                    pdfLayout.setVisibility(GONE);
                }
            });
        }

    }


    /**
     * Updates the spinner and toolbar on each page start and finish, and decides which link clicks
     * leave the WebView.
     */
    private class MyCustomWebViewClient extends WebViewClient {

        public MyCustomWebViewClient() {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLocalLoading();

            // The check reads the shared Constants.navigationType, not this view's navigationType
            // field.
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            setStop(true);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLocalLoading();
            // Stop is dimmed once loading ends, so it appears active only while a page loads.
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }

        }

        /**
         * Returning true tells the WebView the app handled the URL and it must not load it;
         * falling through lets the WebView load it normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A tel: link opens the dialer with the number filled in if some app can handle it,
            // and a toast is shown otherwise.
            if (url.startsWith("tel:")) {
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if (tel.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(tel);
                } else {
                    Functions.showToast(getContext(), getContext().getString(R.string.no_application_avail));
                }
                // The current page is reloaded after a tel: or mailto: link is handed off.
                view.reload();
                return true;
            }
            //sends email
            if (url.startsWith("mailto:")) {
                Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (mail.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(mail);
                } else {
                    Functions.showToast(getContext(), getContext().getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            }

            // links from inline HTML open outside unless marked with "#mycivic"
            if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                Functions.openWebURL((Activity) getContext(), url, false);
                return true;
            } else {
                // A URL that Functions.appInstalledOrNot matches is opened in that app instead of
                // the WebView.
                if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                    Functions.openApp(MainActivity.instance, url);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }


    }

    /**
     * Sends new-window requests to an outside app and passes file-input requests to MainActivity.
     */
    class MyWebChromeClient extends WebChromeClient
    {

        /**
         * Returning false means no new WebView window is made; the hit-test extra (the tapped
         * link's URL) is opened with ACTION_VIEW, and a failure, such as a missing extra, is only
         * logged.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            try {
                String url = view.getHitTestResult().getExtra();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(i);
            } catch (Exception e) {
                Print.log(e);
            }
            return false;
        }


        /* Loading input file */

        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The WebView needs each file callback answered, so an earlier pending one is answered
            // with null before the new one is stored.
            Log.e(TAG, "onShowFileChooser: >>>" );
            if (MainActivity.uploadMessage != null) {
                MainActivity.uploadMessage.onReceiveValue(null);
                MainActivity.uploadMessage = null;
            }
            MainActivity.uploadMessage = filePathCallback;
            // The picker is started on MainActivity.instance with request code 100, and the chosen
            // files must be delivered through MainActivity.uploadMessage.
            Intent intent = fileChooserParams.createIntent();
            try {
                MainActivity.instance.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                // If no picker app exists, the callback is cleared and false is returned, so the
                // WebView treats the request as not handled.
                MainActivity.uploadMessage = null;
                Toast.makeText(context, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }

}
