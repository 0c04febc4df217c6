/*
 * Shows a full-screen dialog that hosts a WebView for a user-center page, with back, forward,
 * reload and close image buttons on a narrow strip at the right edge. showUserCenter stores the
 * context in mContext. It then calls initGaeaLoginCenter, which builds or reuses the dialog,
 * inflates the layout, configures the WebView and wires the listeners. After that the URL is
 * loaded and the dialog shown. The dialog, its widgets and the WebView are all static fields
 * shared by the callbacks, so only one user center exists at a time. Page callbacks drive a shared
 * progress spinner through the static handler, and closing tears the WebView down through
 * clearWebView.
 */
package com.dallerio.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

@SuppressLint("LongLogTag")
public class DalleRioUserCenterDialog {

	private static final String TAG = "DalleRioUserCenterDialog";
	/**
	 * Static so the click listeners, page callbacks and clearWebView all reach the same instance;
	 * clearWebView sets it to null once it destroys it.
	 */
	public static WebView wv_uc;
	private static ImageView tv_close;
	static ImageView tv_back, tv_forward, tv_reload;
	/**
	 * Kept across calls and set to null on close, so the next showUserCenter builds a fresh
	 * dialog.
	 */
	static Dialog ucDialog;
	private static RelativeLayout title_uc;
	public static boolean DEBUG = DalleRio.isShowLog;
	/**
	 * Set by showUserCenter before the dialog is built; the handler, the SSL prompt and the
	 * JavaScript bridge all read it, and the bridge casts it to Activity.
	 */
	static Context mContext;
	private static final int LOADING_DIALOG_SHOW = 1001;
	private static final int LOADING_DIALOG_DISMISS = 1002;

	@SuppressLint("SetJavaScriptnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void initGaeaLoginCenter(final Context context) {
		// The existing dialog is kept only when DalleRioUtil.isDialogOf accepts it for this
		// context; otherwise a new one is made with the Translucent_NoTitle style, looked up by
		// name.
		if (ucDialog == null || !DalleRioUtil.isDialogOf(ucDialog, context)) {
			ucDialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		ucDialog.setCancelable(false);
		// The layout is inflated again on every call, so the lookups below must follow it, and the
		// static fields then point at the newly inflated views.
		ucDialog.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_usercenter"));
		tv_close = (ImageView) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "close_uc"));
		tv_back = (ImageView) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "back_uc"));
		tv_forward = (ImageView) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "forward_uc"));
		tv_reload = (ImageView) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "reload_uc"));
		title_uc = (RelativeLayout) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "title_uc"));

		// These casts require the context to be an Activity; any other Context throws
		// ClassCastException here.
		int screenHeight = DalleRioUtil.getScreenHight((Activity) context);
		DalleRioUtil.getScreenWidth((Activity) context);
		// The control strip is 31dp wide, converted to pixels, and as tall as the screen, pinned
		// to the right edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DalleRioUtil.dip2px(context, 31), screenHeight);
		// set the gravity right
		lp.gravity = Gravity.RIGHT;
		title_uc.setLayoutParams(lp);

		wv_uc = (WebView) ucDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "wv_uc"));

		WebSettings ws_uc = wv_uc.getSettings();
		// WebView settings
		ws_uc.setJavaScriptEnabled(true);
		ws_uc.setJavaScriptCanOpenWindowsAutomatically(true);
		ws_uc.setUseWideViewPort(true);
		ws_uc.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws_uc.setLoadWithOverviewMode(true);
		ws_uc.setDisplayZoomControls(false);
		ws_uc.setAllowFileAccess(true);
		ws_uc.setBuiltInZoomControls(true);
		ws_uc.setSupportZoom(true);
		ws_uc.setAppCacheEnabled(true);
		ws_uc.setDomStorageEnabled(true);
		// Page scripts reach JavaScriptInterface under the name view_order_details; clearWebView
		// removes it by the same name.
		wv_uc.addJavascriptInterface(new JavaScriptInterface(), "view_order_details");

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Picks the default zoom from screen density: high, extra-high and TV get FAR, medium gets
		// MEDIUM and low gets CLOSE; any other value, such as DENSITY_XXHIGH, falls back to
		// MEDIUM.
		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			ws_uc.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		// Must run after the view fields above are assigned, since it attaches listeners to
		// tv_back, tv_forward, tv_close and wv_uc.
		setAllClickListener();
		wv_uc.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				DalleRioLogUtil.i(TAG, "shouldOverrideUrlLoading: url==>" + url);

				if (DEBUG) {
					Log.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
				}
				boolean load_url = false;
				if (!TextUtils.isEmpty(url)) {
					if (url.endsWith("apk")) {// 下载一个链接地址
						Intent intents = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intents);
						load_url = true;
					}
				}
				return load_url;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (DEBUG) {

					Log.e(TAG, "onReceivedError: errorCode : " + errorCode);
				}
				if (DEBUG) {
					Log.e(TAG, "onReceivedError: description : " + description);
				}
				if (DEBUG) {
					Log.e(TAG, "onReceivedError: failingUrl : " + failingUrl);
				}
				// On a load error the spinner is dismissed, a network-error tip is shown and the
				// whole user center is closed.
				handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				DalleRioUtil.getInstance().showTipsDialog(context, DalleRioStringUtil.resIdtoString("network_error"));
				ucDialog.dismiss();

			}

			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (DEBUG) {
					Log.i(TAG, "onPageStarted: onPageStarted");
				}
				if (DEBUG) {
					Log.i(TAG, "onPageStarted: url ====》" + url);
				}
				// Each page start shows the spinner and rebinds reload to the URL just started, so
				// reload always repeats the latest navigation.
				handler.sendEmptyMessage(LOADING_DIALOG_SHOW);
				tv_reload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						view.loadUrl(url);
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Refreshes the arrow icons after every page. Back shows com_dallerio_uc_qj
				// upright when history exists, and com_dallerio_uc_ht turned 180 degrees when it
				// does not. Forward uses the same pair with the rotations swapped.
				if (null != wv_uc) {
					if(wv_uc.canGoBack()){
						tv_back.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_uc_qj"));
						tv_back.setRotation(0);
					}else{
						tv_back.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_uc_ht"));
						tv_back.setRotation(180);
					}
					if(wv_uc.canGoForward()){
						tv_forward.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_uc_qj"));
						tv_forward.setRotation(180);

					}else{
						tv_forward.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_uc_ht"));
						tv_forward.setRotation(0);
					}
				}

				// Pairs with the show message sent from onPageStarted.
				handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				if (DEBUG) {
					Log.i(TAG, "onPageFinished: onPageFinished");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// a page whose certificate fails is not loaded, whichever button is tapped
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(DalleRioRhelperUtil
						.getStringResIDByName(mContext, "sslerror_text"));
				builder.setPositiveButton(
						DalleRioStringUtil.resIdtoString(mContext,
								"dialog_button_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				builder.setNegativeButton(
						DalleRioStringUtil.resIdtoString(mContext,
								"dialog_button_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});

				final AlertDialog dialog = builder.create();
				dialog.show();
				DalleRioUserCenterDialog.handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
			}
		});
		// Every callback here keeps the default WebChromeClient behaviour, and progress updates
		// are ignored.
		wv_uc.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView paramWebView, int paramInt) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView webview, String url, String message, JsResult result) {
				return super.onJsConfirm(webview, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView webview, String url, String message, String defaultValue,
					JsPromptResult result) {

				return super.onJsPrompt(webview, url, message, defaultValue, result);
			}
		});

		ucDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
	}


	/**
	 * Created when the class loads, so it is bound to that thread's looper. SHOW opens the shared
	 * progress dialog with an empty message, but only once mContext is set. DISMISS closes it
	 * unconditionally.
	 */
	static Handler handler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
						case LOADING_DIALOG_SHOW:
							if (mContext != null) {

								DalleRioUtil.showProgressDialog("");
							}
							break;
						case LOADING_DIALOG_DISMISS:
							DalleRioUtil.dismissProgressDialog();
					}
					return false;
				}
			});

	private static void setAllClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping back or forward with no history does nothing; the icons set in
				// onPageFinished show which way is available.
				if (wv_uc.canGoBack()) {
					wv_uc.goBack(); // goBack()表示返回WebView的上一页面
				}
			}
		});
		tv_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(wv_uc.canGoForward()){
					wv_uc.goForward(); // goForward()表示返回WebView的下一页面
				}
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// Tears the WebView down before dismissing, then drops the dialog so the next
				// showUserCenter creates a fresh one.
				clearWebView();
				ucDialog.dismiss();
				ucDialog = null;
			}

		});
		wv_uc.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of BACK is handled: it steps back through page history, and it
				// closes the user center once no history remains. Returning false lets the event
				// continue to other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (wv_uc.canGoBack()) {
							wv_uc.goBack(); // goBack()表示返回WebView的上一页面
						} else {
							clearWebView();
							ucDialog.dismiss();
							ucDialog = null;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Methods marked JavascriptInterface are callable from page script through view_order_details.
	 * WebView calls them off the UI thread, which is why UI work is posted through runOnUiThread
	 * on mContext.
	 */
	public static final class JavaScriptInterface{

		@JavascriptInterface
		public void doOpen() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			Log.d(TAG, "doOpen:");
		}

		@JavascriptInterface
		public void doClose() {
			Log.d(TAG, "doClose:" );
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {


				}
			});
		}

		@JavascriptInterface
		public void GAEA_Logout() {
			// Clears the stored login token and user id, then tells the registered float-view
			// listener, if any, cmd_logout_success.
			DalleRioLogUtil.i(TAG,"logout执行");
			DalleRio.LOGIN_AUTH_TOKEN = null;
			DalleRio.LOGIN_AUTH_USERID = null;
			if(DalleRio.LOGIN_AUTH_TOKEN==null&&DalleRio.LOGIN_AUTH_USERID==null){
				if(DalleRio.iGaeaFloatViewListener!=null){
					DalleRio.iGaeaFloatViewListener.onComplete(true,"cmd_logout_success");
				}
			}else{
				if(DalleRio.iGaeaFloatViewListener!=null){
					DalleRio.iGaeaFloatViewListener.onComplete(false,"cmd_logout_fail");
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static void clearWebView() {

		if (wv_uc != null) {
			// Works only on the main looper; called from any other thread it does nothing and
			// wv_uc stays set.
			if (Looper.myLooper() == Looper.getMainLooper()) {

				// Order matters here. The bridge is removed and a blank page loaded to stop page
				// scripts, and pending messages are dropped. The view is then detached from its
				// parent and its clients cleared. Only then is it destroyed, since a WebView must
				// not be used after destroy.
				wv_uc.removeJavascriptInterface("view_order_details");
				wv_uc.loadUrl("about:blank");
				wv_uc.stopLoading();
				if (wv_uc.getHandler() != null) {
					wv_uc.getHandler().removeCallbacksAndMessages(null);
				}
				wv_uc.removeAllViews();
				ViewGroup mViewGroup = (ViewGroup) wv_uc.getParent();
				if (mViewGroup != null) {
					mViewGroup.removeView(wv_uc);
				}
				wv_uc.setWebChromeClient(null);
				wv_uc.setWebViewClient(null);
				wv_uc.setTag(null);
				wv_uc.clearHistory();
				wv_uc.destroy();
				// The next initGaeaLoginCenter assigns a new WebView from the freshly inflated
				// layout.
				wv_uc = null;
			}
		}
	}

	/**
	 * Requires an Activity context. mContext is updated first, but nothing is shown if the
	 * Activity is finishing.
	 */
	public static void showUserCenter(Context context, String url) {
		if (DEBUG) {
			Log.i(TAG, "showBBSDialog");
		}
		mContext=context;
		if(!((Activity) context).isFinishing()) {
			// wv_uc and ucDialog are only ready after this call, so loadUrl and the window setup
			// must come after it.
			initGaeaLoginCenter(context);
			DalleRioLogUtil.i(TAG, "showUserCenter url :" + url);
			wv_uc.loadUrl(url);
			// The window is stretched to fill the screen and set full-screen before show, so the
			// dialog first appears with these attributes.
			Window dialogWindow = ucDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ucDialog.onWindowAttributesChanged(lp);
			dialogWindow.setAttributes(lp);
			ucDialog.show();
		}
	}

}
