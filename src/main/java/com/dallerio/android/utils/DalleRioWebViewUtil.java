/*
 * Shows a web page in a full-screen dialog over an Activity. onCreate builds a FrameLayout, and
 * setUpWebView places the WebView inside it, hidden, then starts loading the URL given to the
 * constructor. The client shows a progress dialog when a page starts; when the page finishes it
 * removes that dialog and makes the WebView visible. A script object registered on the WebView
 * offers methods that close the dialog or clear the stored login, and the back key also dismisses
 * it.
 */
package com.dallerio.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioWebViewUtil extends Dialog {
	private static final String TAG = "DalleRioWebViewUtil";
	// 定义一个FILL,用于创建LayoutParams
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Read once in setUpWebView, so changing it after onCreate has no effect on what is loaded.
	 */
	private String mUrl;
	private WebView mWebView;
	private FrameLayout mContent;
	private Activity activity;

	public DalleRioWebViewUtil(Activity context, String url) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mUrl = url;
		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These steps must stay in order, because mContent is created before setUpWebView, which
		// adds the WebView's container into it.
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 创建内容的父容器
		mContent = new FrameLayout(getContext());
		// 初始化WebView
		setUpWebView();
		// 添加控件到当前的Dialog中
		DalleRioUtil.logd(TAG, "LayoutParams.MATCH_PARENT = "
				+ ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 初始化WebView
	 */
	private void setUpWebView() {
		// Builds the WebView hidden and starts loading at once; it stays invisible until
		// onPageFinished, so the half-loaded page is not shown behind the progress dialog.
		Context myApp = getContext();
		// 创建LinearLayout容器
		LinearLayout webViewContainer = new LinearLayout(myApp);
		// 创建WebView
		mWebView = new WebView(myApp);
		// 取消滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// 设置WebViewClient
		mWebView.setWebViewClient(new TYWebViewClient());
		// 开启javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Registers JavaScriptInterface under the global name _script_2_java_, so page script
		// calls its methods as, for example, _script_2_java_.doClose().
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		// 设置布局参数
		mWebView.setLayoutParams(FILL);
		// 隐藏
		mWebView.setVisibility(View.INVISIBLE);
		// 加在webview地址
		mWebView.loadUrl(mUrl);
		// 获取焦点
		mWebView.requestFocus();
		// 把webView加入到父容器
		webViewContainer.addView(mWebView);
		// 把webView的父容器加到mContent容器中
		mContent.addView(webViewContainer);

		DalleRioLogUtil.i(TAG, "DalleRioWebViewUtil：" + mUrl);
	}

	@Override
	public void onBackPressed() {
		// 点返回时关闭WebView
		this.dismiss();
	}

	final class JavaScriptInterface {
		// 关闭当前界面
		public void doClose() {
			DalleRioWebViewUtil.this.dismiss();
		}

		// 关闭当前界面
		public void doFinish() {
			DalleRioWebViewUtil.this.dismiss();
		}

		/**
		 * 退出功能
		 */
		public void GAEA_Logout() {

			// Dismisses the dialog first, then clears the static login token and user id in
			// DalleRio, so later code sees no signed-in user.
			DalleRioLogUtil.i(TAG, "logout执行");

			DalleRioWebViewUtil.this.dismiss();

			// 清空账户信息
			DalleRio.LOGIN_AUTH_TOKEN = null;
			DalleRio.LOGIN_AUTH_USERID = null;

			if (DalleRio.LOGIN_AUTH_TOKEN == null) {
				String userId = DalleRio.LOGIN_AUTH_USERID;
			}

		}

	}

	// 自定义WebViewClient对象
	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning false lets the WebView load every link itself instead of handing it to another
		 * app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for each page load, including links followed inside the page, and
			// onPageFinished dismisses the progress dialog again.
			DalleRioUtil.showProgressDialog(null);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			DalleRioUtil.dismissProgressDialog();
			// 背景设置为透明
			mContent.setBackgroundColor(0x00000000);
			// 重新显示webView
			mWebView.setVisibility(View.VISIBLE);

		}

		/**
		 * Any certificate error cancels the load instead of proceeding with the page.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书错误时取消加载
			handler.cancel();
		}
	}

}
