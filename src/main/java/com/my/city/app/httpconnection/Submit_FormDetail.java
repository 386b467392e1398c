/*
 * Background task that POSTs a multipart/form-data request built by hand with the fixed boundary
 * "*****". The body holds one JSON part taken from the given object, then an optional file part,
 * then the closing boundary. The task returns the server's response body as a single string. Each
 * step logs or swallows its errors rather than throwing, so the caller receives whatever text
 * could be read, possibly empty.
 */
package com.my.city.app.httpconnection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Submit_FormDetail extends AsyncTask<String, Void, String> {
    String mUrl;
    /**
     * Null when the three-argument constructor is used, which makes doInBackground skip the file
     * part.
     */
    File file;
    /**
     * Used both as the JSON part's form field name and as the key of the nested object sent as
     * that part's body.
     */
    String detail_Key;
    JSONObject mJsonObject;
    String zip_key = "file_zip";

    public Submit_FormDetail(String iurl, String ikey, JSONObject json, File iFile) {
        this.file=iFile;
        this.mUrl = iurl;
        this.detail_Key=ikey;
        this.mJsonObject=json;
    }

    public Submit_FormDetail(String iurl, String ikey, JSONObject json) {
        this.mUrl = iurl;
        this.detail_Key=ikey;
        this.mJsonObject=json;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... params) {
        // The params passed to execute are not read; all inputs come from the constructor.
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            DataOutputStream request = new DataOutputStream(
                    httpURLConnection.getOutputStream());

            // Each part begins with "--" + boundary + CRLF; the request ends with "--" + boundary
            // + "--" + CRLF, written after the last part.
            request.writeBytes("--" + "*****" + "\r\n");

            uploadJSONFeed(httpURLConnection, request, "\r\n");

            // The file part is added only if a file was given and it exists on disk.
            if(file!=null && file.exists()){
                request.writeBytes("--" + "*****" + "\r\n");
                uploadZipFile(httpURLConnection, request, "\r\n");
            }

            request.writeBytes("--" + "*****" + "--\r\n");

            request.flush();
            request.close();
        } catch (MalformedURLException e) {
            Log.e("Debug", "error: ");
        } catch (IOException e) {
            Log.e("Debug", "error: ");
        } catch (Exception e) {
        }
        // The response is read even when writing the body failed, as long as the connection object
        // was created; it is null only if building the URL or opening the connection threw.
        String responseString = httpURLConnection == null ? "" : getStringFromInputStream(httpURLConnection);
        return responseString;
    }

    /**
     * Joins the response lines with no separator, so line breaks from the server are lost; on an
     * IOException it returns what was read so far.
     */
    String getStringFromInputStream(HttpURLConnection httpURLConnection) {
        String line = "";
        String result = "";
        try {
            DataInputStream inputStream = new DataInputStream(
                    httpURLConnection.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    inputStream));
            while ((line = rd.readLine()) != null) {
                result += line;
            }
            rd.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e("Debug", "error: ");
        }
        return result;
    }

    void uploadJSONFeed(HttpURLConnection conn,DataOutputStream request,String lineEnd) {
        try {
            String str = "Content-Disposition: form-data; name=" + "\""
                    + detail_Key.toString() + "\"" + lineEnd + "Content-Type: application/json"
                    + lineEnd;
            request.writeBytes(str);
            request.writeBytes(lineEnd);
            // Sends only the nested object stored under detail_Key, not the whole object: for
            // {"form":{"a":1}} and key "form" the part body is {"a":1}. If the key is absent or
            // not an object, the JSONException is swallowed and the part has headers only.
            request.writeBytes(mJsonObject.getJSONObject(detail_Key.toString()).toString());
            request.writeBytes(lineEnd);
        } catch (IOException e) {
            Log.e("Debug", "error: ");
        } catch (JSONException e) {
        }
    }

    void uploadZipFile(HttpURLConnection conn, DataOutputStream request,String lineEnd) {
        FileInputStream ins =null;
        try { ins = new java.io.FileInputStream(file);  }
        catch(IOException ex) { Log.e("Debug", "error: "); }

        try {
            // Unlike the JSON part, this header carries a filename and has no Content-Type line.
            String str = "Content-Disposition: form-data; name=" + "\"" + zip_key + "\";filename=" + "\"" + file.getName() + "\"" + lineEnd;
            request.writeBytes(str);
            request.writeBytes(lineEnd);

            // buffer of at most 1 MB

            int bytesAvailable = ins.available();

            int maxBufferSize = 1024 * 1024;
            // Chunk size is the smaller of the bytes the stream reports as available and 1 MB; for
            // a 2.5 MB file the chunks are 1 MB, 1 MB, then 0.5 MB, all read into the array sized
            // here.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = ins.read(buffer, 0, bufferSize);

            // When available() reaches 0, bufferSize becomes 0, read returns 0 and the loop stops.
            while (bytesRead > 0)
            {
                request.write(buffer, 0, bufferSize);
                bytesAvailable = ins.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = ins.read(buffer, 0, bufferSize);
            }

            request.writeBytes(lineEnd);

            ins.close();
        }
        catch(IOException ex) { Log.e("Debug", "error: "); }
    }

}
