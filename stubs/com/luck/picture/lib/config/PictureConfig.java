// Small stand-in for the picture selector library's (com.luck.picture.lib) PictureConfig: only
// the constants the app uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** selectionMode: one item. */
    public static final int SINGLE = 1;
    /** The request code the app opens the picker with. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
