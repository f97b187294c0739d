/*
 * Hosts three content activities as tabs and runs the in-app update flow. Each resume requests the
 * latest release after 500 ms. onResult parses the reply and, when the server's version code is
 * higher than the installed one, UpdateHandler opens a prompt. Accepting starts a background
 * thread that streams the APK into an app folder and reports its path, progress and completion
 * through UpdateHandler codes 2, 5 and 4. Code 4 hides the progress dialog and launches the system
 * installer. Forced updates prompt on every check and offer only install or quit; normal ones
 * prompt once per installed version, counted in preferences.
 */
package com.zz2020.ztbclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.common.ScreenUtils;
import com.zz2020.ztbclient.utils.common.ContextHelper;
import com.zz2020.ztbclient.utils.common.Md5Utils;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity implements TabHost.OnTabChangeListener{

    /**
     * Folder name that holds downloaded packages. It is passed to getExternalFilesDir, or appended
     * under getFilesDir when external storage is not mounted.
     */
    private static final String APK_DIR = "/apks";
    /**
     * Set true when the download thread starts, and back to false when that thread fails or
     * installApk runs. It is static, so every instance of this activity shares it.
     */
    public static boolean isDownloading = false;

    //版本更新 弹框
    private Dialog updateDialog;

    //强制更新标志位 true 则强制更新
    private boolean forceUpdate = false;

    private TabHost tabHost;
    private Dialog downloadDialog; //下载进度条
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Last percentage (0 to 100) computed by the download thread; showDownloadDialog resets it to
     * 0.
     */
    private int downloadProgress;
    /**
     * Set to 100 in showDownloadDialog, so progress values are percentages; it travels as arg2 in
     * code 5 messages.
     */
    private int maxProgress;
    /**
     * version, note, apkUrl and versionCode are filled from the server reply in onResult and then
     * read by the prompt and the download.
     */
    private String version;
    private String note;
    private String apkUrl;
    private String versionCode;
    /**
     * Local path of the package file, set by code 2 and again by code 4 messages and read by
     * installApk.
     */
    private String apkPath;

    /**
     * Preferences that keep how often the normal update prompt was shown and which installed
     * version that count belongs to.
     */
    private ContextHelper prefs;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * hint.
     */
    private long lastBackPressTime; //上一次后退键按下时间

    //异步更新控制 控件
    private UpdateHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        ZZApplication.getInstance().addActivity(this);
        prefs = new ContextHelper(this);
        initTabs();
        // Created on the main thread, so messages queued with sendMessage are handled on the main
        // looper.
        handler = new UpdateHandler();
    }

    private void initTabs() {


        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call on this TabHost.
        tabHost.setup();

        // Each spec gets a custom indicator view and an Intent that launches its activity as the
        // tab content; the tags tab1 to tab3 are what the click listeners below select by.
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1")
                .setIndicator(createTabView(this, getString(R.string.tab1), R.drawable.selector_tab_1))
                .setContent(new Intent(this, HomeRefreshMultiActivity.class));
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2")
                .setIndicator(createTabView(this, getString(R.string.tab2), R.drawable.selector_tab_2))
                .setContent(new Intent(this, TuiGuangRefreshMultiActivity.class));
        tabHost.addTab(tabSpec2);

        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("tab3")
                .setIndicator(createTabView(this, getString(R.string.tab3), R.drawable.selector_tab_3))
               .setContent(new Intent(this, MyInfoActivity.class));
        tabHost.addTab(tabSpec3);

        tabHost.setOnTabChangedListener(this);

        // Replaces each tab's default click handling so a tap first plays a scale animation. next
        // is i + 1 because tags are numbered from 1; e.g. child 0 selects tab1.
        for (int i = 0, len = tabHost.getTabWidget().getTabCount(); i < len; i++) {
            //注册标签栏被点击到监听器
            final int next = i + 1;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(MainTabActivity.this,
                            R.anim.small_big_scale);
                    v.startAnimation(animation);
                    tabHost.setCurrentTabByTag("tab"+next);
                }
            });
        }
    }


    /**
     * Inflates one tab indicator and fills its icon, a selector drawable, and its label; the
     * context is used only for inflation.
     */
    private View createTabView(final Context context, final String label, int res) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_tab_view, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.tab_widget_icon);
        imageView.setImageResource(res);
        TextView textView = (TextView) view.findViewById(R.id.tab_widget_content);
        textView.setText(label);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen checks again
        // after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }}, 500);
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Id 7 is the id that fetchData maps to apiClient.checkUpdate and that onResult parses.
        request(7);
    }

    /**
     * 显示版本更新弹框
     */
    private void showUpdateDialog() {
        //更新对话框控制
        int updateDialogCount = prefs.getInt("NORMAL_VERSION_UPDATE_COUNT", 0);
        // The stored key is built from the installed app's version name, not the server's, so the
        // once-only counter resets after the app itself is updated.
        String updateVersion = prefs.getString("NORMAL_UPDATE_VERSION", "");
        String versionName = "B"+StringUtils.getVersionName(context)+"(1)";
        if (!updateVersion.equals(versionName)) { //版本号不一致 重置控制的数字
            prefs.putString("NORMAL_UPDATE_VERSION",versionName);
            updateDialogCount = 0;
        }

        //如果是强制更新 则一直弹窗，正常更新则只提醒一次
        if (forceUpdate || updateDialogCount <= 0){
            //判断是否已存在更新弹框
            if (updateDialog != null && updateDialog.isShowing()){
                // Repeated checks on each resume must not stack a second prompt or cover a running
                // download.
                return;
            }
            //判断是否已存在下载弹框
            if (downloadDialog != null && downloadDialog.isShowing()){
                return;
            }
            // Custom dialog that is stretched to the screen width and cannot be closed by back or
            // an outside touch, so the user must pick a button.
            updateDialog = new Dialog(MainTabActivity.this,
                    R.style.dialog_default_style);
            View updateView = LayoutInflater.from(MainTabActivity.this)
                    .inflate(R.layout.customview_popconfirmview_uikit, null);

            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            updateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature has to come before setContentView; the framework throws if a
            // feature is requested after content is set.
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(updateView);
            updateDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            updateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);

            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            LinearLayout commentLayout = (LinearLayout) updateDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams linearParams = commentLayout
                    .getLayoutParams(); //取控件当前的布局参数
            // ScreenUtils is initialised before its width is read; that width stretches the
            // dialog's root layout across the screen.
            ScreenUtils.init(this);
            linearParams.width = ScreenUtils.getWidth();
            commentLayout.setLayoutParams(linearParams);

            TextView title = (TextView) updateDialog.findViewById(R.id.title);
            title.setText(getString(R.string.update_title));
            TextView content = (TextView) updateDialog.findViewById(R.id.content);
            // Text combines the server's version name and its release note.
            String contentStr = getString(R.string.update_version) + version + ","
                    + getString(R.string.update_version_notice) + "\n" + note;
            content.setText(contentStr);

            // Forced mode leaves the counter untouched, so the prompt returns on every check until
            // the install happens; the only other choice is quitting.
            if (forceUpdate){ //强制更新
                ((TextView)updateDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
                updateDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is shown before this prompt is dismissed, so the
                        // guard above always sees one of them visible.
                        startDownload();
                        updateDialog.dismiss();
                    }
                });
                updateDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                ((TextView)updateDialog.findViewById(R.id.cancel)).setText(getString(R.string.quit_app));
                updateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        MainTabActivity.this.finish(); //退出app
                        // Closes every activity registered with the application through
                        // addActivity.
                        ZZApplication.getInstance().finishAllActivities();
                    }
                });
            }else { //正常更新，只弹框一次
                // The counter is saved before the dialog shows, so the next check with the same
                // installed version skips the prompt even if it is ignored; e.g. count 0 becomes
                // 1, and 1 fails the <= 0 test.
                updateDialogCount += 1;
                prefs.putInt("NORMAL_VERSION_UPDATE_COUNT",updateDialogCount);
                ((TextView)updateDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
                ((TextView)updateDialog.findViewById(R.id.cancel)).setText(getString(R.string.update_cancel));

                updateDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload();
                        updateDialog.dismiss();
                    }
                });
                updateDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                updateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
            }
            updateDialog.show();
        }
    }

    /**
     * Opens the progress dialog first so its views exist before the download thread posts progress
     * to them.
     */
    private void startDownload(){
        showDownloadDialog();
        downloadApkSafely(this, getString(R.string.app_name), version,apkUrl);
    }

    /**
     * 下载APK
     */
    private void downloadApkSafely(final Context context, final String appName, final String version, final String apkUrl){
        // Only catches failures in starting the thread; errors during the transfer are handled
        // inside the thread itself.
        try {
            downloadApk(appName,version,apkUrl);
        }catch (Exception e){
            isDownloading = false;
        }
    }

    /**
     * 显示(下载 )进度
     */
    private void showDownloadDialog() {
        // Resets to 0 of 100 each time, so a new download starts from an empty bar showing 0%.
        downloadProgress = 0;
        maxProgress = 100;

        LayoutInflater inflater = LayoutInflater.from(MainTabActivity.this);
        View convertView = inflater.inflate(R.layout.dialog_update_version, null);
        downloadDialog = new Dialog(MainTabActivity.this, R.style.dialog_default_style);

        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(convertView);
        downloadDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);

        downloadDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout commentLayout = (LinearLayout) downloadDialog.findViewById(R.id.ll_layout);
        ViewGroup.LayoutParams linearParams = commentLayout
                .getLayoutParams(); //取控件当前的布局参数
        ScreenUtils.init(this);
        linearParams.width = ScreenUtils.getWidth();
        commentLayout.setLayoutParams(linearParams);
        progressText = (TextView) commentLayout.findViewById(R.id.tv_progress_count);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.progressBar_download);
        progressBar.setMax(maxProgress);
        progressBar.setProgress(downloadProgress);
        progressText.setText(downloadProgress *100/maxProgress + "%");

        //使弹框可见
        downloadDialog.show();
    }

    /**
     * 下载新版app
     */
    private void downloadApk(final String appName, final String version, final String apkUrl){
        // All network and file I/O runs on this worker thread, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //下载或安装的标志
                    isDownloading = true;
                    String nameVersion = appName + version;
                    // The name is the MD5 of app name plus server version, so the same release
                    // always maps to the same file. FileOutputStream below opens without append
                    // and truncates it, so a repeat download overwrites it.
                    String apkName = Md5Utils.md5(nameVersion) + ".apk";
                    String basePath;
                    // External app storage is used when mounted, otherwise the internal files
                    // directory.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        basePath = getExternalFilesDir(MainTabActivity.APK_DIR).getAbsolutePath();
                    } else {
                        basePath = getFilesDir()+ File.separator+MainTabActivity.APK_DIR;
                    }
                    File file = new File(basePath);
                    if(!file.exists())
                        file.mkdirs();
                    File apFile = new File(basePath, apkName);
                    // createNewFile leaves an existing file in place.
                    apFile.createNewFile();

                    //记录安装包路径
                    Message msg = handler.obtainMessage();
                    msg.obj = basePath+File.separator+apkName;
                    msg.what = 2;
                    // dispatchMessage calls handleMessage directly on this worker thread, so
                    // apkPath is set before the connection opens.
                    handler.dispatchMessage(msg);

                    URL url = new URL(apkUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    //字节数，未知时为-1
                    int length = connection.getContentLength();

                    //获取输入流和输出流
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(apFile));

                    //文件下载
                    byte[] buffer = new byte[2048];
                    int hasRead = 0;
                    // Reads chunks of up to 2048 bytes until end of stream, flushing each so
                    // apFile.length() counts everything written.
                    while ((hasRead = inputStream.read(buffer))!= -1){
                        outputStream.write(buffer, 0,hasRead);
                        outputStream.flush();
                        // Percent of bytes written so far: e.g. 500,000 of 2,000,000 gives 25.
                        // When the server sends no length (-1), the bar stays at 0.
                        downloadProgress = length > 0 ? (int) (apFile.length() * 100 / length) : 0;
                        // Queued to the main looper with arg1 as the percent, arg2 as the max of
                        // 100 and obj as the file path.
                        handler.sendMessage(handler.obtainMessage(5,downloadProgress,maxProgress,basePath+"/"+apkName));
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    connection.disconnect();

                    //下载完成，准备安装
                    Message msg1 = handler.obtainMessage();
                    msg1.obj = basePath+"/"+apkName;
                    msg1.what = 4;
                    // Also dispatched on the worker thread; the handler moves the dismissal and
                    // the install onto the UI thread.
                    handler.dispatchMessage(msg1);
                }catch (Exception e){
                    e.printStackTrace();
                    // A failure in storage, connection or writing clears the flag. The dialog
                    // dismissal and the error toast then run on the UI thread, since Toast and
                    // dialogs need it.
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            Toast.makeText(MainTabActivity.this, R.string.request_error_code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void installApk() {
        //正式准备安装apk
        isDownloading = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 兼容7.0 FileProvider
        Uri uri = null;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(MainTabActivity.this,
                    "com.zz2020.ztbclient.provider",
                    new File(apkPath));
            // 对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(new File(apkPath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This MIME type routes the Intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public Object fetchData(int id, String type) throws RequestException {
        // Only id 7 is served; any other id yields null, which onResult ignores.
        switch (id){
            case 7:
                return apiClient.checkUpdate();
            default:
                return null;
        }
    }

    @Override
    public void onResult(int id, Object obj) {
        DialogHelper.dismiss();
        if (obj == null) {
            return;
        }
        switch (id) {
            case 7:
                String data = (String) obj;
                try {
                    JSONObject json = new JSONObject(data);
                    try {
                        String rs = json.optString("result");
                        // Any result other than "0" means no update info and is ignored silently.
                        if (!"0".equals(rs)) {
                            return;
                        }
                        try {
                            // Version, VersionCode, Url and Note are required; if any is missing,
                            // getString throws and the whole update is skipped.
                            JSONObject dataJson = json.getJSONObject("data");
                            version = dataJson.getString("Version");
                            versionCode = dataJson.getString("VersionCode");
                            apkUrl = dataJson.getString("Url");
                            note = dataJson.getString("Note");
                            try {
                                // Force is optional; when it is absent the exception is swallowed
                                // and forceUpdate keeps its previous value, false at first.
                                forceUpdate = dataJson.getBoolean("Force");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // Compared as numbers: server "12" against installed 11 prompts,
                                // while "11" or a non-numeric string does not.
                                if (Double.parseDouble(versionCode)>getVersionCode()){
                                    //版本更新
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    // what 1 makes the handler post showUpdateDialog to the UI
                                    // thread.
                                    handler.dispatchMessage(msg);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int id, int status_code, Object obj) {
        // Failed checks stay silent apart from dismissing any loading dialog.
        DialogHelper.dismiss();
    }

    /**
     * 自定义异步处理逻辑，处理更新弹窗、下载进度和安装
     */
    private class UpdateHandler extends Handler {
        /**
         * Codes 2 and 4 arrive through dispatchMessage on the download thread, which is why the UI
         * work is wrapped in runOnUiThread, while the path from code 2 is stored on that calling
         * thread.
         */
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1){
                //显示 更新弹窗
                MainTabActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog();
                    }
                });
            }

            if (msg.what == 2) {
                apkPath = (String) msg.obj;
            }else if (4 == msg.what) {
                MainTabActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null){
                            downloadDialog.dismiss();
                        }
                        apkPath = (String) msg.obj;
                        installApk();
                    }
                });
            }else if (5 == msg.what){
                MainTabActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // arg1 is already a percent and arg2 is 100, so e.g. 25 * 100 / 100 stays
                        // 25.
                        int percent = msg.arg1*100/msg.arg2;
                        progressText.setText(percent + "%");
                        progressBar.setMax(msg.arg2);
                        progressBar.setProgress(msg.arg1);
                    }
                });
            }
        }
    }

    /**
     * Installed version code, or 0 when the package lookup fails, which makes any positive server
     * code look newer.
     */
    private int getVersionCode(){
        PackageManager packageManager = this.getPackageManager();
        int code = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Tab switching needs no extra handling here; the click listeners in initTabs drive selection.
     */
    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key-down, so back never closes this activity on its own.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            //如果两次按键时间间隔大于2秒，则不退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAllActivities();
            }
            return true;
        }

        // All other keys keep their default handling.
        return super.dispatchKeyEvent(event);
    }
}
