/*
 * Shows a web page, given by the url and title extras, inside a WebView with a loading progress
 * bar. onCreate sets the title with 《 and 》 removed. initWebView then configures the WebView and
 * loads the URL only if the network is available, otherwise it shows the no-data layout. http and
 * https links clicked in the page load in the same WebView, and the back key walks its history
 * before leaving. onDestroy detaches and destroys the WebView, then wipes cookies and web storage.
 */
package com.zz2020.ztbclient.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.common.NetworkUtils;

public class ProgressWebActivity extends BaseActivity implements View.OnClickListener{
	private String url;
	private TextView titleText;
	private String title;
	private WebView webView;
	private ProgressBar progressBar;
	private View noDataLayout;
	public static void launch(Context context,String title,String url){
		Intent intent=new Intent(context, ProgressWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ZZApplication.getInstance().addActivity(this);
		this.setHeadVisibility(View.GONE);
		findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_left).setOnClickListener(this);
		title=getIntent().getStringExtra("title");
		// The title extra must be non-null, since contains is called on it directly; both bracket
		// characters are removed wherever they appear.
		if (title.contains("《")) {
			title=title.replace("《", "");
		}
		if (title.contains("》")) {
			title=title.replace("》", "");
		}
		url=getIntent().getStringExtra("url");
		titleText=(TextView) findViewById(R.id.tv_base_title);
		titleText.setText(title);
		noDataLayout = findViewById(R.id.layout_no_data);
		initWebView();
	}
	/**
	 * On Lollipop and later this turns off the translucent status bar and lets the window paint
	 * its own status bar background in the white colour resource; earlier versions return at once.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyStatusBarStyle() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.white));
	}
	/**
	 * On Marshmallow and later, bDark true sets the light-status-bar flag, which draws dark icons,
	 * and false clears it. The bitwise update keeps the other visibility flags, and older versions
	 * are left unchanged.
	 */
	public static void setLightStatusBar(Activity activity, boolean bDark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			if (decor != null) {
				int vis = decor.getSystemUiVisibility();
				if (bDark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decor.setSystemUiVisibility(vis);
			}
		}
	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		webView = (WebView) findViewById(R.id.mWebView);

		//WebView加载web资源
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(false);// 不允许网页执行js自动打开新窗口
		settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setDisplayZoomControls(false);// 隐藏缩放按钮
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);// 设置支持缩放
		settings.setTextZoom(100);// 文字缩放比例固定为100%
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			settings.setSafeBrowsingEnabled(false);
		}
		settings.setAllowFileAccess(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		settings.setAppCacheEnabled(false);
		settings.setBlockNetworkImage(false);
		settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, pages on https may not load http subresources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置布局算法，如适应屏幕
		// Connectivity is checked only once here; if it is off, nothing is loaded later, even when
		// the network returns.
		if (NetworkUtils.isNetworkAvailable(this)) {
			webView.loadUrl(url);
			webView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (url == null) return false;
				try {
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
						return true;
					}
				}catch (Exception e){
					return false;
				}
				return false;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) return false;
				try {
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {
				super.onPageStarted(view, url, facIcon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// 获取网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// At 100 the bar hides; any lower value shows it again, so a later navigation
				// brings the bar back.
				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history while there is any; only then does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is removed from its parent before it is stopped and destroyed, so the
			// layout no longer holds it.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
			clearWebCookies();
		}
		super.onDestroy();
	}
	
	/**
	 * 清除WebView的Cookie和网页存储
	 */
	@SuppressWarnings("deprecation")
	public void clearWebCookies() {
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// removeSessionCookies with a null callback, then removeAllCookie, clear every cookie,
			// and flush writes the change to storage; before Lollipop the sync manager does that
			// write.
			cookieManager.removeSessionCookies(null);
			cookieManager.removeAllCookie();
			cookieManager.flush();
		} else {
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
		// This also deletes DOM storage data such as localStorage, which the settings enabled.
		WebStorage.getInstance().deleteAllData();
	}
}
