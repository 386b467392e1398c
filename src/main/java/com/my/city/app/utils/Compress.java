/*
 * Writes a zip archive at _zipFile holding one entry per media item, plus an optional thumbnail
 * entry after each. Items with a file path are read from disk, and images are first recompressed
 * by ImageUtils into a staging file in the cache subdirectory mycity. Items with no path but a
 * bitmap are encoded in memory, and items with neither are skipped. tempOut_file is the staging
 * file shared by every pass and is deleted once it has been copied. Any exception aborts the run
 * and deletes the partial archive.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.image.ImageUtils;
import com.image.MediaConvertType;
import com.image.MediaObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    /**
     * Size of the copy buffer and of each BufferedInputStream wrapping a source.
     */
    private static final int BUFFER = 2048;

    private List<MediaObject> _MediaObjects;
    private String _zipFile;
    private File dir;
    /**
     * imgName and videoName only name the staging file the first pass clears; imgThumb names every
     * thumbnail entry.
     */
    public static final String imgName = "IMAGES.jpeg";
    public static final String imgThumb = "THUMB_IMAGES.jpeg";
    public static final String videoName = "VIDEO.MP4";
    private File tempOut_file;
    private boolean withThumb;
    private final Context mContext;
private boolean isVideo;

    public Compress(Context context, List<MediaObject> mediaObject, String zipFile, boolean withThumb, boolean isVideo) {
        _MediaObjects = mediaObject;
        _zipFile = zipFile;
        this.withThumb = withThumb;
        this.mContext = context;
        this.isVideo=isVideo;
    }

    public void zip() {
        try {
            dir = new File(mContext.getCacheDir().getAbsolutePath() + File.separator + "" + "mycity");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The choice only decides which leftover file is deleted before the first item:
            // VIDEO.MP4 when both flags are set, IMAGES.jpeg otherwise.
            if (withThumb) {
                if(isVideo){
                    tempOut_file = new File(dir.getAbsolutePath(), videoName);
                }else {
                    tempOut_file = new File(dir.getAbsolutePath(), imgName);
                }
            } else {
                tempOut_file = new File(dir.getAbsolutePath(), imgName);
            }

            BufferedInputStream origin = null;
            // Opening the stream creates or truncates the archive before any item is read.
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int j = 0; j < _MediaObjects.size(); j++) {
                // Clears the staging file left by the previous pass, such as its thumbnail, which
                // is not deleted after it is zipped.
                if (tempOut_file.exists())
                    tempOut_file.delete();

                // An empty path selects the bitmap branch; a null path throws here and the outer
                // catch deletes the archive.
                if (!_MediaObjects.get(j).getMediaPath().equalsIgnoreCase("")) {
                    tempOut_file = new File(dir.getAbsolutePath(), _MediaObjects.get(j).getMediaName());
                    FileInputStream fi = null;
                    // Images are re-encoded with the item's convert type, width and height before
                    // zipping; any other type is streamed straight from its original path and
                    // leaves no staging file.
                    if (_MediaObjects.get(j).getMediaType() == MediaObject.MEDIA_TYPE.IMAGE) {
                        ImageUtils.compressImage(mContext, _MediaObjects.get(j).getMediaPath(), tempOut_file.getAbsolutePath(), _MediaObjects.get(j).getImageConvertType(),
                                _MediaObjects.get(j).getWidth(), _MediaObjects.get(j).getHeight());
                        fi = new FileInputStream(tempOut_file.getAbsolutePath());
                    } else {
                        fi = new FileInputStream(_MediaObjects.get(j).getMediaPath());
                    }
                    origin = new BufferedInputStream(fi, BUFFER);
                } else if (_MediaObjects.get(j).getImageSelf() != null) {
                    tempOut_file = new File(dir.getAbsolutePath(), _MediaObjects.get(j).getMediaName());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Encodes at quality 100: PNG only when the convert type is PNG, JPEG for null
                    // or any other type.
                    if (_MediaObjects.get(j).getImageConvertType() != null && _MediaObjects.get(j).getImageConvertType() == MediaConvertType.PNG) {
                        _MediaObjects.get(j).getImageSelf().compress(Bitmap.CompressFormat.PNG, 100, bos);
                    } else {
                        _MediaObjects.get(j).getImageSelf().compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    byte[] bitmapdata = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    origin = new BufferedInputStream(bs, BUFFER);
                } else {
                    // An item with neither source produces no entry and no thumbnail.
                    continue;
                }
                // The entry is named after the staging file, which carries the item's media name,
                // so two items with the same media name give duplicate entries, which
                // ZipOutputStream rejects with an exception.
                out.putNextEntry(new ZipEntry(tempOut_file.getName()));
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                if (tempOut_file.exists())
                    tempOut_file.delete();
                if (withThumb) {


                    if (_MediaObjects.get(j).getMediaType() == MediaObject.MEDIA_TYPE.IMAGE) {
                        // For path images the thumbnail is another ImageUtils pass over the source
                        // with the same width and height, written to the same staging name the
                        // main entry just used.
                        if (!_MediaObjects.get(j).getMediaPath().equalsIgnoreCase("")) {
                            tempOut_file = new File(dir.getAbsolutePath(), _MediaObjects.get(j).getMediaName());
                            ImageUtils.compressImage(mContext, _MediaObjects.get(j).getMediaPath(), tempOut_file.getAbsolutePath(), _MediaObjects.get(j).getImageConvertType(),
                                    _MediaObjects.get(j).getWidth(), _MediaObjects.get(j).getHeight());
                        } else if (_MediaObjects.get(j).getImageSelf() != null) {
                            Bitmap bitmap = _MediaObjects.get(j).getImageSelf();
                            try {
                                FileOutputStream out_file = new FileOutputStream(tempOut_file);
                                // Unlike the main entry, this picks PNG for every non-null type
                                // except JPEG: null gives JPEG, JPEG gives JPEG, PNG gives PNG.
                                if (_MediaObjects.get(j).getImageConvertType() != null && (_MediaObjects.get(j).getImageConvertType() == null || _MediaObjects.get(j).getImageConvertType() != MediaConvertType.JPEG)) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out_file);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out_file);
                                }
                                out_file.flush();
                                out_file.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // For non-image items the frame from createVideoThumbnail is written as
                        // JPEG at quality 90 into the staging path named after the item.
                        Bitmap bm = ThumbnailUtils.createVideoThumbnail(_MediaObjects.get(j).getMediaPath(), 2);
                        try {
                            FileOutputStream output = new FileOutputStream(tempOut_file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, output);
                            output.flush();
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    FileInputStream fi = null;
                    try {
                        fi = new FileInputStream(tempOut_file.getAbsolutePath());
                        origin = new BufferedInputStream(fi, BUFFER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every thumbnail uses the same entry name, so when withThumb is set a second
                    // item that yields an entry makes ZipOutputStream throw and the archive is
                    // deleted; thumbnails work only when a single item produces an entry.
                    out.putNextEntry(new ZipEntry(imgThumb));
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }
            }
            // Closing writes the zip central directory, without which the archive cannot be read.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial archive so callers don't find a truncated zip at _zipFile.
            new File(_zipFile).delete();
        }

    }

}
