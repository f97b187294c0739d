// Small stand-in for the picture selector library's (com.luck.picture.lib) PictureMimeType: only
// what the app calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** Returns ofImage() or ofVideo() for a MIME type such as "image/jpeg", else 0. */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("image")) {
            return ofImage();
        }
        if (pictureType != null && pictureType.startsWith("video")) {
            return ofVideo();
        }
        return 0;
    }
}
