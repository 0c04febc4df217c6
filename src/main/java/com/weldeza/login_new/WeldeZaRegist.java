/*
 * A lazily created singleton that drives a non-cancelable login dialog with three panels, each
 * inflated from a ViewStub on first use: login or register, forgot password, and second login.
 * gaeaLoginOrRegist is the entry point. It stores the context and listener, has
 * initGaeaLoginCenter build the dialog when none exists for that context, opens the first-login or
 * second-login panel, then shows the dialog. Login and register share one form, and isRegist
 * switches its hint, button text and which DalleRioAccountManager request the submit button sends.
 * The back button reads isTwiceForget on GaeaLoginCenterTwice, then isFogetPsw, then isRegist, to
 * choose the panel to return to; otherwise it leaves for the DalleRioGaeaLoginCenter dialog.
 */
package com.weldeza.login_new;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;
import com.dallerio.android.view.MainDialog;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.dao.GaeaUserEntityRq;

public class WeldeZaRegist {
	private static final String TAG = "GaeaLoginOrRegist";
	/**
	 * Shared instance created on the first getInstance call; the dialog and panel views cached
	 * below live as long as it does.
	 */
	public static WeldeZaRegist weldeZaRegist = null;	//单例模式

	public MainDialog dialogLoginCenter;
	DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;
	public Cursor c = null;
	Context mContext;

	/**
	 * Each stub is inflated at most once per dialog, and its content field stays null until then,
	 * which is what the visibility switches in every panel method test.
	 */
	ViewStub vs_loginregist;
	ViewStub vs_fgpsw;
	ViewStub vs_logintwice;
	View loginRegistContent;
	View forgetContent;
	View loginTwiceContent;

	TextView tv_zc_forgotpsw;
	TextView tv_zc_justregist;
	ImageView btn_back;
	ImageView btn_showPwd;
	ImageView btn_hidePwd;
	TextView btn_agreement;
	EditText userName;
	EditText userPwd;
	EditText userName_foget;
	Button btn_registOrlogin;
	/**
	 * Set by initGaeaRegistView and cleared by initGaeaLoginView; read at click time by the submit
	 * and back handlers.
	 */
	Boolean isRegist = false;	// 是否是注册
	/**
	 * Set when the forgot-password panel opens and cleared only by the back button.
	 */
	Boolean isFogetPsw = false;	// 是否是忘记密码

	/**
	 * Private so instances come only from getInstance.
	 */
	private WeldeZaRegist() {
	}

	/**
	 * 单例模式
	 * @return
     */
	public static WeldeZaRegist getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if (weldeZaRegist == null) {
			synchronized (WeldeZaRegist.class) {
				if (weldeZaRegist == null) {
					weldeZaRegist = new WeldeZaRegist();
				}
			}
		}
		return weldeZaRegist;
	}

	/**
	 * Gaea登录或者注册
	 * @param context
	 * @param igaeaLoginCenterListener
	 * @param isFirstLogin				是否是第一次登陆
     */
	public void gaeaLoginOrRegist(
			Context context, DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener, Boolean isFirstLogin) {
		// The listener and context are replaced on every call; the dialog is built again only when
		// the context changes.
		this.igaeaLoginCenterListener = igaeaLoginCenterListener;
		mContext = context;

		// Must run before the panel methods, because they look up views inside dialogLoginCenter.
		initGaeaLoginCenter();
		// 是否是第一次登录
		if (isFirstLogin) {
			initGaeaLoginView();
		} else {
			initGaeaLoginTwiceView();
		}

		// The cast throws if the context is not an Activity; for a finishing activity the panels
		// are still prepared but the dialog is not shown.
		if (!((Activity) context).isFinishing())
			dialogLoginCenter.show();
	}

	/**
	 * 初始化登录注册界面
	 */
	private void initGaeaLoginCenter() {
		// 校验语言
		DalleRio.verify_Language();

		// The dialog, key listener, root layout and back-button listener are created once per
		// context and reused by later calls.
		if (dialogLoginCenter == null || !DalleRioUtil.isDialogOf(dialogLoginCenter, mContext)) {
			// A new dialog has fresh, uninflated stubs, so the cached panel references are cleared
			// to make each panel method inflate and look up its widgets again.
			loginRegistContent = forgetContent = loginTwiceContent = null;
			// 创建Dialog
			dialogLoginCenter = new MainDialog(mContext, mContext.getResources().getIdentifier("Translucent_NoTitle","style", mContext.getPackageName()));
			// 设置点击dialog之外不消失
			dialogLoginCenter.setCancelable(false);
			// 手机物理按键监听
			dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					DalleRioLogUtil.i(TAG, "event.getAction()：" + event.getAction());
					// Any back event other than key-up opens the exit prompt, and confirming it
					// ends the whole process with System.exit(0). Returning false leaves the event
					// unconsumed, but the dialog is not cancelable, so back never closes it.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
						DalleRioUtil.getInstance().showTipsDialog(mContext,
								DalleRioStringUtil.resIdtoString(mContext, "dialog_message_1"),
								new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										System.exit(0);
									}
								});
					}
					return false;
				}
			});
			dialogLoginCenter.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(mContext, "com_dallerio_gaea_login_root"));

			// The back button sits in the root layout outside every stub, so all panels share it
			// and its single listener.
			btn_back = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "im_zc_fh"));		// 返回按钮

			// 初始化全局点击事件
			initGloableClickListener();
		}
	}

	/**
	 * 初始化GaeaLoginView
	 */
	void initGaeaLoginView() {
		DalleRioLogUtil.i(TAG, "initGaeaLoginView");
		// Widgets are looked up once after inflation; later calls only reset text, visibility and
		// listeners.
		if (loginRegistContent == null) {
			vs_loginregist = (ViewStub) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "vs_loginregist"));
			loginRegistContent = vs_loginregist.inflate();
			//注册，登录按钮
			btn_registOrlogin = (Button) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "btn_zc_registorlogin"));
			btn_hidePwd = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_by"));
			btn_showPwd = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_zy"));
			btn_agreement = (TextView)dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "tv_zc_detail"));
			//用户名，密码
			userName = (EditText)loginRegistContent.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "et_username"));
			userPwd = (EditText)dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "et_userpsw"));
			tv_zc_forgotpsw = (TextView)dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "tv_zc_forgotpsw"));
			tv_zc_justregist = (TextView)dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "tv_zc_justregist"));
		}

		// Resetting the hint and button text undoes initGaeaRegistView, returning the shared form
		// to login mode.
		userName.setHint(DalleRioRhelperUtil.getStringResIDByName(mContext, "login_regist_username_hint"));
		btn_registOrlogin.setText(DalleRioRhelperUtil.getStringResIDByName(mContext, "login_game"));

		// 控件显示与隐藏
		if (loginRegistContent != null)
			loginRegistContent.setVisibility(View.VISIBLE);
		if (forgetContent != null)
			forgetContent.setVisibility(View.GONE);
		if (loginTwiceContent != null)
			loginTwiceContent.setVisibility(View.GONE);

		// Register mode hides these two links, so they are shown again here.
		tv_zc_forgotpsw.setVisibility(View.VISIBLE);
		tv_zc_justregist.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);

		// Listeners are set again on every call, but each setter replaces the previous listener,
		// so handlers do not stack.
		initLoginRegistClickListener();
		isRegist = false;
	}

	/**
	 * 初始化GaeaRegistView
	 */
	void initGaeaRegistView() {
		DalleRioLogUtil.i(TAG, "initGaeaRegistView");
		// Register mode reuses the login panel's widgets, so those must exist first; otherwise the
		// login panel is built and this method runs again, now taking this branch.
		if (loginRegistContent != null) {
			userName.setHint(DalleRioRhelperUtil.getStringResIDByName(mContext, "input_email"));
			btn_registOrlogin.setText(DalleRioRhelperUtil.getStringResIDByName(mContext, "login_regist_just_regist"));

			tv_zc_forgotpsw.setVisibility(View.GONE);
			tv_zc_justregist.setVisibility(View.GONE);

			isRegist = true;
		} else {
			initGaeaLoginView();
			initGaeaRegistView();
		}
	}

	/**
	 * 初始化GaeaForgetPswView
	 */
	void initGaeaForgetPswView() {
		DalleRioLogUtil.i(TAG, "initGaeaForgetPswView");
		// 忘记密码界面
		if (forgetContent == null) {
			vs_fgpsw = (ViewStub) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "vs_fgpsw"));
			forgetContent = vs_fgpsw.inflate();

			Button btn_commit = (Button) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "btn_fgpsw_commit"));
			TextView tv_connection_text = (TextView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "tv_fgpsw_lxkf"));

			// The tip text is followed by the configured contact email, wrapped in a coloured font
			// tag and rendered through Html.fromHtml.
			tv_connection_text.setText(Html.fromHtml(DalleRioStringUtil.resIdtoString(mContext, "eamil_verify_tip") + "<font color='#a5d1f9'>（" + GaeaConfig.getCs_email() + "）</font>"));

			userName_foget = (EditText) forgetContent.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "et_username"));

			btn_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String username = userName_foget.getText().toString().trim();
					// Only emptiness is checked; the trimmed text goes to gaeaMissPwd with the
					// listener stored in the field at click time.
					if (TextUtils.isEmpty(username)) {
						DalleRioToastUtil.ShowLongInfo(DalleRioStringUtil.resIdtoString("input_email"));
					} else {
						DalleRioAccountManager.gaeaMissPwd(mContext, username, igaeaLoginCenterListener);
					}
				}
			});
		}

		// 界面的显示与隐藏
		if (loginRegistContent != null)
			loginRegistContent.setVisibility(View.GONE);
		if (forgetContent != null)
			forgetContent.setVisibility(View.VISIBLE);
		if (loginTwiceContent != null)
			loginTwiceContent.setVisibility(View.GONE);

		String userNameTxt = null;
		// 第一个界面的登录词
		if (userName != null) {
			userNameTxt = userName.getText().toString().trim();	// 第一个界面
		}
		if (GaeaLoginCenterTwice.getInstance().userName != null && GaeaLoginCenterTwice.getInstance().isTwiceForget) {
			userNameTxt = GaeaLoginCenterTwice.getInstance().userName.getText().toString().trim();	// 第二个界面
		}
		if (!DalleRioStringUtil.isEmpty(userNameTxt)) {
			userName_foget.setText(userNameTxt);
		}

		// The back button reads this to return to the login panel.
		isFogetPsw = true;
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化GaeaLoginTwiceView
	 */
	public void initGaeaLoginTwiceView() {
		DalleRioLogUtil.i(TAG, "initGaeaLoginTwiceView");
		DalleRioLogUtil.i(TAG, "loginTwiceContent = " + (loginTwiceContent == null));
		// GaeaLoginCenterTwice wires the second-login widgets only on first inflation, using the
		// dialog and listener current at that moment.
		if (loginTwiceContent == null) {
			vs_logintwice = (ViewStub) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "vs_logintwice"));
			loginTwiceContent = vs_logintwice.inflate();

			// 初始化View
			GaeaLoginCenterTwice.getInstance().gaeaLoginCenterTwice(mContext, dialogLoginCenter, igaeaLoginCenterListener);
		}
		// 控件显示与隐藏
		if (loginRegistContent != null)
			vs_loginregist.setVisibility(View.GONE);
		// Unlike the other panel methods, these checks toggle the ViewStub fields rather than the
		// content views; on an already inflated stub, Android applies the visibility to the
		// inflated view.
		if (forgetContent != null)
			vs_fgpsw.setVisibility(View.GONE);
		if (loginTwiceContent != null)
			vs_logintwice.setVisibility(View.VISIBLE);

		// This panel offers no back button; it reappears when the forgot-password panel is opened.
		btn_back.setVisibility(View.GONE);
	}

	/**
	 * 初始化LoginRegist界面的点击事件
	 */
	void initLoginRegistClickListener() {
		// 注册名密码的焦点事件
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The email check runs when focus leaves a non-empty field and only shows a toast;
				// submitting does not depend on it.
				if (!hasFocus &&
						!TextUtils.isEmpty(userName.getText().toString().trim()) &&
						!DalleRioStringUtil.isEmail(userName.getText().toString().trim())) {
					DalleRioToastUtil.ShowShortInfo(mContext,
							mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "email_format_no")));
				}
			}
		});
		userPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// As with the email field, an invalid password only triggers a warning toast when
				// focus leaves.
				if (!hasFocus &&
						!TextUtils.isEmpty(userPwd.getText()) &&
						!DalleRioStringUtil.isPsw(userPwd.getText().toString())) {
					DalleRioToastUtil.ShowShortInfo(mContext,
							mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "login_regist_userpsw_hint")));
				}
			}
		});

		// 注册或登录点击事件
		btn_registOrlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a password of spaces counts as empty. Both requests
				// receive the dialog and the listener.
				String username = userName.getText().toString().trim();
				String userpwd = userPwd.getText().toString().trim();

				GaeaUserEntityRq user = new GaeaUserEntityRq();
				user.setName(username);
				user.setPwd(userpwd);

				if (DalleRioStringUtil.isEmpty(username) || DalleRioStringUtil.isEmpty(userpwd)) {
					DalleRioToastUtil.ShowShortInfo(mContext,
							mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "name_is_null")));
				} else {
					if (isRegist)
						DalleRioAccountManager.gaeaRegistRequest(mContext, user, dialogLoginCenter, igaeaLoginCenterListener);
					else
						DalleRioAccountManager.gaeaLoginRequest(mContext, user, dialogLoginCenter, igaeaLoginCenterListener);
				}
			}
		});
		// GaeaRegist界面点击事件
		tv_zc_justregist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initGaeaRegistView();
			}
		});
		// GaeaForgetPsw界面点击事件
		tv_zc_forgotpsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initGaeaForgetPswView();
			}
		});

		/*** 密码可见与不可见 ***/
		// 点击后隐藏密码
		btn_showPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This icon masks the password and swaps in the other icon; the cursor is then
				// placed at the end of the text.
				userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				btn_showPwd.setVisibility(View.GONE);
				btn_hidePwd.setVisibility(View.VISIBLE);
				userPwd.setSelection(userPwd.getText().toString().length());
			}
		});
		// 点击后显示密码
		btn_hidePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// HideReturnsTransformationMethod shows the text unmasked, reversing the other
				// icon's handler.
				userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				btn_showPwd.setVisibility(View.VISIBLE);
				btn_hidePwd.setVisibility(View.GONE);
				userPwd.setSelection(userPwd.getText().toString().length());
			}
		});
	}

	/**
	 * 初始化全局点击事件
	 */
	void initGloableClickListener() {
		// 返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A forgot-password panel opened from the second-login panel returns there and
				// clears both flags.
				if (GaeaLoginCenterTwice.getInstance().isTwiceForget) {
					DalleRioLogUtil.i(TAG, "GaeaLoginCenterTwice.getInstance().isTwiceForget:" + GaeaLoginCenterTwice.getInstance().isTwiceForget);
					GaeaLoginCenterTwice.getInstance().isTwiceForget = false;
					isFogetPsw = false;
					initGaeaLoginTwiceView();
				} else if (isFogetPsw) {
					// A forgot-password panel opened from the first panel returns to login.
					initGaeaLoginView();
					isFogetPsw = false;
				} else if (isRegist) {
					// initGaeaLoginView also clears isRegist, so a second press falls through to
					// the last branch.
					initGaeaLoginView();
				} else {
					// In login mode with no flags set, this dialog is closed and the
					// DalleRioGaeaLoginCenter dialog is shown again, or created with SHOWBACK when
					// it does not exist yet.
					dialogLoginCenter.dismiss();
					if (DalleRioGaeaLoginCenter.dialogLoginCenter != null) {
						DalleRioGaeaLoginCenter.dialogLoginCenter.show();
					} else {
						DalleRioGaeaLoginCenter.gaeaLoginCenter(mContext, igaeaLoginCenterListener, DalleRioGaeaLoginCenter.SHOWBACK);
					}
				}
			}
		});
	}
}
