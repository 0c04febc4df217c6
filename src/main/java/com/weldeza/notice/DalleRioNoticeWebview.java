/*
 * Shows a banner's link page full screen inside a dialog. The constructor takes the URL and a
 * position bit from a BannerItem, and onCreate sets up the window and calls setUpWebView, which
 * loads the page and stacks an optional close button over it. TYWebViewClient keeps a progress
 * dialog up while each page loads and asks the user about certificate errors. Back presses walk
 * the web history before dismissing, and page script reaches JavaScriptInterface under the name
 * _script_2_java_.
 */
package com.weldeza.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.R;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.model.BannerItem;
import com.dallerio.android.utils.AndroidBug5497Workaround;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioNoticeWebview extends Dialog{
	private static final String TAG = "DalleRioNoticeWebview";
	/**
	 * Constructor context, used to build the certificate error AlertDialog and to read its
	 * strings.
	 */
	private Context mContext;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private WebView mWebView;
	private String mUrl;
	private FrameLayout mContent;
	private ImageView iv_close;
	/**
	 * Single bit mask for the banner's show position, tested against
	 * GaeaConfig.getWebCloseDisable() to decide whether the close button appears.
	 */
	private int mPosition;
	private View redPoint;
	
	public DalleRioNoticeWebview(Context context,
			BannerItem item) {
		super(context, R.style.Translucent_NoTitle);
		mContext = context;
		// Turns the position index into one bit: a show position of 3 gives 1<<3 = 8.
		mPosition = 1<<item.getShowPosition();
		DalleRioUtil.logd(TAG, "mPosition = "+mPosition);
		mUrl = item.getLinkURL();
		DalleRioUtil.logd(TAG, "mUrl = "+mUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or Android throws, so
		// these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		// mContent has to exist before setUpWebView, which adds the web view and close button into
		// it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
		DalleRioUtil.logd(TAG,
				"LayoutParams.MATCH_PARENT = " + ViewGroup.LayoutParams.MATCH_PARENT);
		
		setContentView(mContent);
		final Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			// Zero decor padding plus MATCH_PARENT in both directions let the content fill the
			// whole screen.
			dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		AndroidBug5497Workaround.assistActivity(mContent);
	}

	private void setUpWebView() {
		
		Context myApp = getContext();
		RelativeLayout webCover = new RelativeLayout(myApp);
		mWebView = new WebView(myApp);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// TYWebViewClient returns false from shouldOverrideUrlLoading, so every link loads inside
		// this view instead of going to another app.
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Script and DOM storage are enabled so that page script can run and reach the bridge
		// registered below under the name _script_2_java_.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 与js交互
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.VISIBLE);
		// With an empty URL nothing loads and the dialog shows a blank view, which back can still
		// dismiss.
		if (!DalleRioStringUtil.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
		mWebView.requestFocus();
		webCover.addView(mWebView);
		iv_close = new ImageView(myApp);
		iv_close.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(myApp, "com_dallerio_webview_close_new"));
		// A 50 dp square touch area with 15 dp padding on each side leaves 20 dp for the icon
		// itself.
		int cLength = DalleRioUtil.dip2px(myApp, 50);
		RelativeLayout.LayoutParams aP = new RelativeLayout.LayoutParams(cLength, cLength);
		aP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iv_close.setPadding(DalleRioUtil.dip2px(myApp, 15),
				DalleRioUtil.dip2px(myApp, 15), DalleRioUtil.dip2px(myApp, 15),
				DalleRioUtil.dip2px(myApp, 15));
		
		// Added after the web view, so the RelativeLayout draws it on top, in the top right
		// corner.
		webCover.addView(iv_close, aP);
		iv_close.setVisibility(View.GONE);
		// Hidden by default and shown only when the config bit matches: with mPosition 8, a config
		// value of 9 gives 9&8 = 8 > 0 and shows the button, while 5 gives 0 and keeps it hidden.
		if((GaeaConfig.getWebCloseDisable()&mPosition)>0){
				
				DalleRioUtil.logd(TAG, "mPositionl111 = "+mPosition);
				DalleRioUtil.logd(TAG, "GaeaConfig.getWebCloseDisable() = "+GaeaConfig.getWebCloseDisable());
				DalleRioUtil.logd(TAG, "mUrl111 = "+mUrl);
				iv_close.setVisibility(View.VISIBLE);
		}
		iv_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e(TAG, "isShowDialog: "+mUrl.indexOf(GameURL.getBindEmailURL()));
							dismiss();
					}
				});
		
		mContent.addView(webCover);
		
		DalleRioLogUtil.i(TAG, "DalleRioFloatWebview："+mUrl);
	}
	
	/**
	 * Keeps navigation in this view, ties the shared progress dialog to page loads and handles
	 * certificate errors.
	 */
	public class TYWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url + "开始加载界面。。。。。");
			// Each page start shows the progress dialog held by DalleRioUtil, and onPageFinished
			// dismisses it, so every page load shows and hides it once.
			DalleRioUtil.showProgressDialog(null);
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DalleRioUtil.dismissProgressDialog();
			Log.e(TAG, "isShowDialog3: "+mUrl.indexOf(GameURL.getBindEmailURL()));
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				final android.webkit.SslErrorHandler handler, SslError error) {
			// The alert is built on mContext, with text from the sslerror_text, dialog_button_ok
			// and dialog_button_cancel string resources.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String message = DalleRioStringUtil.resIdtoString(
					mContext, "sslerror_text");
			builder.setMessage(message);
			builder.setPositiveButton(
					DalleRioStringUtil.resIdtoString(mContext,
							"" + "dialog_button_ok"),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Both buttons call handler.cancel(), so the page with the certificate
							// error is not loaded whichever button the user picks.
							handler.cancel();
						}
					});
			builder.setNegativeButton(
					DalleRioStringUtil.resIdtoString(mContext,
							"" + "dialog_button_cancel"),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							handler.cancel();
						}
					});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the web view's history first and dismisses the dialog only when no
		// earlier page remains.
		if (mWebView.canGoBack()) {
			mWebView.goBack();// 返回前一个页面
		} else {
			Log.e(TAG, "isShowDialog1: "+mUrl.indexOf(GameURL.getBindEmailURL()));
				dismiss();
			
		}
	}
	public final class JavaScriptInterface {
		
		
		/**
		 * SDK登出操作
		 */
		@JavascriptInterface
		public void GAEA_Logout(){
			DalleRioLogUtil.i(TAG, "logout执行");
			// Clearing these static fields drops the current login token and user id for all code
			// that reads them from DalleRio.
			DalleRio.LOGIN_AUTH_TOKEN = null;
			DalleRio.LOGIN_AUTH_USERID = null;
			if(DalleRio.LOGIN_AUTH_TOKEN == null && DalleRio.LOGIN_AUTH_USERID == null){
				DalleRio.IGaeaFloatViewListener iGaeaFloatViewListener = DalleRio.iGaeaFloatViewListener;
			}else{
				DalleRio.IGaeaFloatViewListener iGaeaFloatViewListener = DalleRio.iGaeaFloatViewListener;
			}
			
		}
		
		
		
		/**
		 * 关闭界面，可以不实现
		 */
		@JavascriptInterface
		public void doClose() {
		}
		
		@JavascriptInterface
		public void doFinish() {
		}
	}
	
}
