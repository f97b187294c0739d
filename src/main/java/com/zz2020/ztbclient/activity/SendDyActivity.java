/*
 * Publishes a short video to a Douyin account through the Douyin open API, linked to a mini
 * program picked from a list. Tapping the account or mini program selector fetches a list (codes
 * 48 and 50 in fetchData and onResult), fills a bottom-sheet adapter and shows the sheet, and an
 * item tap there stores the chosen entry. Picking a video in the gallery goes through
 * onActivityResult and message 1 of uiHandler to uploadVideo, which stores the returned video id.
 * The send button checks that a title, a mini program, an account and a video id are all set.
 * sendVideo then posts the publish request on a worker thread and hands the answer back to
 * uiHandler as message 2, which closes the screen on success.
 */
package com.zz2020.ztbclient.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
import com.zz2020.ztbclient.adapter.BottomSheetAdapter;
import com.zz2020.ztbclient.adapter.BottomSheetJFTAdapter;
import com.zz2020.ztbclient.utils.bean.LabeledItem;
import com.zz2020.ztbclient.utils.bean.Notice;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.CaptchaCookieJar;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestManager;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared state lives in fields: sheet selections and the uploaded video id are read later by the
 * send button, so the order is account, then video, then send, with the mini program chosen any
 * time before send.
 */
public class SendDyActivity extends BaseActivity implements View.OnClickListener {
    //发送抖音视频
    private ImageView leftBackIcon;
    private TextView titleText;
    private TextView miniGameSelectText;

    private EditText titleInput;
    private ImageView selectVideoIcon;
    private ImageView playIcon;
    private Button sendButton;
    private TextView hashtagButton;

    private TextView dySelectText;

    /**
     * Used only for the publish call in postJson; the upload goes through a separate xUtils
     * HttpUtils client with its own Cookie header.
     */
    private OkHttpClient httpClient;


    /**
     * Backing list of the mini program sheet; the adapter is built on this same list object, and
     * onResult clears and refills it before passing it to setData.
     */
    private List<LabeledItem> miniApps = new ArrayList<>();
    private RecyclerView miniAppRecyclerView;
    private BottomSheetAdapter miniAppAdapter;
    private ImageView miniAppCloseIcon;
    private BottomSheetDialog miniAppDialog;
    private BottomSheetBehavior miniAppSheetBehavior;

    /**
     * Set only from a sheet item tap; its value, label and unit fields hold the SpreadTitle, Appid
     * and Url parsed in onResult.
     */
    private LabeledItem selectedMiniApp;//selected mini app
    private String videoTitle;//video title
    private String microAppTitle;
    private String microAppId;
    private String microAppUrl;
    /**
     * Null or empty until an upload answers with data.video.video_id; the send button refuses to
     * go on while TextUtils.isEmpty(videoId) is true.
     */
    private String videoId;

    private BottomSheetJFTAdapter jftAdapter;
    private BottomSheetDialog jftDialog;
    /**
     * Each entry reuses the Notice fields: id holds the open id, title the nickname and content
     * the access token, and the last two build the upload and publish URLs.
     */
    private List<Notice> douyinAccounts = new ArrayList<>();
    private RecyclerView jftRecyclerView;
    private ImageView jftCloseIcon;
    private BottomSheetBehavior jftSheetBehavior;
    private Notice selectedDouyinAccount; //selected douyin account
    /**
     * Static, so it is shared by every instance of this activity; onActivityResult sets it to the
     * chosen local file, uploadVideo reads it, and a successful upload sets it to null.
     */
    private static String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senddy);
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(this);
        // Built once here with a CaptchaCookieJar as its cookie store and reused by every postJson
        // call.
        httpClient = new OkHttpClient.Builder()
                .cookieJar(new CaptchaCookieJar())
                .build();

        leftBackIcon=findViewById(R.id.iv_left);
        leftBackIcon.setVisibility(View.VISIBLE);
        titleText=findViewById(R.id.tv_base_title);
        titleText.setText("发布抖音视频");
        titleInput=findViewById(R.id.et_video_title);
        miniGameSelectText=findViewById(R.id.tv_select_minigrame);
        miniGameSelectText.setOnClickListener(this);
        dySelectText=findViewById(R.id.tv_select_dy);
        dySelectText.setOnClickListener(this);
        selectVideoIcon=findViewById(R.id.iv_select_video);
        selectVideoIcon.setOnClickListener(this);
        playIcon=findViewById(R.id.iv_play);
        sendButton=findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        hashtagButton=findViewById(R.id.tv_ht);
        hashtagButton.setOnClickListener(this);
        // Both sheets are built once here, before any list is loaded; later loads only refresh
        // their adapters and show them.
        initMiniAppSheet();
        initJftSheet();
    }

    @Override
    public void onClick(View v) {
        // The ll_ ids share branches with the tv_ ids; this file registers the listener only on
        // the views found in onCreate and on the two close icons.
        switch (v.getId()){
            case R.id.ll_select_dy:
            case R.id.tv_select_dy:
                DialogHelper.showCancelable(this,
                        getString(R.string.text_load), false);
                // The loading dialog comes first; onResult and onError both call
                // DialogHelper.dismiss(), so it closes whichever way the list request ends.
                request(48);// 抖音号列表
                break;
            case R.id.ll_select_minigrame:
            case R.id.tv_select_minigrame:
                DialogHelper.showCancelable(this,
                        getString(R.string.text_load), false);
                request(50);// 小程序列表
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_select_video:
                // The account must come first because uploadVideo, started right after a video is
                // picked, builds its URL from this account's open id and access token.
                if (selectedDouyinAccount == null) {
                    Toast.makeText(SendDyActivity.this, "请先选择您的抖音号", Toast.LENGTH_SHORT).show();
                    return;
                }
                //视频
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())//相册 PictureMimeType.ofImage() ofVideo() ofAudio()
                        .theme(R.style.picture_default_style)//主题样式
                        .maxSelectNum(1)// 最大选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 单选
                        .previewVideo(true)// 是否可预览视频 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 列表点击 缩放效果
                        .enableCrop(true)// 是否裁剪 true or false
                        .compress(true)// 是否压缩 true or false
                        .synOrAsy(true)//同步压缩
                        .selectionMedia(selectedMedia)// 已选的媒体 List<LocalMedia> list
                        .videoMaxSecond(15)//显示多少秒以内的视频
                        .videoMinSecond(10)//最短视频秒数
                        .cropCompressQuality(60)// 裁剪压缩质量
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .videoQuality(0)// 视频录制质量 0 or 1 int
                        .videoMaxSecond(60)// 显示多少秒以内的视频 int
                        .recordVideoSecond(60)//视频录制秒数 int
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                break;
            case R.id.btn_send:
                // Checks run in this order, so the user sees at most one toast, for the first
                // missing item: title, mini program, account, video id.
                videoTitle=titleInput.getText().toString().trim();
                if(TextUtils.isEmpty(videoTitle)){
                    Toast.makeText(SendDyActivity.this, "请先填写视频标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedMiniApp == null) {
                    Toast.makeText(SendDyActivity.this, "请先选择小程序", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedDouyinAccount == null) {
                    Toast.makeText(SendDyActivity.this, "请先选择您的抖音号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // isEmpty treats null, the value before any upload, the same as an empty string.
                if (TextUtils.isEmpty(videoId)) {
                    Toast.makeText(SendDyActivity.this, "请先选择视频文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // These three getters return the SpreadTitle, Appid and Url that onResult stored
                // under value, label and unit.
                microAppTitle= selectedMiniApp.getValue();//小程序的标题
                microAppId= selectedMiniApp.getLabel();//appid
                microAppUrl= selectedMiniApp.getUnit();//链接地址
                DialogHelper.showCancelable(SendDyActivity.this,
                        getString(R.string.text_load), false);
                // The loading dialog stays up until uiHandler handles message 2, or until
                // sendVideo fails to build its JSON.
                sendVideo(videoId,//视频id
                        microAppTitle,//micro_app_title 小程序的标题
                        microAppId,//micro_app_id
                        videoTitle,//videoTitle 文案
                        microAppUrl );// micro_app_url
                break;
            case R.id.dialog_bottomsheet_iv_close:
                if (miniAppDialog != null) {
                    miniAppDialog.dismiss();
                }
                break;
            case R.id.tv_ht:
                // Appends a hash sign to the trimmed title and moves the cursor after it, e.g. "my
                // trip " becomes "my trip#".
                String input = titleInput.getText().toString().trim()+"#";
                titleInput.setText(input);
                titleInput.setSelection(input.length());
                break;
            case R.id.dialog_bottomsheet_iv_close_jft:
                if (jftDialog != null) {
                    jftDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Passed back to the picker as its preselection, so reopening it shows the last chosen video;
     * replaced with the picker's result on each RESULT_OK.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves videoPath, videoId and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    for (LocalMedia media : selectedMedia) {
                        Log.i("图片----->", media.getPath());
                    }
                    for (LocalMedia media : selectedMedia) {
                        // Path choice, e.g. cut but not compressed gives getCutPath(); compressed,
                        // with or without cutting, gives getCompressPath(); neither gives
                        // getPath().
                        if (media.isCut() && !media.isCompressed()) {
                            //裁剪过
                            videoPath = media.getCutPath();
                        } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                            //压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            videoPath = media.getCompressPath();
                        } else {
                            //原图
                            videoPath = media.getPath();
                        }
                        Log.e("xxx","原图地址::" + media.getPath());
                        //开始上传视频
                        File file = new File(videoPath);
                        // Only a file that exists is uploaded; otherwise videoPath is reset to an
                        // empty string and an error toast is shown.
                        boolean isFile = file.exists();
                        if (isFile) {
                            Logger.e("xxx","----1-----");
                            // The upload is started through uiHandler rather than called here, so
                            // it runs after this callback returns, on the handler's thread.
                            uiHandler.sendEmptyMessage(1);
                            Logger.e("xxx","----1233-----");
                            try {
                                // Glide draws a preview of the video into the picker image,
                                // falling back to the logo drawable on error, and the play icon
                                // marks it as a video.
                                Glide.with(this).load(videoPath).error(R.drawable.logo).into(selectVideoIcon);
                                playIcon.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            videoPath = "";
                            Toast.makeText(this, getString(
                                    R.string.header_obtain_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    public void uploadVideo() {
        // The new video replaces the earlier one: until its upload answers, there is none to send.
        videoId = "";
        RequestParams params = new RequestParams();//请求参数
        //构造请求参数
        HttpHelper.init(this);
        // Reads the cookies held by HttpHelper's store after HttpHelper.init with this context;
        // only cookies named ai or aj go into the header.
        List<Cookie> cookieList = HttpHelper.cookieStore.getCookies();
        StringBuilder sb = new StringBuilder();
        if (cookieList != null && cookieList.size() > 0) {
            for (Cookie cookie : cookieList) {
                //只保留 ai、aj 两个 cookie
                if (!(";" + sb).contains(";" + cookie.getName() + "=" + cookie.getValue() + ";")) {
                    if (cookie.getName().equals("ai")||cookie.getName().equals("aj")) {
                        sb.append(cookie.getName()).append("=")
                                .append(cookie.getValue()).append(";");
                    }
                }
            }
        }

        // With no ai or aj cookie the header is sent with an empty value.
        params.addHeader("Cookie", sb.toString());
        params.addHeader("User-Agent", "(Android; targetsdkversion "+Build.VERSION.SDK_INT+";)");
        try {
            // The file goes up as a multipart part named video, with its length and file name; if
            // opening the file throws, the exception is only printed and the request is sent
            // without this part.
            params.addBodyParameter("video",new FileInputStream(new File(videoPath)),new File(videoPath).length(), new File(videoPath).getName(), "application/octet-stream");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx","requestParams->"+params.toString());
        //开始上传
        HttpUtils httpUtils = new HttpUtils();
        // Open id and access token come from the selected account as query parameters, so
        // selectedDouyinAccount must be non-null here; onClick checks this before the picker
        // opens.
        String url="https://open.douyin.com/video/upload/?open_id="+selectedDouyinAccount.getId()+"&access_token="+ selectedDouyinAccount.getContent();
        httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.e("xxx","----17-----"+responseInfo);
                // Closes the dialog shown for message 1; videoPath is then cleared, so uploading
                // again needs a new pick.
                DialogHelper.dismiss();
                //上传成功
                videoPath = null;
                Logger.e("xxx", "responseInfo = " + responseInfo.result);
                String uploadResponse =responseInfo.result;
                Logger.e("xxx", "imagePath=vvv0000111=" + uploadResponse);
                try {
                    // The id is read from data.video.video_id. If any level is missing, videoId
                    // stays empty, and sending stays blocked.
                    JSONObject uploadResultObj = new JSONObject(uploadResponse).getJSONObject("data").getJSONObject("video");
                    // For example a body {"data":{"video":{"video_id":"v1"}}} sets videoId to v1,
                    // which passes the send button's last check.
                    videoId=uploadResultObj.getString("video_id");
                    Logger.e("xxx", "imagePath=vvv0000222=" + videoId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the dialog is closed. videoId stays empty.
                DialogHelper.dismiss();
                //上传失败
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is not shown on screen; only the superclass handles it.
                super.onLoading(total, current, isUploading);
                //上传进度
            }
        });
    }

    /**
     * onResult casts every non-null result to String, so the values returned here must be response
     * strings.
     */
    @Override
    public Object fetchData(int code, String type) throws RequestException {
        // 48 loads Douyin accounts and 50 loads mini programs. 21 (a video submit, never requested
        // here; there is no endpoint for it) and any other code return null.
        if (code != 21) {
            if (code != 48) {
                if (code != 50) {
                    return null;
                }
                return apiClient.getValidProducts();
            }
            return apiClient.getDouyinToken();
        }
        return null;
    }

    @Override
    public void onResult(int code, Object result) {
        DialogHelper.dismiss();
        // A null result only dismisses the dialog; no toast appears.
        if (result != null) {
            String response = (String) result;
            switch (code) {
                case 48:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString gives an empty string when result is absent, which takes the
                        // else branch; getString("message") then throws if message is missing too,
                        // and the catch shows default_err.
                        String resultCode = jsonObject.optString("result");
                        if ("0".equals(resultCode)) {
                            // Clearing before refilling keeps the list from collecting duplicates
                            // when the sheet is opened again; the adapter was built on this same
                            // list object.
                            douyinAccounts.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject accountJson = jsonArray.getJSONObject(i);
                                Notice account = new Notice();
                                account.setId(accountJson.getString("Openid"));// 字段是openid，暂用id字段代替
                                account.setTitle(accountJson.getString("Nickname"));
                                account.setContent(accountJson.getString("Accesstoken"));// token
                                douyinAccounts.add(account);
                            }
                            jftAdapter.setData(douyinAccounts);
                            if (jftDialog != null) {
                                jftDialog.show();
                            }
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 50:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("result");
                        if ("0".equals(resultCode)) {
                            miniApps.clear();
                            JSONArray jsonArray =jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject appJson = jsonArray.getJSONObject(i);
                                LabeledItem miniApp = new LabeledItem();
                                // Any missing key among Id, Name, Appid, SpreadTitle and Url
                                // throws, so the load ends in the default error toast with the
                                // list already cleared and partly refilled and the sheet not
                                // shown.
                                miniApp.setCode(appJson.getString("Id"));//id字段
                                miniApp.setType(appJson.getString("Name"));
                                //Appid,SpreadTitle,Url
                                miniApp.setLabel(appJson.getString("Appid"));//字段是Appid，暂用label字段代替
                                miniApp.setValue(appJson.getString("SpreadTitle"));
                                miniApp.setUnit(appJson.getString("Url"));
                                miniApps.add(miniApp);
                            }
                            miniAppAdapter.setData(miniApps);
                            if (miniAppDialog != null) {
                                miniAppDialog.show();
                            }
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Unlike the list answers, this one carries its error text under info
                        // rather than message.
                        if (!"0".equals(jsonObject.optString("result"))) {
                            Toast.makeText(this, jsonObject.getString("info"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int code, int errorType, Object result) {
        DialogHelper.dismiss();
        // Error types other than the three listed only dismiss the dialog.
        switch (errorType) {
            case RequestManager.NETWORK_ERROR:
                Toast.makeText(this, getString(R.string.http_error_code), Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.NO_DATA:
                Toast.makeText(this, getString(R.string.http_null_code), Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.REQUEST_FAILED:
                Toast.makeText(this, getString(R.string.request_error_code), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds the mini program sheet once: miniAppAdapter renders the miniApps list, an item tap
     * records the selection and shows its Name on the selector, and the close icon routes to
     * onClick.
     */
    private void initMiniAppSheet() {
        View miniAppDialogView = View.inflate(this, R.layout.bottomsheet_dialog, null);
        miniAppCloseIcon = miniAppDialogView.findViewById(R.id.dialog_bottomsheet_iv_close);
        miniAppRecyclerView = miniAppDialogView.findViewById(R.id.dialog_bottomsheet_rv_lists);
        miniAppCloseIcon.setOnClickListener(this);
        miniAppAdapter = new BottomSheetAdapter(miniApps);
        miniAppAdapter.setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same miniApps list the adapter was built with, so the pick
                // matches the row shown.
                selectedMiniApp = miniApps.get(position);
                miniGameSelectText.setText(selectedMiniApp.getType());
                if (miniAppDialog != null) {
                    miniAppDialog.dismiss();
                }
            }

            @Override
            public void onClose() {
                if (miniAppDialog != null) {
                    miniAppDialog.dismiss();
                }
            }
        });
        miniAppRecyclerView.setHasFixedSize(true);
        miniAppRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        miniAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
        miniAppRecyclerView.setAdapter(miniAppAdapter);
        miniAppDialog = new BottomSheetDialog(this, R.style.dialog_default_style);
        miniAppDialog.setContentView(miniAppDialogView);
        miniAppDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The behavior is taken from the sheet's parent view, which exists only after
        // setContentView, so this call must follow it.
        miniAppSheetBehavior = BottomSheetBehavior.from((View) miniAppDialogView.getParent());
        miniAppSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away hides it without closing the dialog; dismissing and
                // resetting to collapsed makes the next show() open the sheet visibly instead of
                // in the hidden state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    miniAppDialog.dismiss();
                    miniAppSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Same setup as initMiniAppSheet, for the account list, with its own layout, ids and adapter.
     */
    private void initJftSheet() {
        View jftDialogView = View.inflate(this, R.layout.bottomsheet_dialog_jft, null);
        jftCloseIcon = jftDialogView.findViewById(R.id.dialog_bottomsheet_iv_close_jft);
        jftRecyclerView = jftDialogView.findViewById(R.id.dialog_bottomsheet_rv_lists_jft);
        jftCloseIcon.setOnClickListener(this);
        jftAdapter = new BottomSheetJFTAdapter(douyinAccounts);
        jftAdapter.setOnItemClickListener(new BottomSheetJFTAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The chosen account's nickname is shown; its open id and token are used later by
                // uploadVideo and sendVideo.
                selectedDouyinAccount = douyinAccounts.get(position);
                dySelectText.setText(selectedDouyinAccount.getTitle());
                if (jftDialog != null) {
                    jftDialog.dismiss();
                }
            }

            @Override
            public void onClose() {
                if (jftDialog != null) {
                    jftDialog.dismiss();
                }
            }
        });
        jftRecyclerView.setHasFixedSize(true);
        jftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        jftRecyclerView.setItemAnimator(new DefaultItemAnimator());
        jftRecyclerView.setAdapter(jftAdapter);
        jftDialog = new BottomSheetDialog(this, R.style.dialog_default_style);
        jftDialog.setContentView(jftDialogView);
        jftDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        jftSheetBehavior = BottomSheetBehavior.from((View) jftDialogView.getParent());
        jftSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    jftDialog.dismiss();
                    jftSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Created during field initialization on the main thread, so it handles messages on the main
     * looper; this lets sendVideo's worker thread report to the UI.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 starts the upload and message 2 carries the publish answer. Any other value
            // is ignored.
            if (1 == msg.what) {
                Logger.e("xxx","----14-----");
                DialogHelper.showCancelable(SendDyActivity.this,
                        getString(R.string.text_load), false);
                uploadVideo();
            }else  if(2== msg.what ){
                DialogHelper.dismiss();
                // data.error_code 0 means published, and the screen closes; otherwise
                // data.description says why. No answer (the post failed) shows the default error.
                try {
                    // For example {"data":{"error_code":0}} shows the success toast and finishes;
                    // error_code 5 with a description shows that text instead.
                    JSONObject created = new JSONObject((String) msg.obj).getJSONObject("data");
                    if (created.getInt("error_code") == 0) {
                        Toast.makeText(SendDyActivity.this, "发布短视频成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(SendDyActivity.this, created.getString("description"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SendDyActivity.this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Builds the publish body from the arguments, then runs the blocking HTTP call on a new
     * thread, because postJson executes synchronously; the answer returns to the UI as message 2.
     */
    private void sendVideo(String video_id,String micro_app_title,String micro_app_id,String videoTitle,String micro_app_url){
        String url="https://open.douyin.com/video/create/?open_id="+selectedDouyinAccount.getId()+"&access_token="+selectedDouyinAccount.getContent();
        JSONObject input = new JSONObject();
        try {
            input.put("video_id", video_id);
            input.put("micro_app_url", micro_app_url);
            input.put("micro_app_title", micro_app_title);
            input.put("micro_app_id", micro_app_id);
            input.put("text", videoTitle);
            Logger.e("xxx","sendDyVideo input:"+input.toString());
            // Copied into final locals so the anonymous Runnable can capture them.
            final String finalUrl = url;
            final String json = input.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // body().string() reads and closes the body; any status code with a
                        // readable body is passed on, and the handler judges it by
                        // data.error_code.
                        String result = postJson(finalUrl, json).body().string();
                        Logger.e("xxx","sendDyVideo out:" + result);
                        Message msg = new Message();
                        // Message 2 is posted for any response whose body could be read.
                        msg.what = 2;
                        msg.obj = result;
                        SendDyActivity.this.uiHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SendDyActivity.this.uiHandler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }catch (Exception e){
            // Only a JSON build failure lands here; no thread starts and no message 2 arrives, so
            // the dialog has to be closed here.
            DialogHelper.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Blocks until the response headers arrive and returns an open Response whose body the caller
     * must consume; call it off the main thread, as sendVideo does.
     */
    public Response postJson(String url, String json) throws IOException {
        // The media type has no charset, so OkHttp encodes the JSON string as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        return this.httpClient.newCall(request).execute();
    }
}
