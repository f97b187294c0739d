// Small stand-in for the Banner library's (com.youth.banner) image loader: only what the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {
    /** Shows the image at path in imageView, an ImageView that Banner created. */
    public abstract void displayImage(Context context, Object path, View imageView);
}
