package com.my.city.app.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.image.MediaObject;
import com.my.city.app.Print;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Zips the given media into zipFilePath in the background (see Compress) before an upload. On
 * success the zip file name is put into the request JSON as "zip_files", attachmentNames lists the
 * zipped media names ("a.jpg,b.jpg") and onPostExecute gets the JSON text; with no media, or when
 * no archive could be written, it gets null.
 */
public class ZIPCreatorTask extends AsyncTask<String, Void, String> {

    /**
     * Comma-separated names of the media put in the archive; empty until the task has run.
     */
    public StringBuilder attachmentNames = new StringBuilder();

    private final Context context;
    private final JSONObject requestJson;
    private final List<MediaObject> mediaObjects;
    private final String zipFilePath;
    private final boolean withThumb;
    private final boolean isVideo;

    public ZIPCreatorTask(Context context, JSONObject requestJson, List<MediaObject> mediaObjects, String zipFilePath,
                          boolean withThumb, boolean isVideo) {
        // The application context is kept when there is one, so the running task does not hold on
        // to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.requestJson = requestJson;
        this.mediaObjects = mediaObjects;
        this.zipFilePath = zipFilePath;
        this.withThumb = withThumb;
        this.isVideo = isVideo;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (mediaObjects == null || mediaObjects.size() == 0 || zipFilePath == null) {
                return null;
            }
            File zipFile = new File(zipFilePath);
            // The parent folders are created first so Compress has a place to write the archive.
            if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
            }
            new Compress(context, mediaObjects, zipFilePath, withThumb, isVideo).zip();
            // Nothing else here reports the outcome of zip(), so a missing or empty file counts as
            // failure.
            if (!zipFile.exists() || zipFile.length() == 0) {
                return null;
            }
            StringBuilder names = new StringBuilder();
            for (MediaObject mediaObject : mediaObjects) {
                // Media without a name are still zipped but left out of attachmentNames.
                if (mediaObject.getMediaName() == null) continue;
                if (names.length() > 0) names.append(",");
                names.append(mediaObject.getMediaName());
            }
            // Replaced only on success; otherwise it stays as it was.
            attachmentNames = names;
            // The caller's JSON object gets "zip_files" in place; it is not a copy.
            JSONObject json = requestJson != null ? requestJson : new JSONObject();
            json.put("zip_files", zipFile.getName());
            return json.toString();
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String jsonString) {
        super.onPostExecute(jsonString);
    }
}
