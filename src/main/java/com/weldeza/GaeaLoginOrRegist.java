/*
 * Shows one shared dialog that switches between login and registration modes and submits the
 * entered account and password. The entry point gaeaLoginOrRegist stores the listener, context and
 * mode in static fields. initGaeaLoginCenter then builds or reuses the dialog and looks up its
 * widgets by resource name, initClickListener wires those widgets, and the dialog is shown. All
 * state lives in static fields, so a later call replaces the context, listener, mode and widget
 * references of the earlier one. The isRegist flag decides which section is visible, the button
 * label, which request the main button sends and what the back button does.
 */
package com.weldeza;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;
import com.dallerio.android.view.MainDialog;
import com.weldeza.authorization.DalleRioAgreementWebview;
import com.weldeza.authorization.DalleRioMissPwdDialog;
import com.weldeza.dao.GaeaUserEntityRq;
import com.weldeza.login_new.GaeaLoginCenterTwice;

import java.util.HashMap;
import java.util.Map;

/**
 * <dl>
 * <dt>GaeaLoginOrRegist</dt>
 * <dd>Description:注册和登录类</dd>
 * </dl>
 *
 */

 public class GaeaLoginOrRegist {
	private static final  String TAG=GaeaLoginOrRegist.class.getSimpleName();

	static TextView btn_agreement;
	static Button btn_registOrlogin;

	public static Cursor c = null;
	public static Cursor c_before = null;
	public static View rootView;

	/**
	 * One dialog reused across calls and rebuilt only under the check in initGaeaLoginCenter; the
	 * back-button flow dismisses it before showing the login center.
	 */
	public static MainDialog dialogLoginCenter;
	static ImageView btn_back;
	static LinearLayout ll_regist;
	static LinearLayout ll_login;
	static ImageView btn_hidePwd;
	static ImageView btn_showPwd;
	static TextView btn_fgpwd;
	static TextView btn_goRegist;
	/**
	 * Assigned by gaeaLoginOrRegist before the dialog is built; every label, toast and request
	 * below reads it, so it must be set before any other method here runs.
	 */
	static Context mContext;

	static EditText userName;
	static EditText userPwd;
	/**
	 * True means registration mode and false means login mode. setViewVisibility, the main button
	 * and the back button read it, and the register and back buttons flip it.
	 */
	public static Boolean isRegist = false;
	static Boolean isAgreementRegist = false;
	public static DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;
	static MaterialDialog exitDialog;
	/**
	 * Built only on the first call, so its handler keeps the context and listener captured from
	 * that first call even after later calls replace the static fields.
	 */
	static Handler guest_handler;

	static String before_account;
	static String before_pwd;
	static String before_type;

	/**
	 * Description:初始化登录界面及控件
	 * 				
	 * @param context
	 */
	private static void initGaeaLoginCenter(final Context context) {
		DalleRio.verify_Language();
		// The dialog is created once per context. Later calls reuse it and set its content view
		// again, so the widget fields below always point at the newest views.
		if (dialogLoginCenter == null || !DalleRioUtil.isDialogOf(dialogLoginCenter, context)) {
			// The theme, layout and widget ids are all looked up by name at run time, so a renamed
			// resource yields id 0 instead of a compile error.
			dialogLoginCenter = new MainDialog(context,
					context.getResources().getIdentifier(
							"Translucent_NoTitle", "style",
							context.getPackageName()));
		}

		// Not cancelable, so the back key never closes the dialog on its own; the key listener
		// below offers to quit instead.
		dialogLoginCenter.setCancelable(false);
		//点击退出键
		dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts on key down and on repeats but not on release, so one press normally opens
				// the tips dialog once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()!=KeyEvent.ACTION_UP) {
					DalleRioUtil.getInstance().showTipsDialog(context,
							DalleRioStringUtil.resIdtoString(context,
									"dialog_message_1"),
							new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									// Confirming ends the whole process, not just this dialog.
									System.exit(0);
								}
							});
				}
				// Leaves the event unconsumed; because the dialog is not cancelable, it still
				// stays open.
				return false;
			}
		});
		dialogLoginCenter.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_gaea_registlogin"));
		btn_registOrlogin = (Button) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_zc_registorlogin"));
		btn_hidePwd = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_zc_mm_by"));
		btn_showPwd = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_zc_mm_zy"));
		btn_fgpwd = (TextView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_zc_forgotpsw"));
		btn_goRegist = (TextView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_zc_justregist"));
		btn_agreement = (TextView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_zc_detail"));
		userName = (EditText) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "et_username"));
		userPwd = (EditText) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "et_userpsw"));
		ll_regist = (LinearLayout) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "ll_zc_regist"));
		ll_login = (LinearLayout) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "ll_zc_login"));
		btn_back = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_zc_fh"));
		// Must come after the lookups because it writes to ll_regist, ll_login and the main
		// button.
		setViewVisibility();
	}

	/**
	 * Description:登录还是注册，界面进行视图调整
	 */
	public static void setViewVisibility(){
		DalleRio.verify_Language();

		// In register mode both sub-sections are hidden and only the shared fields remain,
		// whatever isAgreementRegist holds; only the button label tells the modes apart.
		if (isRegist) {
			if (isAgreementRegist) {//暂时注册无新增
				ll_regist.setVisibility(View.GONE);

			} else {
				ll_regist.setVisibility(View.GONE);
			}
			ll_login.setVisibility(View.GONE);
			// Uses mContext rather than a parameter, so gaeaLoginOrRegist must assign mContext
			// before initGaeaLoginCenter calls this.
			btn_registOrlogin.setText(DalleRioRhelperUtil.getStringResIDByName(mContext,  "login_regist_just_regist"));
		} else {
			ll_regist.setVisibility(View.GONE);
			ll_login.setVisibility(View.VISIBLE);
			btn_registOrlogin.setText(DalleRioRhelperUtil.getStringResIDByName(mContext,  "login_game"));
		}

	}

	/**
	 * Description:判断是注册还是登录
	 * @param context 
	 * @param gaealoginCenterListener 
	 */
	public static void gaeaLoginOrRegist(final Context context, final DalleRio.IGaeaLoginCenterListener gaealoginCenterListener, Boolean isLogin) {
		// The handler keeps this first call's context and listener. Message code 1 opens
		// GaeaLoginCenterTwice with them, and other codes are ignored. Handler() binds to the
		// calling thread's looper, so the first call must come from a thread that has one,
		// normally the main thread.
		if (guest_handler == null) {
			guest_handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						GaeaLoginCenterTwice.gaeaLoginCenterTwice(context,gaealoginCenterListener);
						break;

					}
				}
			};
		}
		igaeaLoginCenterListener = gaealoginCenterListener;
		mContext = context;
		// isLogin is unboxed here, so null throws; true gives login mode and false gives
		// registration mode.
		isRegist = !isLogin;
		// Order matters: widgets must be looked up before listeners are attached to them, and both
		// must happen before show.
		initGaeaLoginCenter(context);
		initClickListener();
		dialogLoginCenter.show();
	}

	/**
	 * Description:登录请求
	 * 
	 */
	 static void gotoLogin(){
		String username = userName.getText().toString().trim();
		String userpwd = userPwd.getText().toString().trim();
		// Request fields go under the keys username, password, gameId and ip, and the ip key takes
		// the login URL.
		Map<String,String> paraValuePairs = new HashMap<String, String>();
		paraValuePairs.put("username",username);
		paraValuePairs.put("password",userpwd);
		paraValuePairs.put("gameId", GaeaConfig.getGameID());
		paraValuePairs.put("ip", GameURL.getLoginURL());
		if (username != null && userpwd != null) {
			DalleRioUtil.showProgressDialog(null);
		} else {
			// Code 5 carries a map with the context under key context and the text under key msg,
			// and it is handed to DalleRioHandler for display.
			Message msg=new Message();
			msg.what=5;
			HashMap<String,Object> ToastMap=new HashMap<>();
			ToastMap.put("context",mContext);
			ToastMap.put("msg", mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "name_is_null")));
			msg.obj=ToastMap;
			DalleRio.DalleRioHandler.sendMessage(msg);
		}
	 }

	/**
	 * Description:注册请求
	 * 
	 */	
	 static void gotoRegist(){
		String username = userName.getText().toString().trim();
		String userpwd = userPwd.getText().toString().trim();	
		
		// Builds a request entity from the trimmed fields; nothing is sent from here.
		GaeaUserEntityRq user = new GaeaUserEntityRq();
		user.setName(username);
		user.setPwd(userpwd);
	}

	/**
	 * Description:初始话界面点击处理逻辑
	 * 
	 */
	static void initClickListener() {
		//监听frocus改变
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Warns only when focus leaves a non-empty field that fails the email check. An
				// empty field or a valid address passes silently, and the warning does not block
				// submitting.
				if(!hasFocus && !TextUtils.isEmpty(userName.getText()) && !DalleRioStringUtil.isEmail(userName.getText().toString())) {
					DalleRioToastUtil.ShowShortInfo(mContext, mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "email_format_no")));
				}
			}
		});

		userPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule for the password using isPsw, with the field's hint text reused as the
				// message.
				if(!hasFocus && !TextUtils.isEmpty(userPwd.getText()) 
						&& !DalleRioStringUtil.isPsw(userPwd.getText().toString())) {
					DalleRioToastUtil.ShowShortInfo(mContext, mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "login_regist_userpsw_hint")));
				}
			}
		});
		//注册登录按钮监听
		btn_registOrlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = userName.getText().toString().trim();
				String userpwd = userPwd.getText().toString().trim();
				
				GaeaUserEntityRq user = new GaeaUserEntityRq();
				user.setName(username);
				user.setPwd(userpwd);				

				if(!DalleRioStringUtil.isEmpty(username) && !DalleRioStringUtil.isEmpty(userpwd)){
					// The mode picks the request, and the entity, dialog and listener are all
					// handed to DalleRioAccountManager.
					if(isRegist){
						DalleRioAccountManager.gaeaRegistRequest(mContext, user,dialogLoginCenter, igaeaLoginCenterListener);
					}else{
						DalleRioAccountManager.gaeaLoginRequest(mContext, user,dialogLoginCenter, igaeaLoginCenterListener);
					}
				} else {
					DalleRioToastUtil.ShowShortInfo(mContext, mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "name_is_null")));
				}
			}
		});
		//注册按钮监听
		 btn_goRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to register mode in place: the dialog and typed text stay, and only
				// section visibility and the label change.
				isAgreementRegist = false;
				isRegist = true;
				setViewVisibility();
			}
		});
		//点击忘记密码
		btn_fgpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses this dialog first, then opens password recovery with the trimmed
				// username and the flag true.
				dialogLoginCenter.dismiss();
				String usernameString = userName.getText().toString().trim();
				DalleRioMissPwdDialog.dalleRioMissPwdDialog(mContext, igaeaLoginCenterListener,usernameString,true);
			}
		});
		//返回按钮监听
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRegist) {
					//现在是注册界面，点击返回变为登录界面
					isRegist = false;
					setViewVisibility();
				} else {
					//现在是登录界面，点击返回显示登录中心
					dialogLoginCenter.dismiss();
					// Reshows the login center's existing dialog if there is one; otherwise it
					// builds that dialog with the SHOWBACK mode.
					if (DalleRioGaeaLoginCenter.dialogLoginCenter != null) {
						DalleRioGaeaLoginCenter.dialogLoginCenter.show();
					} else {
						DalleRioGaeaLoginCenter.gaeaLoginCenter(mContext,igaeaLoginCenterListener, DalleRioGaeaLoginCenter.SHOWBACK);
					}
				}
			}
		});

		btn_showPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reveals the password and swaps the icons, so only one of the show/hide pair is
				// visible at a time.
				userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				btn_showPwd.setVisibility(View.GONE);
				btn_hidePwd.setVisibility(View.VISIBLE);
			}
		});
		btn_hidePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masks the password again and restores the icon pair to its first state.
				userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				btn_showPwd.setVisibility(View.VISIBLE);
				btn_hidePwd.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Description:超链接
	 * 
	 */
	 static void setAgreementTextAndClick() {
		// The joined text is prefix, space, agreement, spaced separator, policy, with each part
		// read from resources by name.
		String prefixText = new StringBuilder(String.valueOf(DalleRioStringUtil.resIdtoString(mContext,"login_regist_xieyi_zhucebishi"))).append(" ").toString();
		String agreementText = DalleRioStringUtil.resIdtoString(mContext,"login_regist_xieyi_agreement");
		String separatorText = new StringBuilder(" ").append(DalleRioStringUtil.resIdtoString(mContext,"login_regist_xieyi_he")).append(" ").toString();
		String policyText = DalleRioStringUtil.resIdtoString(mContext,"login_regist_xieyi_policy");
        SpannableString style = new SpannableString(new StringBuilder(prefixText).append(agreementText).append(separatorText).append(policyText).toString());

		// Span bounds come from searching the joined text. Example: prefix "P" becomes "P ", so
		// agreement "Terms" starts at 2 and spans [2,7), and with separator " and " the policy
		// starts at 12. indexOf takes the first match, so a link text that also occurs earlier
		// lands its span on that earlier copy.
		int first = style.toString().indexOf(agreementText);
		// Opens the agreement page in a web view dialog. updateDrawState keeps the default link
		// styling, then sets the link color and underline.
		style.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
                new DalleRioAgreementWebview(mContext,DalleRioStringUtil.resIdtoString(mContext, "policy_agreement_url")).show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(DalleRioRhelperUtil.getColorResIDByName(mContext,"link_blue_text")));
				ds.setUnderlineText(true);
			}
		}, first, agreementText.length() + first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int sceond = style.toString().indexOf(policyText);
		// Same as the agreement span, but it opens the privacy page.
		style.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				new DalleRioAgreementWebview(mContext,DalleRioStringUtil.resIdtoString(mContext, "policy_privacy_url")).show();
			}
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(DalleRioRhelperUtil.getColorResIDByName(mContext, "link_blue_text")));
				ds.setUnderlineText(true);
			}
		}, sceond, policyText.length() + sceond, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		// LinkMovementMethod lets the clickable spans receive taps; without it the links would
		// look styled but do nothing.
		if (btn_agreement != null) {
			btn_agreement.setText(style);
			btn_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
