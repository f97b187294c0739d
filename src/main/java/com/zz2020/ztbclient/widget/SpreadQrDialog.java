/*
 * Loads a promotion QR image for a given product into the dialog and sends a Cookie header built
 * from the shared HttpHelper cookie store. On OK, it saves what the ImageView currently shows
 * through ImageFileUtils, then dismisses and shows a toast. HttpHelper.init runs before
 * cookieStore is read, and the request uses only the cookies present at that point.
 */
package com.zz2020.ztbclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.utils.common.ImageFileUtils;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 推广二维码展示框
 */
public class SpreadQrDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public Button okButton;

    private ImageView qrImageView;
    private OnSpreadQrListener listener;

    public SpreadQrDialog(Context context,String title) {
        super(context, R.style.InputDialog);
        this.setContentView(R.layout.activity_show_ercode_dialog);
        this.context = context;

        this.setCanceledOnTouchOutside(true);

        okButton = (Button) this.findViewById(R.id.tv_ok);
        qrImageView = (ImageView) this.findViewById(R.id.iv_ercode);
        // cookie
        HttpHelper.init(context);
        // Only cookies named ai and aj go into the header, each as name=value followed by a
        // semicolon. For example, ai=1 and aj=2 give "ai=1;aj=2;", and with neither present the
        // header value is the empty string.
        List<Cookie> cookies = HttpHelper.cookieStore.getCookies();
        StringBuilder buffer = new StringBuilder();
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                // A cookie is skipped if the same name=value pair is already in the header, so a
                // repeated cookie is sent once.
                if (!(";" + buffer).contains(";" + cookie.getName() + "=" + cookie.getValue() + ";")) {
                    if (cookie.getName().equals("ai") ||
                            cookie.getName().equals("aj")) {
                        buffer.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
                    }
                }
            }
        }
        
        // The title is appended as given as the Product query value, so a title of X makes the URL
        // end in ?Product=X.
        String url = "https://api.example/api//member/spread?Product="+title;
        // Glide fetches the image itself, so the cookies and a User-Agent with the device's API
        // level are attached to this request.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()  
                .addHeader("Cookie", buffer.toString())  
                .addHeader("User-Agent", "(Android; targetsdkversion " + Build.VERSION.SDK_INT + ";)")  
                .build());  
   
        // ImageView显示
        Glide.with(context).load(glideUrl).into(qrImageView);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            // The drawing cache captures the ImageView as it is drawn at the time of the tap, so
            // the saved bitmap is whatever the view shows then.
            qrImageView.buildDrawingCache(true);
            // 允许当前窗口保存缓存信息，这样getDrawingCache()方法才会返回一个Bitmap
            qrImageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = qrImageView.getDrawingCache();
            ImageFileUtils.saveBitmap(context,bitmap);
            qrImageView.setDrawingCacheEnabled(false);
            // Disabling and destroying the cache after saving releases the captured bitmap held by
            // the view.
            qrImageView.destroyDrawingCache();
            this.dismiss();
            Toast.makeText(context, "保存到相册成功", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnSpreadQrListener {
        void onSpreadResult(String result);
    }
    
    public OnSpreadQrListener getListener() {
        return listener;
    }
    
    public void setListener(OnSpreadQrListener listener) {
        this.listener = listener;
    }

}
