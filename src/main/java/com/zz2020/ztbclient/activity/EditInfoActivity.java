/*
 * Lets the user change their nickname and avatar, then returns both to the caller. The avatar path
 * comes in the "imagePath" extra and is stored in a static field. Picking a picture sets the
 * static tmpImagePath to a local file. A posted handler message then uploads that file, and a good
 * reply replaces imagePath with the server's fileName. Save sends the trimmed nickname and
 * imagePath through request id 35: fetchData builds the call and onResult handles the string
 * reply. Both paths are static, so they are shared by every instance of this screen.
 */
package com.zz2020.ztbclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.PhoneValidator;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.widget.CircleImageView;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView headerView;
    private RelativeLayout headerLayout;
    private EditText nicknameEdit;
    private RelativeLayout nicknameLayout;
    /**
     * Holds the last picker result and is passed back to the picker as its preselection, so
     * reopening the gallery shows the previous pick as selected.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private Button saveButton;
    private String nickname = "";
    private TextView titleView;
    private ImageView leftIcon;
    /**
     * Holds either the avatar URL from the launching intent or the server fileName from a
     * successful upload. fetchData sends it and onResult returns it to the caller.
     */
    private static String imagePath = "";
    /**
     * Path of the local picture waiting to be uploaded. It is set to "" when the chosen file does
     * not exist and to null after a successful upload.
     */
    private static String tmpImagePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        ZZApplication.getInstance().addActivity(this);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("修改个人信息");
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);
        setHeadVisibility(View.GONE);
        imagePath = getIntent().getStringExtra("imagePath");
        Logger.e("xxx", "imagePath=vvv0000333=" + imagePath);
        nickname = getIntent().getStringExtra("nickname");
        initViews();
    }

    private void initViews() {
        headerView = (CircleImageView) findViewById(R.id.sriv_edit_header);
        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nicknameLayout);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        // Shows the current avatar, falling back to the app logo if loading fails.
        Glide.with(this).load(imagePath).error(R.drawable.logo).into(headerView);
        nicknameEdit.setText(nickname);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.headerLayout:
                // Opens a single-image gallery with the camera enabled, 1:1 crop with a circular
                // dimmed layer, and compression. The result arrives in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(true)
                        .compress(true)
                        .synOrAsy(true)
                        .sizeMultiplier(0.50f)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(false)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(true)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .openClickSound(false)
                        .selectionMedia(selectedMedia)
                        .cropCompressQuality(60)
                        .minimumCompressSize(100)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btn_save:
                // Trimming makes a nickname of only spaces count as empty, so it is rejected
                // before any request is made.
                nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    DialogHelper.showCancelable(this, getString(R.string.text_load), true);
                    // The id 35 must match the case labels in fetchData and onResult.
                    request(35);
                }
                break;
            case R.id.iv_left:
                finish();
                break;

        }
    }

    @Override
    public Object fetchData(int id, String type) {
        switch (id) {
            case 35:
                try {
                    Logger.e("xxx", "imagePath2--->" + imagePath);
                    imagePath = imagePath.replace("\\/","/");
                    if(imagePath.startsWith("https://api.server.example/")){
                        Logger.e("xxx", "imagePath3--->" + imagePath);
                        return apiClient.changeInfo(nickname, imagePath.replace("https://api.server.example/","/"));
                    }
                    // Paths without the host prefix, such as a fileName set by uploadHeader, are
                    // sent unchanged.
                    return apiClient.changeInfo(nickname, imagePath);
                } catch (RequestException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    @Override
    public void onResult(int id, Object obj) {
        // Dismissed before the null check, so the dialog closes on every outcome, including a null
        // reply.
        DialogHelper.dismiss();
        if (obj != null) {
            String str = (String) obj;
            switch (id) {
                case 35:
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String result = jsonObject.optString("result");
                        // Only result "0" counts as success. optString gives "" for a missing
                        // field, so a reply without "result" takes the else branch and shows the
                        // server message.
                        if (result.equals("0")) {

                            Toast.makeText(EditInfoActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("imagePath", imagePath);
                            // Result code 2001 carries the saved nickname and avatar path back to
                            // the launching screen.
                            setResult(2001, intent);
                            finish();
                        } else {
                            Toast.makeText(EditInfoActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Covers malformed JSON in the reply and shows a generic error instead of
                        // crashing.
                        Toast.makeText(EditInfoActivity.this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int id, int errType, Object o) {
        // Any transport error ends the save: the dialog closes and a network toast is shown.
        super.onError(id, errType, o);
        DialogHelper.dismiss();
        Toast.makeText(this, getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }

    /**
     * Created without a Looper, so it posts to the thread that builds the activity. Message 1
     * shows the loading dialog, then starts the upload.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                Logger.e("xxx", "----14-----");
                DialogHelper.showCancelable(EditInfoActivity.this, getString(R.string.text_load), true);
                uploadHeader();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片、视频、音频选择结果回调
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
                        Log.i("图片----->", media.getPath());
                    }
                    Iterator<LocalMedia> it = selectedMedia.iterator();
                    while (it.hasNext()) {
                        LocalMedia media = it.next();

                        // Picks the newest version of the file. A cropped-only image uses the crop
                        // path. Any compressed image, cropped or not, uses the compress path.
                        // Otherwise the original path is used. For example, isCut=true with
                        // isCompressed=true fails the first test and lands on getCompressPath.
                        if (media.isCut() && !media.isCompressed()) {
                            // 裁剪过
                            tmpImagePath = media.getCutPath();
                        } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            tmpImagePath = media.getCompressPath();
                        } else {
                            // 原图
                            tmpImagePath = media.getPath();
                        }
                        if (media.isCompressed()) {
                            Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                            Log.i("压缩地址::", media.getCompressPath());
                        }

                        Log.i("原图地址::", media.getPath());
                        if (media.isCut()) {
                            Log.i("裁剪地址::", media.getCutPath());
                        }

                        Logger.e("xxx", "tmpImagePath==" + tmpImagePath);
                        Logger.e("xxx", "new File(tmpImagePath)==" + new File(tmpImagePath));
                        tmpImagePath = PhoneValidator.normalizePath(tmpImagePath);
                        // The upload starts only if the chosen file exists. Otherwise the path is
                        // cleared and an error toast is shown, so no request is made.
                        if (new File(tmpImagePath).exists()) {
                            Logger.e("xxx", "----1-----");
                            // Posting rather than calling uploadHeader directly lets
                            // onActivityResult finish first. The preview below is therefore loaded
                            // before the upload begins.
                            messageHandler.sendEmptyMessage(1);
                            Logger.e("xxx", "----1233-----");
                            try {
                                // The header shows the local picture right away. It is replaced
                                // only if the upload fails, which reloads imagePath.
                                Glide.with(this).load(tmpImagePath).error(R.drawable.logo).into(headerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            tmpImagePath = "";
                            Toast.makeText(EditInfoActivity.this, getString(R.string.header_obtain_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }





    /**
     * Reads tmpImagePath, so it expects a picked, existing file. It sends the file as a multipart
     * "image" part, with a cookie header and a platform User-Agent, to the upload endpoint.
     */
    public void uploadHeader() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        HttpHelper.init(this);
        List<Cookie> cookies = HttpHelper.cookieStore.getCookies();
        StringBuilder sBuilder = new StringBuilder();
        // Only cookies named "ai" or "aj" go into the header. A name=value pair already in it is
        // skipped, so the result looks like "ai=x;aj=y;".
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                // The leading ";" lets the first pair match as well. With sBuilder "ai=1;", the
                // text ";ai=1;" contains ";ai=1;", so a second ai=1 cookie is skipped. A different
                // value such as ai=2 would still be appended.
                if ((";" + sBuilder).contains(";" + cookie.getName() + "=" + cookie.getValue() + ";")) {
                    continue;
                }
                if (!cookie.getName().equals("ai") && !cookie.getName().equals("aj")) {
                    continue;
                }
                sBuilder.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            }
        }
        // Sent even when empty, which happens when no "ai" or "aj" cookie exists.
        requestParams.addHeader("Cookie", sBuilder.toString());
        // The User-Agent reports the device's SDK_INT, for example "(Android; targetsdkversion
        // 30;)".
        requestParams.addHeader("User-Agent", "(Android; targetsdkversion " + Build.VERSION.SDK_INT + ";)");
        try {
            // Size and name come from the same file as the stream. If opening it throws, the stack
            // trace is printed and the request is still sent.
            requestParams.addBodyParameter("image", new FileInputStream(new File(tmpImagePath)), new File(tmpImagePath).length(), new File(tmpImagePath).getName(), "application/octet-stream");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "requestParams->" + requestParams.toString());

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example/api//comm/uploadfile", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.e("xxx", "----17-----" + responseInfo);
                DialogHelper.dismiss();
                // After any reply that reaches onSuccess, the uploaded local file is deleted and
                // the path is nulled. A new pick is needed before another upload.
                new File(tmpImagePath).delete();
                tmpImagePath = null;
                Logger.e("xxx", "responseInfo = " + responseInfo.result);
                try {
                    // The server path is read from data.fileName. The "host" field is only checked
                    // for presence. If parsing fails, imagePath keeps the saved avatar, which shows
                    // again.
                    JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("data");
                    jsonObject.getString("host");
                    // From here the save request sends the server fileName instead of the original
                    // URL. It goes through fetchData's unescaping and prefix handling.
                    imagePath = jsonObject.getString("fileName");
                    Logger.e("xxx", "imagePath=vvv0000222=" + imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditInfoActivity.this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    // Reverts the header preview to the avatar that is still in imagePath, since
                    // the new picture was not recorded.
                    Glide.with(EditInfoActivity.this).load(imagePath).error(R.drawable.logo).into(headerView);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // imagePath keeps its earlier value, and that avatar shows again.
                DialogHelper.dismiss();
                Toast.makeText(EditInfoActivity.this, getString(R.string.request_error_code), Toast.LENGTH_SHORT).show();
                // The local file and tmpImagePath are kept, but nothing retries the upload. A new
                // upload needs another pick.
                Glide.with(EditInfoActivity.this).load(imagePath).error(R.drawable.logo).into(headerView);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is passed to the base callback only, and no progress is shown.
                super.onLoading(total, current, isUploading);
            }
        });

    }


    /**
     * 将图片转换成Base64编码的字符串
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap decodeBitmap(String picPath) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(picPath);
    }
}
