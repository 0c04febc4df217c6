/*
 * Builds the user-center dialog opened from the floating view and wires up its entries.
 * gaeaFloatViewDialog checks that a user is logged in. initData then picks the entries to show
 * from config bit flags and the account type. initGaeaLoginCenter fills the dialog with one tile
 * per entry, and initClickListener attaches the close, cancel and show handlers. All state lives
 * in static fields shared by these steps, so they must run in that order: tiles read iconUc,
 * leftMargin and the icon sizes, and the listeners need im_close_btn. Tapping a tile opens its URL
 * either in the system browser or in DalleRioFloatWebview, chosen per tile by a bit mask.
 */
package com.dallerio.android.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.constant.NetConstant;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DalleRioGaeaFloatViewDialog {

	private static final String TAG = "DalleRioGaeaFloatViewDialog";
	/**
	 * Kept across calls and rebuilt only when it is null or was made for a different context; its
	 * content view is replaced on every build.
	 */
	public static MainDialog dialogUc;
	/**
	 * Set by initData, cleared by a tap on a red-dot tile, and read in the show listener to decide
	 * whether the red dot is visible.
	 */
	public static boolean isShowRedPoint = false;
	public static Cursor c = null;
	/**
	 * True only for accountType "3" or "4"; gates the activation and change-password entries and
	 * the unactivated hint.
	 */
	static boolean isGaeaCount = false;
	/**
	 * Horizontal gap in px before every tile except the first; computed in initGaeaLoginCenter
	 * before any tile is added.
	 */
	static int leftMargin;
	static int icon_width;
	static int icon_height;
	/**
	 * Average measured label width in px over all entries, or 0 when there are none.
	 */
	static int textWidth = 0;
	/**
	 * Container the tiles are appended to; looked up again on each build because setContentView
	 * replaces the views.
	 */
	static LinearLayout ll_uc_content;
	static ImageView im_close_btn;
	static Handler mHandler;
	static RelativeLayout rl_root;
	static RelativeLayout rl_rootwaibu;
	static TextView tv_uc_acount;
	@SuppressWarnings("unused")
	static String userName;
	static MaterialDialog exitDialog;
	/********** UC logo center start **********/
	private static ArrayList<GaeaUcLogoImage> iconUc;
	static OnCancleClickListener onCancleClickListener;
	static TextView tv_uc_acounttext;
	static TextView tv_uc_unregist_hint;
	/**
	 * Cast to Activity when a tile opens the web view, so callers are expected to pass an
	 * Activity.
	 */
	static Context mContext;
	/**
	 * Holds the red dot of the last tile built with one. The bind entry needs accountType "1" or
	 * "2" and the activation entry needs "3" or "4", so at most one such tile exists per build.
	 */
	static ImageView mMenuViewRed;
	public static DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;

	/********** UC logo center end **********/

	public static void gaeaFloatViewDialog(Context context, Handler mHandle) {
		// A user is treated as not logged in when either field is null; the failure goes to the
		// float-view listener and no state is touched.
		if (GaeaUser.getInstance().accountType == null || GaeaUser.getInstance().is_email == null) {
			DalleRioLogUtil.i(TAG, "createFlowView  " + "未登录，初始化失败");
			DalleRio.iGaeaFloatViewListener.onComplete(false, "未登录，初始化失败");
			return;
		}
		mContext = context;
		mHandler = mHandle;
		userName = GaeaUser.getInstance().userID;
		// initData must run first, because initGaeaLoginCenter reads iconUc and isGaeaCount, which
		// initData sets.
		initData(context);
		initGaeaLoginCenter(context);
		/** 初始化登陆中心事件 */
		initClickListener();

	}

	private static void initData(Context context) {
		if (GaeaUser.getInstance().accountType.equals("3") || GaeaUser.getInstance().accountType.equals("4")) {
			isGaeaCount = true;
		} else {
			isGaeaCount = false;
		}
		// A new list on each call keeps entries from piling up when the dialog is rebuilt.
		iconUc = new ArrayList<GaeaUcLogoImage>();
		// One map is shared by the order-center and call-center URLs, so the call-center URL also
		// carries gameId. Putting it again just replaces the same key.
		Map<String, String> params = new TreeMap<String, String>();
		String url;
		/* ------------------------------- 绑定邮箱--------------------------------- */

		DalleRioLogUtil.i(TAG, "GaeaUser.getInstance().accountType=" + GaeaUser.getInstance().accountType);
		// Each entry is added only if its flag bit is set in the assistive options. For example,
		// options with only the BIND bit set and accountType "2" give a single bind entry.
		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_BIND) > 0
				&& (GaeaUser.getInstance().accountType.equals("1") || GaeaUser.getInstance().accountType.equals("2"))) {
			// 绑定邮箱
			url = DalleRioNetUtils.getUcUrlParams(GameURL.getBindEmailURL(), null);
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_bind_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_bind_selector"), url,
					true, 0));

			// Both the bind and activation entries turn the red point on and show the float view's
			// hint text, if that view exists.
			isShowRedPoint = true;
			if (DalleRioMyfloatView.handleTextViewHint != null) {
				DalleRioMyfloatView.handleTextViewHint.setVisibility(View.VISIBLE);
			}

		}

		/* -------------------------------- 激活邮箱 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_ACTIVATION) > 0 && isGaeaCount
				&& GaeaUser.getInstance().is_email.equals("0")) {
			// 发送验证邮箱
			url = DalleRioNetUtils.getUcUrlParams(GameURL.getVerifyEmailURL(), null);
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_activeacount_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_activeacount_selector"),
					url, true, 0));

			isShowRedPoint = true;
			if (DalleRioMyfloatView.handleTextViewHint != null) {
				DalleRioMyfloatView.handleTextViewHint.setVisibility(View.VISIBLE);
			}

		}

		/* -------------------------------- 订单中心 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_ORDER_CENTER) > 0) {
			// 订单中心
			params.put("gameId", GaeaConfig.getGameID());
			url = DalleRioNetUtils.getUcUrlParams(GameURL.getOrderCenterURL(), params);
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_order_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_order_selector"), url,
					false, 1));

		}

		/* -------------------------------- 修改密码 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_CHANGE_PASSWORD) > 0 && isGaeaCount) {
			// 修改密码
			if (DalleRioMyfloatView.handleTextViewHint != null) {
				// Needs isGaeaCount, so it can follow the activation entry. For accountType "3"
				// with is_email "0" and both flags set, activation first sets the red point and
				// this branch then clears it and hides the hint.
				DalleRioMyfloatView.handleTextViewHint.setVisibility(View.INVISIBLE);
			}
			url = DalleRioNetUtils.getUcUrlParams(GameURL.getModifyPasswordURL(), null);
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_psw_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_psw_selector"), url,
					false, 0));
			isShowRedPoint = false;

		}

		/* -------------------------------- 客服中心 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_CALL_CENTER) > 0) {
			params.put("gameId", GaeaConfig.getGameID());
			// Server and role values are added only when non-null, so missing ones are left out of
			// the URL rather than sent empty.
			if (NetConstant.serverId != null) {
				params.put("serverId", NetConstant.serverId);
			}
			if (NetConstant.serverName != null) {
				params.put("serverName", NetConstant.serverName);
			}
			if (NetConstant.roleId != null) {
				params.put("roleId", NetConstant.roleId);
			}
			if (NetConstant.roleName != null) {
				params.put("roleName", NetConstant.roleName);
			}
			url = DalleRioNetUtils.getUcUrlParams(GameURL.getCallCenterURL(), params);
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_servise_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_servise_selector"), url,
					false, 2));
		}
		/* -------------------------------- 官方论坛 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_NAVER_CAFE) > 0) {

			// The forum and gift entries use their configured URLs directly, without
			// getUcUrlParams.
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_cafelogo_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_cafelogo_selector"),
					GaeaConfig.getForumURL(), false, 3));
		}
		/* --------------------------------游戏礼包 -------------------------------- */

		if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_PACKAGE) > 0) {
			iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_gift_text"),
					DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_usercenter_gift_selector"),
					GaeaConfig.getPackageURL(), false, 4));

		}

		// 得到logo的字符总宽度
		int sum = 0;
		for (int i = 0; i < iconUc.size(); i++) {
			// Each label is measured at 12dp converted to px, the same size addActiveLogo gives
			// the label text.
			int text_Width = getCharacterWidth(context.getString(iconUc.get(i).getLogoName()),
					DalleRioUtil.dip2px(context, 12));
			sum += text_Width;

		}
		// The empty check avoids dividing by zero. For example, labels of 60px and 90px give
		// (60+90)/2 = 75.
		textWidth = iconUc.isEmpty() ? 0 : sum / iconUc.size();

	}

	private static void initGaeaLoginCenter(Context context) {
		// The dialog object is reused across calls from the context it was built with. setContentView
		// replaces its views, so every view below is looked up again each time.
		if (dialogUc == null || !DalleRioUtil.isDialogOf(dialogUc, context)) {
			dialogUc = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style",
					context.getPackageName()));
		}
		dialogUc.setCancelable(true);
		dialogUc.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_usercenter_dialog"));
		tv_uc_acount = (TextView) dialogUc
				.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_uc_acount"));
		// Shows the email when there is one, otherwise the user ID.
		if (DalleRioStringUtil.isEmpty(GaeaUser.getInstance().email)) {
			tv_uc_acount.setText(GaeaUser.getInstance().userID);
		} else {
			tv_uc_acount.setText(GaeaUser.getInstance().email);
		}
		tv_uc_unregist_hint = (TextView) dialogUc.findViewById(DalleRioRhelperUtil
				.getIdResIDByName(context, "tv_uc_unregist_hint"));
		tv_uc_acounttext = (TextView) dialogUc.findViewById(DalleRioRhelperUtil
				.getIdResIDByName(context, "tv_uc_acounttext"));
		// Accounts "1"/"2" get the unsafe-account hint, and "3"/"4" with is_email "0" get the
		// unactivated hint. All others hide it with INVISIBLE, which keeps its space in the
		// layout.
		if (GaeaUser.getInstance().accountType.equals("1") || GaeaUser.getInstance().accountType.equals("2")) {
			tv_uc_unregist_hint.setVisibility(View.VISIBLE);
			tv_uc_unregist_hint.setText(DalleRioRhelperUtil
					.getStringResIDByName(context, "your_account_not_safety"));
			tv_uc_acounttext.setText(DalleRioRhelperUtil
					.getStringResIDByName(context, "uc_yours_gaeaid_text"));
		} else {
			if (isGaeaCount) {
				if (GaeaUser.getInstance().is_email.equals("0")) {
					tv_uc_unregist_hint.setVisibility(View.VISIBLE);
					tv_uc_unregist_hint.setText(DalleRioRhelperUtil.getStringResIDByName(context,
							"uc_unactiveacount_text"));
					tv_uc_acounttext.setText(DalleRioRhelperUtil
							.getStringResIDByName(context, "uc_yours_acount_text"));
				} else {
					tv_uc_unregist_hint.setVisibility(View.INVISIBLE);
					tv_uc_acounttext.setText(DalleRioRhelperUtil.getStringResIDByName(context,
							"uc_yours_acount_text"));
				}
			} else {
				tv_uc_unregist_hint.setVisibility(View.INVISIBLE);
				tv_uc_acounttext.setText(DalleRioRhelperUtil.getStringResIDByName(context,
						"uc_yours_acount_text"));
			}
		}

		im_close_btn = (ImageView) dialogUc.findViewById(DalleRioRhelperUtil
				.getIdResIDByName(context, "im_close_btn"));
		ll_uc_content = (LinearLayout) dialogUc.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,
				"ll_uc_content"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_uc_content.getLayoutParams();
		// The width comes straight from the layout params, so the spacing formula below expects
		// the layout to give ll_uc_content a fixed px width.
		int width = params.width;

		// Icons are 45dp square, while each tile is 57dp wide (its label width), which is the tile
		// size the gap formula divides by.
		icon_width = DalleRioUtil.dip2px(context, 45);
		icon_height = DalleRioUtil.dip2px(context, 45);
		// 单个图标时无需间距
		leftMargin = iconUc.size() > 1
				? (width - DalleRioUtil.dip2px(context, 57) * iconUc.size()) / (iconUc.size() - 1)
				: 0;

		// Tiles go in list order. Example at density 2 with width 600px and 4 entries: tile =
		// 114px, so leftMargin = (600 - 456) / 3 = 48px. With one entry the gap is 0, which avoids
		// dividing by zero.
		for (int i = 0; i < iconUc.size(); i++) {
			addActiveLogo(context, iconUc.get(i), i);
		}
	}

	/**
	 * The second argument is a text size in px, since the caller converts from dp first. Returns 0
	 * for null or empty text; otherwise returns the fresh Paint's measured width, truncated to
	 * int.
	 */
	static int getCharacterWidth(String text, float dp) {
		int w = 0;
		if (null != text && !"".equals(text)) {
			Paint paint = new Paint();
			paint.setTextSize(dp);
			w = (int) paint.measureText(text);// 返回这串文本在编写这种Paint的屏幕上所占用的宽度
		}
		return w;
	}

	// 添加logo
	static void addLogo(final Context context, final GaeaUcLogoImage logoImage, final int count) {

		LinearLayout.LayoutParams lpLogoLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpLogoLayout.gravity = Gravity.CENTER;
		lpLogoLayout.rightMargin = 0;
		if (count == 0) {
			Log.e("HDD", "mLogoLayout:" + count);
			lpLogoLayout.leftMargin = 0;
		} else {
			lpLogoLayout.leftMargin = leftMargin;
		}
		lpLogoLayout.topMargin = 0;
		lpLogoLayout.bottomMargin = 0;
		LinearLayout mLogoLayout = new LinearLayout(context);
		mLogoLayout.setLayoutParams(lpLogoLayout);
		mLogoLayout.setOrientation(LinearLayout.VERTICAL);
		mLogoLayout.setGravity(Gravity.TOP);

		LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(icon_width, icon_height);
		lpImageView.gravity = Gravity.CENTER;
		lpImageView.rightMargin = 0;
		lpImageView.leftMargin = 0;
		lpImageView.topMargin = 0;
		lpImageView.bottomMargin = 0;
		ImageView mMenuView = new ImageView(context);
		mMenuView.setLayoutParams(lpImageView);
		mMenuView.setScaleType(ScaleType.FIT_CENTER);
		mMenuView.setPadding(0, 0, 0, 0);
		mMenuView.setBackgroundResource(logoImage.getResourceId());

		mLogoLayout.addView(mMenuView);

		LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		lpTextView.rightMargin = 0;
		lpTextView.leftMargin = 0;
		lpTextView.topMargin = DalleRioUtil.dip2px(context, 11);
		lpTextView.bottomMargin = 0;

		TextView textView = new TextView(context);
		textView.setLayoutParams(lpTextView);
		textView.setTextSize(12);
		textView.setTextColor(Color.WHITE);
		textView.setAlpha(0.7f);
		textView.setText(logoImage.getLogoName());

		mLogoLayout.addView(textView);
		mLogoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// getLogoName is a string resource ID, so == compares int IDs by value.
				if (logoImage.getLogoName() == DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_servise_text")) {
					// 如果是开启服务点进去
					new DalleRioFloatWebview((Activity) mContext, logoImage).show();
				} else {
					new DalleRioFloatWebview((Activity) mContext, logoImage).show();

				}
			}
		});

		ll_uc_content.addView(mLogoLayout);

	}

	// 添加logo
	static void addActiveLogo(final Context context, final GaeaUcLogoImage logoImage, final int count) {

		LinearLayout.LayoutParams lpLogoLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpLogoLayout.gravity = Gravity.TOP;
		lpLogoLayout.rightMargin = 0;
		if (count == 0) {
			Log.e("HDD", "mLogoLayout:" + count);
			lpLogoLayout.leftMargin = 0;
		} else {
			lpLogoLayout.leftMargin = leftMargin;
		}
		lpLogoLayout.topMargin = 0;
		lpLogoLayout.bottomMargin = 0;
		RelativeLayout mLogoLayout = new RelativeLayout(context);
		mLogoLayout.setLayoutParams(lpLogoLayout);

		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(icon_width, icon_height);
		lpImageView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpImageView.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView mMenuView = new ImageView(context);
		mMenuView.setLayoutParams(lpImageView);
		mMenuView.setScaleType(ScaleType.FIT_CENTER);
		mMenuView.setPadding(0, 0, 0, 0);
		mMenuView.setBackgroundResource(logoImage.getResourceId());

		mLogoLayout.addView(mMenuView);
		// 激活账号与绑定邮箱图标显示红点
		if (iconUc.get(count).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_activeacount_text")
				|| iconUc.get(count).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_bind_text")) {

			RelativeLayout.LayoutParams lpImageViewRed = new RelativeLayout.LayoutParams(
					DalleRioUtil.dip2px(context, 10), DalleRioUtil.dip2px(context, 10));
			// The label makes the tile 57dp wide and the 45dp icon is centered in it, spanning 6
			// to 51dp. A 10dp dot at 39dp therefore covers 39 to 49dp, over the icon's top-right
			// corner.
			lpImageViewRed.leftMargin = DalleRioUtil.dip2px(context, 39);
			lpImageViewRed.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			mMenuViewRed = new ImageView(context);
			mMenuViewRed.setLayoutParams(lpImageViewRed);
			mMenuViewRed.setScaleType(ScaleType.FIT_CENTER);
			mMenuViewRed.setPadding(0, 0, 0, 0);
			mMenuViewRed.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context,
					"com_dallerio_floatview_redpoint"));
			mLogoLayout.addView(mMenuViewRed);

		}

		RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Everything is top-aligned, so the label sits below the icon: for a 45dp icon its top
		// margin is 45 + 11 = 56dp.
		lpTextView.topMargin = icon_height + DalleRioUtil.dip2px(context, 11);
		lpTextView.rightMargin = 0;
		lpTextView.leftMargin = 0;
		lpTextView.bottomMargin = 0;
		// 顶部对齐
		lpTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lpTextView);
		// A fixed 57dp width keeps every tile the size the leftMargin formula assumes, even when
		// labels differ in length.
		textView.setWidth(DalleRioUtil.dip2px(context, 57));
		textView.setTextSize(12);
		textView.setTextColor(Color.WHITE);
		textView.setAlpha(0.7f);
		textView.setText(logoImage.getLogoName());
		textView.setGravity(Gravity.CENTER);

		mLogoLayout.addView(textView);
		mLogoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping a red-dot tile hides the dot and clears the flag, so the show listener
				// keeps it hidden the next time the dialog opens.
				if (iconUc.get(count).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_activeacount_text")
						|| iconUc.get(count).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_bind_text")) {
					mMenuViewRed.setVisibility(View.INVISIBLE);
					isShowRedPoint = false;
				}
				DalleRio.verify_Language();
				// 该图标对应的浏览器打开标志位
				int mPosition = 1 << logoImage.getPosition();
				DalleRioLogUtil.i(TAG, "mPosition==="+mPosition);
				DalleRioLogUtil.i(TAG, "GaeaConfig.getFloatBrowserOpen()===="+GaeaConfig.getFloatBrowserOpen());
				DalleRioLogUtil.i(TAG, "mPosition & GaeaConfig.getFloatBrowserOpen()==="+(mPosition & GaeaConfig.getFloatBrowserOpen()));
				if ((mPosition & GaeaConfig.getFloatBrowserOpen()) > 0) {
					// 系统浏览器打开
					Uri uri = Uri.parse(logoImage.getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(it);
				} else {
					// 内置网页打开
					new DalleRioFloatWebview((Activity) mContext, logoImage).show();

				}

			}
		});

		ll_uc_content.addView(mLogoLayout);

	}

	/**
	 * Called when the dialog is cancelled or its close button is pressed.
	 */
	public static interface OnCancleClickListener {
		public void onCancleClick();
	}

	// 点击事件
	static void initClickListener() {

		dialogUc.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Returning false leaves key handling to the dialog. With setCancelable(true),
				// Back cancels it and reaches the cancel listener below.
				return false;
			}
		});

		dialogUc.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				// Expects setOnCancleClickListener to have been called before the dialog can be
				// cancelled.
				onCancleClickListener.onCancleClick();
			}
		});

		im_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// dismiss does not fire the cancel listener, so the callback here runs once, not
				// twice.
				dialogUc.dismiss();
				onCancleClickListener.onCancleClick();
			}
		});
		dialogUc.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				// Re-applies isShowRedPoint each time the dialog is shown, so a dot cleared by a
				// tap stays hidden.
				if (null != mMenuViewRed) {
					if (isShowRedPoint) {
						mMenuViewRed.setVisibility(View.VISIBLE);
					} else {
						mMenuViewRed.setVisibility(View.INVISIBLE);
					}
				}

			}
		});

	}

	/**
	 * Sets the static callback used by both the cancel and close paths.
	 */
	public static void setOnCancleClickListener(final OnCancleClickListener onCancleClickListener) {
		DalleRioGaeaFloatViewDialog.onCancleClickListener = onCancleClickListener;
	}

}
