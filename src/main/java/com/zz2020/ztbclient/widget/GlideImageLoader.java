/*
 * Connects the banner library's ImageLoader to Glide: each banner path is loaded with a
 * cross-fade, and the default banner drawable is shown if loading fails.
 */
package com.zz2020.ztbclient.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zz2020.ztbclient.R;

/**
 * Banner 图片加载器，使用 Glide 加载
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The banner hands over a plain View, and the cast throws ClassCastException unless it is
        // an ImageView.
        loadImage(context,path, (ImageView) imageView);
        
    }
    public void loadImage(Context context,  Object imgUrl,ImageView imageView){
        //Glide 加载图片的方式
        Glide.with(context.getApplicationContext())
                .load(imgUrl)
                .crossFade()
                .error(R.drawable.default_banner)
                .into(imageView);
    }
}
