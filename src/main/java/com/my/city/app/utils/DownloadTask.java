package com.my.city.app.utils;

import android.content.Context;

import com.my.city.app.apicontroller.Connection;

/**
 * Downloads the text at a URL (e.g. a directions JSON) in the background, as {@link Connection}
 * does; callers override onPostExecute, which gets the text, or "" when the download failed.
 */
public class DownloadTask extends Connection {

    /**
     * The context is taken for the screen that starts the download; the download itself needs none.
     */
    public DownloadTask(Context context) {
    }

    @Override
    protected String doInBackground(String... urls) {
        String text = super.doInBackground(urls);
        // A null result becomes "", so onPostExecute never receives null.
        return text != null ? text : "";
    }
}
