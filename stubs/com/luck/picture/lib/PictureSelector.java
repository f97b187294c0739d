// Small stand-in for the picture selector library's (com.luck.picture.lib) PictureSelector: only
// what the app calls. openGallery(...).forResult(code) opens the system picker for images or
// videos; obtainMultipleResult turns the picker's answer into LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** Kept to read the answers in obtainMultipleResult, which gets only the Intent. */
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** mimeType is PictureMimeType.ofImage() or ofVideo(). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * Every answer (file:// or content://) is copied into the cache dir, and that copy is the path,
     * so the caller may delete it.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
        } else if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }
        for (Uri uri : uris) {
            try {
                ContentResolver resolver = appContext.getContentResolver();
                String name = String.valueOf(uri.getLastPathSegment()).replaceAll("[^A-Za-z0-9._-]", "_");
                File copy = new File(appContext.getCacheDir(), System.currentTimeMillis() + "_" + name);
                String path = copy.getAbsolutePath();
                try {
                    InputStream in = resolver.openInputStream(uri);
                    OutputStream out = new FileOutputStream(copy);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                } catch (IOException e) {
                    // an answer that can't be read leaves no file at path, which the caller checks
                    e.printStackTrace();
                }
                result.add(new LocalMedia(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
