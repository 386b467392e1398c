/*
 * Fetches a URL's text off the main thread with plain HttpURLConnection. It puts a newline after
 * every line, the last one included, so "a" and "b" come back as "a\nb\n". The connection is
 * disconnected whether the read ends, fails or is cancelled.
 */
package com.my.city.app.apicontroller;

import android.os.AsyncTask;

import com.my.city.app.Print;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background GET of one URL (e.g. an address text search); the body text, or null on any error or
 * after cancel, goes to onPostExecute, which callers override.
 */
public class Connection extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is fetched; when none is given, the task yields null without opening
        // a connection.
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connecting and reading each give up after 30 seconds; a timeout lands in the catch
            // and yields null.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            // Cancellation is checked between lines, so a cancelled task stops reading early and
            // the check after the loop discards the partial text.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                builder.append(line).append('\n');
            }
            reader.close();
            return isCancelled() ? null : builder.toString();
        } catch (Exception e) {
            Print.log(e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
