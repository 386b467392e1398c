/*
 * Shows either a remote page or a block of HTML in a WebView, and shows PDFs in a PDFView instead
 * when the URL ends in .pdf or a download reports application/pdf. onViewCreated runs the setup in
 * a fixed order: initUI finds the views and configures the WebView, fetchArgumentIfRequired reads
 * the URL, title and HTML from the arguments, updateUI chooses the PDF, web or HTML path and the
 * toolbar, and updateHeader styles MainActivity's top bar. Shared static Constants fields pick the
 * toolbar mode, cache policy and close confirmation, and onDestroyView resets them. The
 * WebViewClient callbacks keep the toolbar buttons in step with the navigation history and route
 * tel:, mailto: and external links.
 */
package com.my.city.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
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
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fragment that hosts the WebView, the PDF viewer and the web toolbar, and listens for the
 * close-confirmation dialog's answer.
 */
public class WebViewFragment extends BaseFragment implements AlertDialogManager.AlertListener {

    private static String TAG = "WebViewFragment";

    private String url;
    private Bundle arguments;
    private String dataToLoad;


    private ImageView webBack;
    private ImageView webForward;
    private ImageView webStop;
    private ImageView webClose;
    private ImageView webRefresh;
    private LinearLayout webToolbar;
    private String title;

    /**
     * Opacity for toolbar buttons that can't act right now, such as back with no history;
     * alphaVisible below is the opacity for usable ones.
     */
    private float alpha = 0.5f;

    private float alphaVisible = 1f;
    /**
     * Set by openWebUrl: true only when inline HTML is shown, and then shouldOverrideUrlLoading
     * sends followed links to an external browser.
     */
    private boolean shouldOpenExternalBrowser;
    /**
     * Together with Constants.navigationType >= 0, decides whether updateUI sets up the toolbar
     * buttons.
     */
    private boolean allowCustomBottomBar;

    /**
     * One loader dialog shared by page loads and PDF downloads. The show and dismiss helpers check
     * isShowing, so overlapping callers never show it twice.
     */
    private ProgressDialog mDialog;

    String ua = "Mozilla/5.0 (Linux; Android 10; RMX1851 Build/QKQ1.190918.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/83.0.4103.106 Mobile Safari/537.36";
    private FrameLayout webViewContainer;

    private String originalURL = "";
    private RelativeLayout pdfLayout;

    private PDFView pdfView;
    private WebView myWebView;
    /**
     * Pending file-chooser callback from the page. It is held between onShowFileChooser and
     * onActivityResult, and each callback is answered once and then cleared.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that ties startActivityForResult in openChooserActivity to the matching branch
     * of onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10001;
    private MyCustomWebViewClient webViewClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run first, because every later step uses the views and WebView settings it
        // prepares.
        initUI(view);
        fetchArgumentIfRequired();
        updateUI();
        updateHeader();
    }

    private void updateUI() {

        // Full-screen mode hides MainActivity's bars. onDestroy shows them again, and initToolBar
        // adds a close button as the way out.
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            MainActivity.instance.topbar_rl_bg.setVisibility(View.GONE);
            MainActivity.instance.appBarLayout.setVisibility(View.GONE);
        }


        // A .pdf URL starts the download into the PDF layout, and openWebUrl below still runs. Any
        // other URL keeps the PDF layout hidden.
        if (url != null && url.endsWith(".pdf")) {
            downloadPDFAndDisplay(url);
        } else {
            pdfLayout.setVisibility(View.GONE);
        }

        openWebUrl();
        // navigationType is -1 after onDestroyView resets it, so the toolbar buttons are set up
        // only when a mode has been chosen or the argument flag allows it.
        if (Constants.navigationType >= 0 || allowCustomBottomBar) {
            initToolBar();
        }
    }


    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // Undoes the full-screen hiding from updateUI. Exceptions are logged so the teardown
            // goes on.
            MainActivity.instance.topbar_rl_bg.setVisibility(View.VISIBLE);
            MainActivity.instance.appBarLayout.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    private void openWebUrl() {
        // A non-empty URL is loaded as a page with the toolbar showing and links kept in the
        // WebView. An empty URL means the argument HTML is shown instead.
        if (!url.equalsIgnoreCase("")) {
            shouldOpenExternalBrowser = false;
            myWebView.loadUrl(url);
            webToolbar.setVisibility(View.VISIBLE);
            shouldOpenExternalBrowser = false;
            myWebView.getSettings().setBuiltInZoomControls(true);
            myWebView.getSettings().setSupportMultipleWindows(true);
            myWebView.getSettings().setDisplayZoomControls(false);
            myWebView.getSettings().setAllowFileAccess(true);
        } else {
            // The HTML goes through Functions.getHtmlData, and the second argument is true only
            // when the content mentions an iframe, for example an embedded video.
            String data = dataToLoad.toLowerCase().contains("iframe") ? Functions.getHtmlData(dataToLoad, true, false, "-1") : Functions.getHtmlData(dataToLoad, false, false, "-1");
            // A null base URL loads the HTML with no origin. The toolbar is hidden because there
            // is no page history to move through.
            myWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            webToolbar.setVisibility(View.GONE);
            shouldOpenExternalBrowser = true;
        }
    }


    private void initUI(View view) {
        pdfLayout = view.findViewById(R.id.pdf_layout);
        pdfView = view.findViewById(R.id.pdfView);


        myWebView = (WebView) view.findViewById(R.id.webView1);
        myWebView.getSettings().setUserAgentString(Utils.USER_AGENT);
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.setBackgroundColor(Color.WHITE);


        // Ten density-independent pixels of padding on each side. For example, a Global.density of
        // 2.0 gives 20 pixels.
        myWebView.setPadding((int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10));
        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) myWebView.getLayoutParams();
        myWebView.setLayoutParams(parms);


        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);


        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        myWebView.setWebChromeClient(new CivicWebViewChromeClient() {

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Answers any earlier request with no files before keeping the new one, so the
                // page's earlier file input doesn't stay waiting.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                uploadMessageAboveL = filePathCallback;

                return openChooserActivity(fileChooserParams);
            }
        });


        webViewClient = new MyCustomWebViewClient();
        myWebView.setWebViewClient(webViewClient);

        // Only PDF downloads are handled, by showing them in the PDF viewer. Other MIME types are
        // ignored.
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    if (mimetype.equalsIgnoreCase("application/pdf")) {
                        downloadPDFAndDisplay(url);
                    }
                } catch (Exception ex) {
                    Print.printMessage(TAG, TAG, ex);
                }
            }
        });


        webViewContainer = view.findViewById(R.id.frame_webViewContainer);

        webToolbar = view.findViewById(R.id.ll_webToolBar);
        webToolbar.setVisibility(View.VISIBLE);

        webBack = view.findViewById(R.id.webBack_iv);
        webForward = view.findViewById(R.id.webforward_iv);
        webStop = view.findViewById(R.id.webStop_iv);
        webRefresh = view.findViewById(R.id.webRefresh_iv);
        webClose = view.findViewById(R.id.webClose_iv);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // navigationCatch true uses the cache as HTTP headers allow, and false always fetches from
        // the network. onDestroyView sets it back to true.
        if (Constants.navigationCatch) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }


        webSettings.setDomStorageEnabled(true);

        myWebView.setWebChromeClient(new CivicWebViewChromeClient() {

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                uploadMessageAboveL = filePathCallback;

                return openChooserActivity(fileChooserParams);
            }
        });

        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The dialog is created here once, so showProgressDialog and dismissProgressDialog work on
        // the same instance for the fragment's whole life.
        mDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
        mDialog.setCancelable(true);
    }

    /**
     * Returns true when the system picker started, which leaves the page waiting for
     * onActivityResult. With no activity to handle the intent, it clears the callback, shows a
     * toast and returns false.
     */
    private boolean openChooserActivity(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        try {
            WebViewFragment.this.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            uploadMessageAboveL = null;
            Toast.makeText(getActivity(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the arguments only once, because the cached bundle stops later calls. A recreated view
     * reuses the values already in the fields.
     */
    private void fetchArgumentIfRequired() {

        if (arguments == null) {
            arguments = getArguments();
            if (arguments != null) {
                url = arguments.getString("param_URL");
                originalURL = url;
                // If TITLE is missing, the current title is kept.
                title = arguments.getString("TITLE", title);
                if (arguments.containsKey("param_DATA")) {
                    dataToLoad = arguments.getString("param_DATA");
                }
                if (arguments.containsKey("allowcustombar")) {
                    // Only a negative allowcustombar value changes the flag, setting it to false.
                    // Zero, positive values and a missing key leave it as it is.
                    if (arguments.getInt("allowcustombar", 0) < 0) {
                        allowCustomBottomBar = false;
                    }
                }
            }
        }
    }

    @Override
    public void onAlertClick(int buttonClicked) {
        // Only the value -1 closes the page. Any other button leaves the dialog's result unused.
        if (buttonClicked == -1) {
            finish();
        }
    }

    /**
     * Leaves the page through the activity's back handling, and does nothing if the fragment is
     * detached.
     */
    private void finish() {
        try {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } catch (Exception ex) {
            Print.printMessage(TAG, "finish", ex);
        }
    }


    private class MyCustomWebViewClient extends WebViewClient {

        public MyCustomWebViewClient() {
            super();
        }

        /**
         * Shows the loader and refreshes the back and forward buttons, except in REFRESH mode,
         * where initToolBar keeps them disabled and dimmed.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog();

            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            setStop(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loader. Outside REFRESH mode it refreshes back and forward and dims stop,
            // because nothing is loading any more.
            super.onPageFinished(view, url);
            dismissProgressDialog();
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("override url ", url);

            // code to handle some url schemes
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Functions.showToast(getContext(), getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            } else if (url.startsWith("mailto:")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity checks for a mail app before the intent is started, instead of
                // catching the exception as the tel: branch does.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Functions.showToast(getContext(),getString(R.string.no_application_avail));
                }

                view.reload();
                return true;

            } else if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                // code to open url in external browser
                Functions.openWebURL(getActivity(), url, false);
                return true;
            } else {
                // Functions.appInstalledOrNot gets the URL itself. If it returns true,
                // Functions.openApp handles the URL and nothing loads in this WebView.
                if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                    // code to open provided url in installed app
                    Functions.openApp(MainActivity.instance, url);
                    return true;
                } else {
                    // code to load url in this webview
                    showProgressDialog();
                    view.loadUrl(url);
                    return true;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Context context = null;
            if (getActivity() != null) {
                context = getActivity();
            } else if (getContext() != null) {
                context = getContext();
            }
            if (context != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = "Certificate error.";
                // Picks a message from the primary error, with "Certificate error." as the
                // default. For example, SSL_EXPIRED gives "Certificate has expired. The page will
                // not be loaded."
                switch (error.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        message = "Certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Certificate ID is mismatched.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "Certificate is not yet valid.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "Certificate is untrusted.";
                        break;
                }
                message += " The page will not be loaded.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                // Both buttons cancel the handler, so the page doesn't load. "OK" only closes the
                // dialog, and "NO" also leaves the fragment through finish.
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        finish();
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        }


    }

    /**
     * Full opacity when there is history to go back to, and dimmed otherwise. The listener is set
     * again on every call, which replaces the one before.
     */
    private void setBackward() {
        if (webBack != null) {
            if (myWebView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }
            webBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.goBack();

                }
            });
        }
    }

    private void setRefresh() {
        if (webRefresh != null) {
            webRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.reload();
                }
            });
        }
    }

    /**
     * Called only in FULL_SCREEN mode, where the app bars are hidden.
     */
    private void setClose() {
        if (webClose != null) {
            webClose.setVisibility(View.VISIBLE);
            webClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Constants.showAlert set, closing needs confirmation, and the dialog
                    // reports back through onAlertClick. Otherwise the page closes at once.
                    if (Constants.showAlert) {
                        new AlertDialogManager(getActivity(), false, getString(R.string.alert_title),
                                getString(R.string.alert_onWeb_msg), getString(R.string.alert_close), getString(R.string.alert_cancel), WebViewFragment.this)
                                .show();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * isCanStop only sets the opacity. The stop listener stays attached either way.
     */
    private void setStop(final boolean isCanStop) {
        if (webStop != null) {
            if (isCanStop) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }
            webStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.stopLoading();
                }
            });
        }
    }

    private void setForward() {
        if (webForward != null) {
            if (myWebView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }
            webForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.goForward();
                }
            });
        }
    }

    /**
     * Update header bar of app
     */
    private void updateHeader() {
        try {
            MainActivity.instance.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.instance.actionbar_tv_title.setText(title);
            MainActivity.instance.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.instance.actionbar_left_back.setVisibility(View.GONE);
            MainActivity.instance.actionbar_left_phone.setVisibility(View.INVISIBLE);
            Utils.setCityNumber(MainActivity.instance.btn_city_no, false);
            MainActivity.instance.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Tints every button with the theme font colour and attaches its listeners, and then applies
     * the mode from Constants.navigationType.
     */
    private void initToolBar() {
        webBack.setColorFilter(Constants.font_color);
        webForward.setColorFilter(Constants.font_color);
        webStop.setColorFilter(Constants.font_color);
        webRefresh.setColorFilter(Constants.font_color);
        webClose.setColorFilter(Constants.font_color);
        setBackward();
        setForward();
        setRefresh();
        setStop(true);

        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            setClose();
        }

        // REFRESH mode leaves only refresh (and close) working. The page callbacks skip their back
        // and forward updates in this mode, so those buttons stay dimmed.
        if (Constants.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setEnabled(false);
            webForward.setEnabled(false);
            webStop.setEnabled(false);

            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }



        // NONE hides the whole bar, even though the listeners were attached above.
        if (Constants.navigationType == Constants.NavigationType.NONE.ordinal()) {
            webToolbar.setVisibility(View.GONE);
        }
        webToolbar.setBackgroundColor(Constants.topBar_Color);


    }


    @Override
    public void onDestroyView() {

        //WebView
        myWebView.onPause();

        //ProgressDialog
        dismissProgressDialog();

        //Global Constants
        Constants.isWebActivity_Called = false;
        Constants.navigationCatch = true;
        Constants.navigationType = -1;
        Constants.showAlert = false;

        super.onDestroyView();
    }

    @Override
    public void showProgressDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            // The custom loader layout replaces the dialog's default progress content after it is
            // showing.
            mDialog.setContentView(R.layout.loader_dialog);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    private void openExternalBrowser(String url) {
        Intent inten = new Intent(Intent.ACTION_VIEW);
        inten.setData(Uri.parse(url));
        startActivity(inten);
    }

    private void downloadPDFAndDisplay(final String pdfurl) {
        try {
            showProgressDialog();
            // The PDF area becomes visible at once, with the viewer itself hidden until
            // downloadPDF's load callback shows the rendered document.
            pdfLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);

            // Starts the background download after a one-second delay, on the Handler of the
            // calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PDFDownloadTask(pdfurl).execute();
                }
            }, 1000);

        } catch (Exception ex) {
            Print.printMessage(TAG, TAG, ex);
        }
    }


    /**
     * Runs on the AsyncTask's worker thread, because opening an HttpURLConnection on the main
     * thread throws NetworkOnMainThreadException. The stream goes straight to PDFView.fromStream.
     */
    private void downloadPDF(final String pdf) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(pdf).openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            pdfView.fromStream(in).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    try {

                        // loadComplete is not assumed to run on the main thread, so showing the
                        // view, closing the connection and hiding the loader are posted to the
                        // main looper.
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.setVisibility(View.VISIBLE);
                                urlConnection.disconnect();
                                dismissProgressDialog();
                            }
                        });

                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }

                }
            }).load();
        } catch (Exception ex) {
            Print.printMessage(TAG, TAG, ex);
            // On any failure the loader is still hidden, posted to the main thread because this
            // code runs on the worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
        }
    }


    /**
     * Raw AsyncTask whose only job is to run downloadPDF off the main thread. It returns nothing,
     * and all UI updates are posted from downloadPDF itself.
     */
    private class PDFDownloadTask extends AsyncTask {

        String url;

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            downloadPDF(url);
            return null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                // Returns early when no request is pending, so a late or repeated result is
                // ignored.
                if (uploadMessageAboveL == null)
                    return;
                // parseResult turns the result code and intent into the chosen file URIs, or null
                // when the user cancelled. The callback is then cleared so it is answered only
                // once.
                uploadMessageAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessageAboveL = null;
                break;
            default:
                break;
        }
    }

}
