// Small stand-in for the picture selector library's (com.luck.picture.lib) LocalMedia: a picked
// file with its MIME type. This stand-in never crops or compresses, so isCut() and
// isCompressed() are false and the cut and compress paths are empty.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String mimeType;

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return mimeType;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return "";
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return "";
    }
}
