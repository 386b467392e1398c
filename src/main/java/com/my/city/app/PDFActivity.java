/*
 * Displays a PDF in its own activity, either from the app's assets or downloaded over HTTP.
 * onCreate reads "url", "title" and "isFromAsset" from the intent extras and styles the top bar.
 * onStart then either loads the asset directly or, after one second, starts PDFDownloadTask, which
 * runs downloadPDF on a background thread. On a finished load, both paths set isDownloaded and
 * hide the spinner on the UI thread.
 */
package com.my.city.app;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFActivity extends BaseActivity implements View.OnClickListener {
    PDFView pdfView;

    String pdfUrl = "";
    String title = "";

    /**
     * Set when the PDF view reports a finished load; onStart checks it so that returning to the
     * activity does not download again.
     */
    boolean isDownloaded;
    ProgressBar progressBar;

    private WebView myWebView;

    private RelativeLayout topbar_rl_bg;
    private FrameLayout menuOpener;
    private ImageView backBt;
    private CustomTextView actionbar_tv_title;
    private AppBarLayout appBarLayout;
    /**
     * True when pdfUrl names a file in the app's assets rather than a web address.
     */
    private boolean isFromAsset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pdf);

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // Without extras, pdfUrl and title stay empty and isFromAsset is false. The download path
        // then gets an empty address, the URL constructor throws, and downloadPDF hides the
        // spinner.
        if (getIntent() != null && getIntent().getExtras() != null) {
            pdfUrl = getIntent().getExtras().getString("url");

            title = getIntent().getExtras().getString("title");
            isFromAsset = getIntent().getExtras().getBoolean("isFromAsset");
        }

        actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
        actionbar_tv_title.setText(title);
        actionbar_tv_title.setTextColor(Constants.font_color);

        topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
        topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.setBackgroundColor(Constants.topBar_Color);

        // In full-screen navigation both the top bar and the app bar are hidden.
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            topbar_rl_bg.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        }

        backBt = (ImageView) findViewById(R.id.actionbar_left_phone);
        backBt.setImageResource(R.drawable.back);

        backBt.setVisibility(View.VISIBLE);
        backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
        // The back button is the only view given this listener, so every click here closes the
        // activity.
        backBt.setOnClickListener(this);

        menuOpener = (FrameLayout) findViewById(R.id.linear);
        menuOpener.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible; the asset path reloads every time,
        // while the download path is guarded by isDownloaded.
        if (isFromAsset) {
            loadPDFFromAsset();
        } else {
            // The isDownloaded check runs when the one-second delay expires, not when onStart is
            // called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDownloaded) {
                        new PDFDownloadTask(pdfUrl).execute();
                    }

                }
            }, 1000);
        }

    }

    private void loadPDFFromAsset() {

        try {

            // Here pdfUrl is an asset path. A missing asset throws, and the exception is only
            // printed, so the spinner stays visible.
            InputStream myInput = getAssets().open(pdfUrl);
            pdfView.fromStream(myInput).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    isDownloaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // handle a pdf loading error
                    System.out.println("OnError  " + t.getLocalizedMessage());

                }
            }).load();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the AsyncTask's worker thread and streams the HTTP response into the PDF view. The
     * connection is closed and the spinner hidden once the view reports a finished load.
     */
    private void downloadPDF(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    isDownloaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Load errors reported by the PDF view are only printed, so the
                            // progress bar stays visible after such an error.
                            urlConnection.disconnect();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // handle a pdf loading error
                    System.out.println("OnError  " + t.getLocalizedMessage());

                }
            }).load();

        } catch (Exception e) {
            // A malformed address or a failed connection ends here, and the spinner is hidden on
            // the UI thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * A raw AsyncTask whose doInBackground result is not used.
     */
    private class PDFDownloadTask extends AsyncTask {
        String url;

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            downloadPDF(url);
            return "";
        }
    }
}
