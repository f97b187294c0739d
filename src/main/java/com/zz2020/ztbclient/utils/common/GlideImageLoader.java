/*
 * Adapts Glide to the banner library's ImageLoader. displayImage casts the given view to ImageView
 * and loads the path with a cross-fade, showing the default banner drawable if loading fails.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zz2020.ztbclient.R;

/**
 * glide的图片加载实现类
 *
 */

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(Context context, Object imageUrl, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(imageUrl).crossFade().
                error(R.drawable.default_banner).into(imageView);
    }
}
