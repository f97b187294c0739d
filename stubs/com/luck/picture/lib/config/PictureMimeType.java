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
}
