// Small stand-in for the image module's com.image.ImageUtils (a local library module that is not
// part of these sources): resolves picked/captured images to files and writes scaled-down copies.
package com.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers for the report screens: Uri to file path, and scaled, rotation-corrected
 * recompression.
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";
    private static final int JPEG_QUALITY = 80;

    private ImageUtils() {
    }

    /**
     * Returns a readable file path for a picked image. A file Uri gives its path; a content Uri
     * gives the media store path when that file can be read, otherwise the content is copied into
     * the app cache ("picked" folder) and that copy's path is returned. Null when nothing can be
     * read.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            String dataPath = queryString(context, uri, MediaStore.MediaColumns.DATA);
            if (dataPath != null) {
                File file = new File(dataPath);
                if (file.isFile() && file.canRead()) {
                    return dataPath;
                }
            }
            return copyToCache(context, uri);
        } catch (Exception e) {
            Log.e(TAG, "getImagePath", e);
            return null;
        }
    }

    /** Same as {@link #getImagePath(Context, Uri)} for a Uri given as text. */
    public static String getRealPathFromURI(Context context, String contentUri) {
        if (contentUri == null) {
            return null;
        }
        return getImagePath(context, Uri.parse(contentUri));
    }

    /**
     * Decodes srcPath, scales it down to fit maxWidth x maxHeight (never up), applies the EXIF
     * rotation and writes it to destPath as PNG (for PNG) or JPEG (otherwise). Returns false when
     * the source cannot be decoded or written.
     */
    public static boolean compressImage(Context context, String srcPath, String destPath, MediaConvertType type,
                                        int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeScaled(srcPath, maxWidth, maxHeight);
        if (bitmap == null || destPath == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            if (type == MediaConvertType.PNG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "compressImage", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes an image file no larger than needed for maxWidth x maxHeight (a size of 0 or less
     * means no limit), then scales it to fit exactly and turns it upright from its EXIF
     * orientation. Null when the file cannot be decoded.
     */
    static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int limitW = maxWidth > 0 ? maxWidth : bounds.outWidth;
        int limitH = maxHeight > 0 ? maxHeight : bounds.outHeight;
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= limitW && bounds.outHeight / (sample * 2) >= limitH) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(limitW / (float) bitmap.getWidth(), limitH / (float) bitmap.getHeight()));
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int rotation = readRotation(path);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without the column (documents, downloads) are read by copying instead.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) throws Exception {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.trim().length() == 0) {
            name = "image.jpg";
        }
        name = System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return target.getAbsolutePath();
    }
}
