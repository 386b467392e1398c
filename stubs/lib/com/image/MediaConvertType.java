// Small stand-in for the image module's com.image.MediaConvertType (a local library module that is
// not part of these sources): the output format a picked image is converted to.
package com.image;

/**
 * Output format for a compressed image; a null type means JPEG.
 */
public enum MediaConvertType {
    JPEG,
    PNG
}
