// Small stand-in for the image module's com.image.MediaObject (a local library module that is not
// part of these sources): one picked or captured photo/video waiting to be zipped and uploaded.
package com.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A media item: its source path (or file), kind, target format and size, and an optional creation
 * date. Each item gets a unique name that is used for its zip entry and for the attachment list
 * sent to the server.
 */
public class MediaObject {

    /** Kind of media; the int given to the constructor is the ordinal (0 = image). */
    public enum MEDIA_TYPE {
        IMAGE,
        VIDEO
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final String mediaPath;
    private final MEDIA_TYPE mediaType;
    private final MediaConvertType imageConvertType;
    private final int width;
    private final int height;
    private final String mediaCreationDate;
    private final String mediaName;
    private Bitmap imageSelf;

    public MediaObject(String mediaPath, File mediaFile, int mediaType, MediaConvertType imageConvertType,
                       int width, int height) {
        this(mediaPath, mediaFile, mediaType, imageConvertType, width, height, null);
    }

    /**
     * @param mediaPath         source path; null is stored as "" (then mediaFile, if given, is
     *                          the source)
     * @param mediaType         ordinal of {@link MEDIA_TYPE}; unknown values mean IMAGE
     * @param imageConvertType  output format, null for JPEG
     * @param width             largest width the image is scaled down to
     * @param height            largest height the image is scaled down to
     * @param mediaCreationDate creation date text, may be null
     */
    public MediaObject(String mediaPath, File mediaFile, int mediaType, MediaConvertType imageConvertType,
                       int width, int height, String mediaCreationDate) {
        String path = mediaPath != null ? mediaPath : "";
        if (path.length() == 0 && mediaFile != null) {
            path = mediaFile.getAbsolutePath();
        }
        this.mediaPath = path;
        this.mediaType = mediaType == MEDIA_TYPE.VIDEO.ordinal() ? MEDIA_TYPE.VIDEO : MEDIA_TYPE.IMAGE;
        this.imageConvertType = imageConvertType;
        this.width = width;
        this.height = height;
        this.mediaCreationDate = mediaCreationDate;
        this.mediaName = buildName();
    }

    /**
     * "IMG_<millis>_<n>.jpg" (".png" for PNG output) for images, "VID_<millis>_<n>" plus the
     * source extension (default ".mp4") for videos.
     */
    private String buildName() {
        String stamp = System.currentTimeMillis() + "_" + COUNTER.incrementAndGet();
        if (mediaType == MEDIA_TYPE.VIDEO) {
            String ext = ".mp4";
            int dot = mediaPath.lastIndexOf('.');
            if (dot > mediaPath.lastIndexOf('/') && dot < mediaPath.length() - 1) {
                ext = mediaPath.substring(dot);
            }
            return "VID_" + stamp + ext;
        }
        return "IMG_" + stamp + (imageConvertType == MediaConvertType.PNG ? ".png" : ".jpg");
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MEDIA_TYPE getMediaType() {
        return mediaType;
    }

    public MediaConvertType getImageConvertType() {
        return imageConvertType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaCreationDate() {
        return mediaCreationDate;
    }

    /**
     * A preview bitmap, decoded once: the image scaled down to fit width x height (EXIF rotation
     * applied) or a video frame thumbnail. Null when the source cannot be read.
     */
    public Bitmap getImageSelf() {
        if (imageSelf == null && mediaPath.length() > 0) {
            try {
                if (mediaType == MEDIA_TYPE.VIDEO) {
                    imageSelf = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
                } else {
                    imageSelf = ImageUtils.decodeScaled(mediaPath, width, height);
                }
            } catch (Exception e) {
                imageSelf = null;
            }
        }
        return imageSelf;
    }
}
