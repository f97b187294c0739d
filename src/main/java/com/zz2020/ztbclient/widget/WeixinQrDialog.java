/*
 * Shows a QR image loaded from a URL supplied by the caller, and sends a Cookie header built from
 * the ai and aj cookies in the shared HttpHelper store. Unlike the other QR dialogs, OK only
 * dismisses it and saves nothing. The listener is stored by setListener but is not called anywhere
 * in this class.
 */
package com.zz2020.ztbclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 微信二维码展示框
 */
public class WeixinQrDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public Button okButton;

    private ImageView qrImageView;
    
    private OnWeixinQrListener listener;
    /**
     * The caller's image address, kept from the constructor and passed unchanged to Glide.
     */
    private String url;

    public WeixinQrDialog(Context context, String url) {
        super(context, R.style.InputDialog);
        this.setContentView(R.layout.activity_show_weixin_ercode_dialog);
        this.context = context;
        this.url = url;

        this.setCanceledOnTouchOutside(true);

        okButton = (Button) this.findViewById(R.id.tv_ok);
        qrImageView = (ImageView) this.findViewById(R.id.iv_ercode);
        // cookie
        HttpHelper.init(context);
        // HttpHelper.init runs first so cookieStore is ready, and only the cookies present at
        // construction go into this request.
        List<Cookie> cookies = HttpHelper.cookieStore.getCookies();
        StringBuilder buffer = new StringBuilder();
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                // A cookie is skipped if the same name=value pair is already in the header, so a
                // repeated cookie is sent once.
                if (!(";" + buffer).contains(";" + cookie.getName() + "=" + cookie.getValue() + ";")) {
                    // Only cookies named ai and aj are kept, each as name=value followed by a
                    // semicolon. For example, ai=1 and aj=2 give "ai=1;aj=2;", and with neither
                    // present the header value is empty.
                    if (cookie.getName().equals("ai") ||
                            cookie.getName().equals("aj")) {
                        buffer.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
                    }
                }
            }
        }
        // Glide fetches the image itself, so the cookies and a User-Agent with the device's API
        // level are attached to the request here.
        GlideUrl glideUrl = new GlideUrl(this.url, new LazyHeaders.Builder()  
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
            this.dismiss();
        }
    }

    public interface OnWeixinQrListener {
        void onWeixinResult(String result);
    }
    
    public OnWeixinQrListener getListener() {
        return listener;
    }
    
    public void setListener(OnWeixinQrListener listener) {
        this.listener = listener;
    }

}
