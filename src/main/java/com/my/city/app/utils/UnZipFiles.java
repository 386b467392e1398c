/*
 * Copies every entry of the zip into that folder, keeping the entry paths, and reports the outcome
 * through onPostExecute. Call setZipFilePath, and setCallback if wanted, before execute:
 * doInBackground reads both fields then. A null path, a missing zip, a folder that cannot be made,
 * or any read or write error yields false, and then nothing is called.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.my.city.app.Print;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a queued upload's zip into the cache folder named after the zip file (cache/<name>.zip/),
 * where pending notes and reports look for their photos. The callback, if any, hears of success
 * on the main thread.
 */
public class UnZipFiles extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onSuccess();
    }

    private final Context context;
    private String zipFilePath;
    private Callback callback;

    public UnZipFiles(Context context) {
        // The application context is kept whenever there is one, and only its cache folder is
        // used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (zipFilePath == null) {
            return false;
        }
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            return false;
        }
        // For example, ".../abc.zip" unpacks into "<cache>/abc.zip/".
        File targetDir = new File(context.getCacheDir(), zipFile.getName());
        ZipInputStream zipInput = null;
        try {
            // An existing folder is reused, and entries with the same names overwrite the files
            // already there.
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                return false;
            }
            // The trailing separator matters for the prefix check: without it, a path into a
            // sibling such as "<cache>/abc.zip2" would still start with the target path.
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                File outFile = new File(targetDir, entry.getName());
                // Entries that would land outside the target folder are skipped.
                if (!outFile.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                if (outFile.getParentFile() != null) {
                    outFile.getParentFile().mkdirs();
                }
                OutputStream output = new FileOutputStream(outFile);
                try {
                    int count;
                    InputStream input = zipInput;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // this loop copies one file only.
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                } finally {
                    output.close();
                }
                zipInput.closeEntry();
            }
            // Reached only after every entry has been written or skipped.
            return true;
        } catch (Exception e) {
            Print.log(e);
            return false;
        } finally {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback also runs when the zip had no entries, but never on failure.
        if (success != null && success && callback != null) {
            callback.onSuccess();
        }
    }
}
