/*
 * A fragment that downloads a PDF from its "url" argument and displays it. onCreateView reads the
 * argument. onViewCreated sets the main activity's title to Constants.parent_name and starts
 * PDFDownloadTask, whose background thread runs downloadPDF to stream the file into the PDF view.
 * Each new view starts a new download.
 */
package com.my.city.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.my.city.app.utils.Constants;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFWebview extends Fragment {
    PDFView pdfView;

    String pdfUrl = "";

    ProgressBar progressBar;

    public PDFWebview() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pdfwebview, container, false);

        pdfView = view.findViewById(R.id.pdfView);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // pdfUrl stays empty when no "url" argument is given, so the URL constructor throws and
        // the error is reported in downloadPDF.
        if (getArguments() != null && getArguments().getString("url") != null) {
            pdfUrl = getArguments().getString("url");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // actionbar_tv_title is reached through the MainActivity class, not through the attached
        // activity instance.
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        // Started only once the view exists, because downloadPDF uses pdfView and progressBar.
        new PDFDownloadTask(pdfUrl).execute();
    }

    /**
     * Runs in the background. On completion the connection is closed and the spinner hidden, but
     * only while the fragment is still attached; errors hide the spinner and show a message.
     */
    private void downloadPDF(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {

                    // getActivity returns null after the fragment is detached, so nothing is
                    // posted to the UI thread then.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                urlConnection.disconnect();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }


                }
            }).load();

        } catch (Exception e) {
            // A missing or malformed address and network failures all end here.
            Log.e("PDFWebview", "Unable to load PDF", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        // The toast takes its context from the progress bar view.
                        Toast.makeText(progressBar.getContext(), "Unable to load PDF", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * doInBackground returns null, and no result is read.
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
}
