// Small stand-in for the picture selector library's (com.luck.picture.lib) LocalMedia: a picked
// file. This stand-in never crops or compresses, so isCut() and isCompressed() are false and the
// cut and compress paths are empty.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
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
