/*
 * Two Bitmap helpers. One turns an image whose height does not exceed its width by 90 degrees so
 * it stands upright. The other scales an image to the screen width, keeping its aspect ratio. Both
 * return null instead of throwing when the new bitmap runs out of memory.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 *
 * Bitmap相关工具类
 */

public class BitmapUtils {

    /**
     * 短图旋转为竖着的长图
     *
     * @return 旋转后的图片，失败时为null
     */
    public static Bitmap rotateIfPortrait(Bitmap orignalBitmap) {
        if (orignalBitmap == null) {
            return orignalBitmap;
        }

        int w = orignalBitmap.getWidth();
        int h = orignalBitmap.getHeight();
        float f = (float) h / (float) w;
        // f is height over width, and only strictly taller images are returned as they are. A
        // square 100x100 image (f = 1) is still rotated.
        if (f > 1.f) {
            return orignalBitmap;
        }

        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // 创建新的图片
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(orignalBitmap, 0, 0, w, h, matrix,
                    false);
        } catch (OutOfMemoryError e) {

        }

        return resizedBitmap;
    }

    /**
     * 把图片调整为屏幕宽度，同时缩放
     *
     * @param bitmap
     */
    public static Bitmap scaleToScreenWidth(Context context, Bitmap bitmap) {
        // 原图片的宽高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 设置目标图片的宽度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screen_w = dm.widthPixels;
        // Height scales by the same factor as width. For example, a 540x300 image on a
        // 1080-pixel-wide screen gives factor 2 and a height of 600.
        int scale_h = (int) (h * ((float) screen_w / w));

        // 产生缩放后图片
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createScaledBitmap(bitmap, screen_w, scale_h,
                    false);
        } catch (OutOfMemoryError e) {

        }

        return resultBitmap;
    }


}
