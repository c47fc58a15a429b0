/*
 * Portrait activity that shows a web page. It loads the "url" extra into a WebView whose layout is
 * found by resource name. When both extras are present, it first sends "postData" to "postUrl"
 * through the step tracker. Links are routed by scheme: web and file loads stay in the view, and
 * "meltavex:" URLs act as commands to hide the splash or close the activity. Alipay links open the
 * payment app or offer a download, and other schemes launch as browsable intents. Back returns to
 * a fixed home URL before leaving.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.LogUtils;

public class WebViewActivity extends Activity {

	/**
	 * Home page for back navigation: back loads it first, and leaves the activity once the view is
	 * already on it.
	 */
	private static String URL = "https://m.company.example/index.html";

	private WebView mWebView;

	private RelativeLayout splashView;

	private boolean needSplash =true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String postData = getIntent().getStringExtra("postData");
		String layoutName = "activity_meltavex_webview_layout";
		// The layout and view IDs are resolved by name at runtime, so these resources must exist
		// in the app's package; a missing name yields 0 and loading the layout fails.
		setContentView(
				getResources().getIdentifier(layoutName,"layout",getPackageName())
		);
		String url = getIntent().getStringExtra("url");
		String postUrl = getIntent().getStringExtra("postUrl");
		if(postUrl != null && postData != null)
			UserLostAnalysis.triggerStep(postUrl, postData);

		mWebView = findViewById(getResources().getIdentifier("WebView","id",getPackageName()));

		splashView = findViewById(getResources().getIdentifier("splash_view","id",getPackageName()));

		mWebView.setWebChromeClient(new WebChromeClient(){
			public boolean onConsoleMessage(ConsoleMessage cm) {
				LogUtils.dTag("Webview",cm.message() + " || " + cm.lineNumber());
				// Returning true marks console messages as handled, so they only go to this log.
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String _url) {
				final Activity context = WebViewActivity.this;
				try{
				// Loading these URLs in the same view and returning true keeps navigation inside
				// this WebView.
				if (_url.startsWith("http://") || _url.startsWith("https://") || _url.startsWith("file://") || _url.startsWith("javascript:")) {
					view.loadUrl(_url);
					return true;
				}else if(_url.startsWith("meltavex:")) {
					// Both checks use contains, so one URL naming both commands hides the splash
					// and then finishes.
					if(_url.contains("onloadcompleted")){//webview加载完成的js回调，关闭Spalsh，显示webview
						// needSplash ensures the splash is closed only once; closeSplash clears
						// the flag and the view reference.
						if(needSplash){
							LogUtils.vTag("Webview", "cancel timer and close company_logo and show webview by onloadcompleted");
							closeSplash();//关闭splash
						}
					}
					if(_url.contains("closeactivity")){
						finish();
					}
					return true;
				}else if (_url.startsWith("alipays:") || _url.startsWith("alipay")) {
					try {
						// startActivity throws when no installed app handles the URL, and the
						// catch then offers the download page instead.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
					} catch (Exception e) {
						new AlertDialog.Builder(WebViewActivity.this)
								.setMessage("未检测到支付宝客户端，请安装后重试。")
								.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Uri alipayUrl = Uri.parse("https://d.alipay.com");
										context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
									}
								}).setNegativeButton("取消", null).show();

					}
					return true;
				} else{
					// Parses an intent: URI into an Intent. Clearing the component and the
					// selector and adding CATEGORY_BROWSABLE leaves resolution to apps that accept
					// browsable links.
					Intent intent = Intent.parseUri(_url,Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
				}catch(Exception e){
					// Returning false on a parse or launch error lets the WebView try the URL
					// itself.
					LogUtils.eTag("Webview",e.getMessage());
					return false;
				}
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The setter exists only from API 16, hence the version check.
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		String dir = mWebView.getContext().getDir("databases", MODE_PRIVATE).getPath();

		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		//启用webstorage 存储机制
		webSettings.setDomStorageEnabled(true);

		// Database storage uses the app's private "databases" directory obtained above.
		webSettings.setDatabasePath(dir);
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page is reloaded on every pause, just before the view itself is paused.
		mWebView.reload();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history present and the page not already at home, back loads the home URL instead
		// of stepping back. Already at home, or with no history, back falls to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			if (mWebView.getUrl().equals(URL)) {
				return super.onKeyDown(keyCode, event);
			}

			mWebView.loadUrl(URL);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the splash and shows the WebView. If splashView is already null, the resulting
	 * exception is caught and logged.
	 */
	protected  void closeSplash() {
		try {
			needSplash =false;
			splashView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			splashView.destroyDrawingCache();
			splashView = null;
		}catch(Exception e){
			LogUtils.vTag("Webview",e.getMessage());
		}
	}
}
