/*
 * Downloads an image over HTTP into a Bitmap, and saves a Bitmap as a JPEG on external storage,
 * then asks the media scanner to index it. downloadBitmap buffers the whole response in memory
 * before decoding. It returns null on a non-200 response, on any exception, or when the bytes do
 * not decode. saveBitmap reports whether compression succeeded and returns false on an I/O error.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.zz2020.ztbclient.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 图片文件工具类
 */

public class ImageFileUtils {

    /**
     * 下载图片
     *
     * @param imagePath
     * @return
     */
    public static Bitmap downloadBitmap(String imagePath) {
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(imagePath);
            Logger.e("xxx", "----1---");
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("GET");
            // A read that waits longer than 2000 ms throws, and the catch below turns that into
            // null.
            connection.setReadTimeout(2000);
            Logger.e("xxx", "----2---");
            connection.connect();
            Logger.e("xxx", "----3---");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.e("xxx", "----4---");
                is = connection.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] temp = new byte[8 * 1024];
                // Reads in 8 KB chunks until read returns -1, then decodes the collected bytes.
                // BitmapFactory gives null when they are not an image.
                while (true) {
                    int n = is.read(temp);
                    if (n != -1) {
                        out.write(temp, 0, n);
                    } else {
                        Logger.e("xxx", "----5---");
                        byte[] result = out.toByteArray();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
                                result.length);
                        Logger.e("xxx", "----bitmap---" + bitmap);
                        return bitmap;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            // finally runs after either return and closes both streams. Close errors are only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the response code is not 200.
        return null;
    }

    /**
     * 保存图片的功能（保存到本地）
     *
     * @param pContext
     * @param pBmpToSaveToSDCard
     * @return
     */
    public static boolean saveBitmap(Context pContext, Bitmap pBmpToSaveToSDCard) {
        //定义文件对象的结构
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";
        // Images go into a fixed folder directly under the external storage root, created the
        // first time it is missing.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The current time in milliseconds names the file, so two saves in the same millisecond
        // use the same name.
        String localTempImgFileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, localTempImgFileName);
        boolean result;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality is 60 out of 100. result is compress's own success flag and stays the
            // return value unless an IOException follows.
            result = pBmpToSaveToSDCard.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            //插入图库
            Uri uri = Uri.fromFile(file);
            //发送广播，通知刷新图库的显示
            pContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
