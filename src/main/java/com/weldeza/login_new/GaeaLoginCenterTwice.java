/*
 * Runs a "log in again" screen inside an existing MainDialog. It binds widgets from the dialog,
 * loads saved accounts from two database tables, lists them in a drop-down PopupWindow and sends
 * the chosen account to DalleRioAccountManager. The singleton keeps per-screen state in instance
 * fields: the person_* and account_* strings, the account list and the popup. initData fills those
 * fields, the drop-down Handler overwrites them on selection or deletion, and the login button
 * reads them. gaeaLoginCenterTwice(context, dialog, listener) must run first, and its steps depend
 * on order: views are looked up before data is written into them, the list is filled before the
 * adapter wraps it, and the popup exists before the click listeners use it.
 */
package com.weldeza.login_new;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.dao.DalleRioPerson;
import com.weldeza.dao.GaeaUserEntityRq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only one instance ever exists, so each call of gaeaLoginCenterTwice rebinds every field to the
 * new dialog and context, replacing the previous screen's state.
 */
public class GaeaLoginCenterTwice {

	private static final String TAG = "GaeaLoginCenterTwice_new";
	/**
	 * The nested holder is loaded on the first getInstance call, so the instance is created lazily
	 * and exactly once under the JVM's class-initialization lock.
	 */
	private static class HolderClass{
		private static final GaeaLoginCenterTwice instance = new GaeaLoginCenterTwice();
	}

	public static GaeaLoginCenterTwice getInstance(){
		return HolderClass.instance;
	}

	/**
	 * 下拉菜单删除数据标识
	 */
	public static final int POPU_DELETE_ITEM = 2;

	/**
	 * 下拉菜单选择某数据标识
	 */
	public static final int POPU_SELECT_ITEM = 1;
	
	/**
	 * 是否从忘记密码再次进入登陆界面
	 */
	boolean isTwiceForget = false;

	/**
	 * 是否只有游客信息
	 */
	public boolean isOnlyGuest = true;
	
	/**
	 * Set to true when the last saved account is deleted and the screen hands over to the login
	 * center; this class never sets it back to false.
	 */
	boolean isDeleteAll = false;

	/**
	 * "Another account" flag; the login center's back button clears it on return to this screen.
	 */
	public static boolean isTwiceAnotherLogin = false;

	/**
	 * Static, so the current MainDialog can be reached as GaeaLoginCenterTwice.dialog; each call
	 * of the instance entry point replaces it.
	 */
	public static MainDialog dialog;

	Context loginContext;

	EditText userName;

	ImageView btn_pullDown;
	
	Button btn_commit;

	//用于控制弹出正确的背景选择下拉菜单。true---弹出
	boolean popuUpShowFlag = false;

	RelativeLayout rl_username;
	
	TextView tv_lg_another ;
	
	TextView tv_lg_forgotpsw ;

	/**
	 * Saved accounts in database order. The adapter built in initPopuWindow holds this same list
	 * object, so the list is cleared and changed in place rather than replaced, and the adapter
	 * must be notified after each change.
	 */
	ArrayList<DalleRioPerson> mOriginalValues = new ArrayList<DalleRioPerson>();  
	/**
	 * Fields of the currently chosen account. They are set by initData, by a drop-down selection,
	 * by the fallback after a deletion, or by the login button from the default-account map. A
	 * null person_type means nothing is chosen, and the login button then loads the default
	 * account.
	 */
	String person_type,person_nick,person_pwd , person_name ;
	/**
	 * An account_type of "4" also shows the forgot-password link; see setFgPwdVisibility.
	 */
	String account_type,account_last_interface ;
	/**
	 * User id of the chosen account; the delete handler compares against it to tell whether the
	 * displayed account was the one removed.
	 */
	String editText_userid ;
	
	ImageView im_typelogo;
	
	public LinearLayout ll_login_twice;

	/**
	 * The Handler reads the index from the message bundle under "selIndex" or "delIndex", so
	 * anything that posts POPU_SELECT_ITEM or POPU_DELETE_ITEM must use those keys.
	 */
	Handler handler;

	/**
	 * Rebuilt on every entry call; popuUpShowFlag records whether it is currently showing.
	 */
	PopupWindow selectPopupWindow = null;
	DalleRioGaeaLoginListAdapter optionsAdapter = null;
	ListView listView = null;

	/**
	 * Handed on to the account-manager requests and to the login center opened by "another
	 * account".
	 */
	DalleRio.IGaeaLoginCenterListener gaealoginTwiceListener;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private GaeaLoginCenterTwice() {
		
	}

	/**
	 * Preconditions: context must be an Activity, because initPopuWindow and the delete handler
	 * cast it, and dialogTwice must already contain the views whose ids initView looks up by name.
	 */
	public void gaeaLoginCenterTwice( final Context context ,MainDialog dialogTwice ,DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
		
		loginContext = context ;
		
		gaealoginTwiceListener = gaealoginCenterListener;
		dialog = dialogTwice ;
		
		initView() ;
		
		//初始化数据
		initData() ;
		
		initPopuWindow();
		
		//设置是否有忘记密码字体可见与否
		setFgPwdVisibility();
		
		setClickListener();
	}

	/**
	 * Opens the saved-account screen, which lives in the WeldeZaRegist dialog.
	 */
	public static void gaeaLoginCenterTwice(Context context, DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
		// Passes false as the third argument of gaeaLoginOrRegist; only the instance overload
		// binds this screen's views.
		WeldeZaRegist.getInstance().gaeaLoginOrRegist(context, gaealoginCenterListener, false);
	}

	public void initView(){
		// Ids are resolved by resource name at runtime through DalleRioRhelperUtil, so a renamed
		// layout id is not caught at compile time.
		ll_login_twice = (LinearLayout) dialog.findViewById( DalleRioRhelperUtil.getIdResIDByName(loginContext, "ll_login_twice"));
		
		im_typelogo = (ImageView) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "im_login_typelogo"));
		userName = (EditText) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "et_lg_username"));
		btn_pullDown = (ImageView) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "im_lg_xl"));
		btn_commit = (Button) dialog.findViewById( DalleRioRhelperUtil.getIdResIDByName(loginContext, "btn_login_commit"));
		rl_username = (RelativeLayout) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "rl_login_username"));
		
		tv_lg_another = (TextView) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "tv_lg_another"));
		tv_lg_forgotpsw = (TextView) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "tv_lg_forgotpsw"));
	}
	
	public void initData(){
		try {
			//初始化下拉数据
			Cursor cursorPopuWindow = DalleRio.db.select_gaeaaccount();
			
			DalleRioLogUtil.i(TAG, "TABLE_NAME_GAEA_ACCOUNT 表中数据");
			
			// Fills mOriginalValues for the drop-down. As a side effect it leaves the person_*
			// fields holding that table's last row, and the second query overwrites them only when
			// it returns rows.
			initPopuWindowDatas(cursorPopuWindow);
			if (cursorPopuWindow != null)
				cursorPopuWindow.close();
			
			// This table supplies the account shown in the username field. If it has several rows,
			// the last one read wins: rows A then B leave person_nick as B's nick.
			Cursor cursor = DalleRio.db.select_gaeaaccountTwice_Cursor() ;
			
			DalleRioLogUtil.i(TAG, "TABLE_NAME_GAEA_ACCOUNTTWICE 表中数据");
			
			// The inner while drains the cursor on the first outer pass, so later passes find
			// moveToNext false and do nothing; a null or empty cursor skips the loop.
			for(int i=0;cursor!=null&&i<cursor.getCount(); i++){
				while(cursor.moveToNext()){//有数据，只有张表的用户不为0的用户的话
					person_type = cursor.getString(cursor.getColumnIndex("type"));
					person_nick = cursor.getString(cursor.getColumnIndex("nick"));
					person_name = cursor.getString(cursor.getColumnIndex("account"));
					person_pwd = cursor.getString(cursor.getColumnIndex("pwd"));
					account_type = cursor.getString(cursor.getColumnIndex("account_type"));
					account_last_interface = cursor.getString(cursor.getColumnIndex("account_last_interface"));
					editText_userid = cursor.getString(cursor.getColumnIndex("user_id"));
					DalleRioLogUtil.d(TAG, "initData() person_type:" + person_type);
					DalleRioLogUtil.d(TAG, "initData() person_nick:" + person_nick);
					DalleRioLogUtil.d(TAG, "initData() person_name:" + person_name);
					DalleRioLogUtil.d(TAG, "initData() account_type:" + account_type);
					DalleRioLogUtil.d(TAG, "initData() account_last_interface:" + account_last_interface);
					DalleRioLogUtil.d(TAG, "initData() editText_userid:" + editText_userid);
				}
			}
			if (cursor != null)
				cursor.close();
			
			// If neither table had rows, the field shows whatever person_nick held before: null on
			// first use, or a value left by earlier use of this singleton.
			userName.setText(person_nick);
			
			setTypeLogo();
		} catch (Exception e) {
			// Exceptions are handed to DalleRioExceptionUtil instead of propagating, so the entry
			// method goes on to initPopuWindow.
			DalleRioExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 初始化下拉滚动数据
	 * @param cursorPopuWindow
	 */
	private void initPopuWindowDatas(Cursor cursorPopuWindow) {
		
		// The list is cleared first so repeated calls on the singleton don't append duplicates.
		// Each cursor row becomes one DalleRioPerson in row order, so index i in the list matches
		// position i in the drop-down.
		mOriginalValues.clear();
		
		try {
			for(int i=0;cursorPopuWindow!=null&&i<cursorPopuWindow.getCount(); i++){
				while(cursorPopuWindow.moveToNext()){//有数据，只有张表的用户不为0的用户的话
					
					person_type = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("type"));
					person_nick = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("nick"));
					person_name = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("account"));
					person_pwd = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("pwd"));
					editText_userid = cursorPopuWindow.getString(cursorPopuWindow.getColumnIndex("user_id"));
					account_type = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("account_type") );
					account_last_interface = cursorPopuWindow.getString( cursorPopuWindow.getColumnIndex("account_last_interface") );
					
					DalleRioLogUtil.d(TAG, "initData() person_type:" + person_type);
					DalleRioLogUtil.d(TAG, "initData() person_nick:" + person_nick);
					DalleRioLogUtil.d(TAG, "initData() person_name:" + person_name);
					DalleRioLogUtil.d(TAG, "initData() account_type:" + account_type);
					DalleRioLogUtil.d(TAG, "initData() account_last_interface:" + account_last_interface);
					DalleRioLogUtil.d(TAG, "initData() editText_userid:" + editText_userid);
					
					//实例化游戏登录界面中的person实例对象
					DalleRioPerson person = new DalleRioPerson() ;
					person.setType(person_type);
					person.setNick_name(person_nick);
					person.setName(person_name);
					person.setPwd(person_pwd);
					person.setUser_id(editText_userid);
					person.setAccount_type(account_type);
					person.setAccount_last_interface(account_last_interface);
					
					mOriginalValues.add(person);
				}
				
			}
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
		}
		
	}
	
	/**
	 * 初始化下拉菜单PopuWindow
	 */
	private void initPopuWindow() {
		
		// 处理下拉事件
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Final because the confirmation callback reads delIndex from this bundle later,
				// after handleMessage has returned.
				final Bundle data = msg.getData();
				switch (msg.what) {
					case POPU_SELECT_ITEM:
						
						// Index into mOriginalValues: selIndex 2 picks the third saved account and
						// copies its seven fields into the current-account fields. Because
						// person_type is then non-null, the login button skips the default lookup.
						int selIndex = data.getInt("selIndex");
						DalleRioLogUtil.i(TAG, "选中下拉项，selIndex ：" + selIndex);
						
						userName.setText( mOriginalValues.get(selIndex).getNick_name() );
						
						person_type = mOriginalValues.get(selIndex).getType() ;
						person_nick = mOriginalValues.get(selIndex).getNick_name() ;
						person_name = mOriginalValues.get(selIndex).getName() ;
						person_pwd = mOriginalValues.get(selIndex).getPwd() ;
						editText_userid = mOriginalValues.get(selIndex).getUser_id() ;
						
						account_type = mOriginalValues.get(selIndex).getAccount_type();
						account_last_interface = mOriginalValues.get(selIndex).getAccount_last_interface();

						//关闭PopuWindow
						selectPopupWindow.dismiss();
						
						//设置登陆类型logo
						setTypeLogo();
						
						//设置是否有忘记密码字体可见与否
						setFgPwdVisibility();
						
						break;
					case POPU_DELETE_ITEM:
						
						// Called just before the ensure_delete text is resolved for the
						// confirmation dialog.
						DalleRio.verify_Language() ;
						DalleRioUtil.getInstance().showTipsDialog(loginContext, DalleRioStringUtil.resIdtoString("ensure_delete"), new MaterialDialog.ButtonCallback(){
							
							@Override
							public void onPositive(MaterialDialog materialDialog) {
								// Runs only when the user confirms; cancelling leaves the list and
								// the tables untouched.
								int delIndex = data.getInt("delIndex");
								DalleRioLogUtil.i(TAG, "移除下拉项数据，delIndex ：" + delIndex);
								
								// If the removed account is the one displayed, the field is
								// blanked and person_type is cleared. The blank field then
								// triggers the fallback to the first remaining account further
								// down.
								if((mOriginalValues.get(delIndex).getUser_id()).equals(editText_userid)){
									userName.setText("");

									person_type = null ;
									
									//设置登陆类型logo,此次置为空
									im_typelogo.setBackgroundColor(Color.TRANSPARENT);
								}
								
								//安全起见，先判断是否大于0，删除数据库数据，再移除列表里面
								if(mOriginalValues.size()>0){
									DalleRioLogUtil.i(TAG, "要删除的对应userid：" + mOriginalValues.get(delIndex).getUser_id() );
									// Both tables are cleared by user id before the list entry is
									// removed, because the list index is what supplies the id.
									DalleRio.db.delete_gaeaaccount( mOriginalValues.get(delIndex).getUser_id() );
									DalleRio.db.delete_gaeaaccountTwice( mOriginalValues.get(delIndex).getUser_id() );
									
									// remove(int) shifts later entries down by one, so list
									// indices stay aligned with drop-down positions once the
									// adapter is notified.
									mOriginalValues.remove(delIndex);
								}
								
								((Activity) loginContext).runOnUiThread(new Runnable(){

									@Override
									public void run() {
										//如果删除了，通知adapter
										optionsAdapter.notifyDataSetChanged();
										
										//Pop
										selectPopupWindow.dismiss();
										
										btn_pullDown.animate().setDuration(500).rotation(0).start();
									}
									
								});
								
								// Cleared here so the next tap on the arrow opens the popup again.
								popuUpShowFlag = false ;
								
								DalleRioLogUtil.i(TAG, "列表长度：" + mOriginalValues.size());
								
								//如果删除的项的个数为0，跳转到登录中心
								if(mOriginalValues.size() == 0){
									// With no accounts left, this dialog closes and the full login
									// center opens, using DalleRioGaeaLoginCenter's own static
									// listener rather than gaealoginTwiceListener.
									dialog.dismiss();
									
									isDeleteAll = true;
									
									DalleRioGaeaLoginCenter.gaeaLoginCenter(loginContext, DalleRioGaeaLoginCenter.igaeaLoginCenterListener ,false );
								}
								//如果删除了下拉项， 更改数据，更改成第一条数据
								else  if(TextUtils.isEmpty(userName.getText())){

									// Example: deleting the displayed account A from [A, B] leaves
									// [B] and a blank field, so B becomes current and its logo and
									// forgot-password link are refreshed.
									person_nick = mOriginalValues.get(0).getNick_name() ;
									person_type = mOriginalValues.get(0).getType() ;
									person_name = mOriginalValues.get(0).getName() ;
									person_pwd = mOriginalValues.get(0).getPwd() ;
									account_type = mOriginalValues.get(0).getAccount_type();
									account_last_interface = mOriginalValues.get(0).getAccount_last_interface();
									editText_userid = mOriginalValues.get(0).getUser_id() ;

									userName.setText(person_nick) ;
									
									//设置登陆类型logo
									setTypeLogo();

									//设置是否有忘记密码字体可见与否
									setFgPwdVisibility();
								}
							}
							
							@Override
							public void onNegative(MaterialDialog dialog) {
							}
						});
						
						break;
				}
			}
		};

		// Inflated with no parent, so the popup's size comes from the WRAP_CONTENT values below.
		View loginwindow = ((Activity) loginContext).getLayoutInflater().inflate( DalleRioRhelperUtil.getLayoutResIDByName(loginContext, "com_dallerio_logintwice_droplist"), null);
		
		listView = (ListView) loginwindow .findViewById(DalleRioRhelperUtil.getIdResIDByName(loginContext, "lv_lg_xl") );
		
		listView.setCacheColorHint(Color.TRANSPARENT);

		DalleRioLogUtil.i(TAG, "列表长度：" + mOriginalValues.size());
		// The adapter receives the same list and handler, which ties its rows to mOriginalValues
		// indices.
		optionsAdapter = new DalleRioGaeaLoginListAdapter(loginContext, handler, mOriginalValues);
		listView.setAdapter(optionsAdapter);
		// A focusable popup with outside touches enabled and a background drawable closes when the
		// user touches outside it, and closing fires the dismiss listener set in setClickListener.
		selectPopupWindow = new PopupWindow(loginwindow, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	
	/**
	 * Must run after initPopuWindow, because it attaches a listener to selectPopupWindow.
	 */
	void setClickListener(){
		// popuwindow消失监听事件
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
				// Turns the arrow back to 0 degrees whenever the popup closes, whether by
				// selection, by deletion or by an outside touch.
				btn_pullDown.animate().setDuration(250).rotation(0).start();
				
				//Pop
				selectPopupWindow.dismiss();
				
				//设置弹出状态标识符
				popuUpShowFlag = false;
			}
		});

		btn_pullDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The flag blocks a second show while the popup is open; rotating to 180 degrees
				// marks it as open, and the list is anchored under rl_username, shifted 38 pixels
				// up.
				if(!popuUpShowFlag){
					btn_pullDown.animate().setDuration(250).rotation(180).start();
					
					//弹出系统提供的下拉框
					selectPopupWindow.showAsDropDown(rl_username, 0, -38);
					
					//设置弹出状态标识符
					popuUpShowFlag = true;
				}
			}
		});
		
		//监听登录按钮
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//加载弹框
				DalleRioUtil.showProgressDialog(null);
				
				DalleRioLogUtil.i(TAG, "person_type1:" + person_type );

				// 未选中账号时，读取默认账号数据
				if (person_type == null) {

					// The default map is read only when no account is chosen. It carries no user
					// id, so editText_userid keeps its current value.
					HashMap<String, String> map = DalleRio.db.select_gaeaaccountTwiceNick() ;
					
					person_type = map.get("type") ;
					person_nick = map.get("nick") ;
					person_name = map.get("name") ;
					person_pwd = map.get("pwd") ;
					account_type = map.get("account_type") ;
					account_last_interface = map.get("account_last_interface") ;
					
					DalleRioLogUtil.i(TAG, "默认：" + person_type);
					DalleRioLogUtil.i(TAG, "默认：" + person_nick);
					DalleRioLogUtil.i(TAG, "默认：" + person_name);
					DalleRioLogUtil.i(TAG, "默认account_type：" + account_type);
					DalleRioLogUtil.i(TAG, "默认account_last_interface：" + account_last_interface);
				}
				
				DalleRioLogUtil.i(TAG, "person_type2:" + person_type );

				GaeaUserEntityRq user = new GaeaUserEntityRq() ;

				user.setName(person_name);
				user.setPwd(person_pwd);
				user.setNick_name(person_nick);
				user.setType(person_type);
				user.setUser_id(editText_userid);
							
				String mob_id = DalleRioUtil.getLocalDeviceId(loginContext);
				// An empty device id falls back to the local MAC address.
				if (TextUtils.isEmpty(mob_id)) {
					mob_id = DalleRioUtil.getLocalMacAddress(loginContext);
				}
				
				// Routing by type: "gaea" with a name other than "guest" goes to gaeaLoginRequest;
				// "guest", or "gaea" named "guest", goes to gaeaFastRegist; any other type also
				// reaches gaeaFastRegist. Example: type "gaea" with name "guest" takes the second
				// branch.
				if(person_type != null){
					if (userName.getText().toString().trim() == null) {
						DalleRioUtil.dismissProgressDialog();
					}
	
					// Gaea账号登录
					if (person_type.equals("gaea") && !person_name.equals("guest")){
						
						DalleRioAccountManager.gaeaLoginRequest(loginContext, user , dialog,gaealoginTwiceListener);
					}
					else if (person_type.equals("guest") || (person_type.equals("gaea") && person_name.equals("guest"))) {
						// 游客登录
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// From API 23 on, the progress dialog is dismissed and shown again
							// before the fast-register call; on older versions the one shown at
							// the start stays up.
							DalleRioUtil.dismissProgressDialog();
							DalleRioUtil.showProgressDialog(null);
							DalleRioAccountManager.gaeaFastRegist(loginContext,user , dialog,gaealoginTwiceListener);
						} else {
							DalleRioAccountManager.gaeaFastRegist(loginContext,user , dialog,gaealoginTwiceListener);
						}
						
					} else if (!person_type.equals("guest")||(person_type.equals("gaea") && !person_name.equals("guest"))) {
						// 第三方登录
						DalleRioAccountManager.gaeaFastRegist(loginContext,user , dialog,gaealoginTwiceListener);
					} 
					
					
				}else{
					// No chosen or default account type, so only the progress dialog is closed.
					DalleRioUtil.dismissProgressDialog();
				}
			}
		});
		
		//监听切换其他账号，点击事件
		tv_lg_another.setOnClickListener(new View.OnClickListener() {
			
			// Closes this dialog and opens the login center with true as the last argument,
			// passing this screen's listener.
			@Override
			public void onClick(View v) {
				//dialog消失
				dialog.dismiss() ;
				
				//切换其他账号逻辑
				DalleRioGaeaLoginCenter.gaeaLoginCenter(loginContext ,gaealoginTwiceListener,true);
			}
		});

		tv_lg_forgotpsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 再次进入标识
				isTwiceForget =true  ;
				
				// isTwiceForget is set before switching, marking that the forgot-password view was
				// entered from this screen.
				WeldeZaRegist.getInstance().initGaeaForgetPswView();
			}
		});

	}
	
	/**
	 * 设置忘记密码是否可见，type为facebook，google，twitter时该按钮不可见
	 */
	private void setFgPwdVisibility() {
		// The link shows for type "gaea" or account_type "4" and is hidden otherwise, so type
		// "guest" with account_type "4" still shows it. Both fields must be non-null here.
		if(person_type.equals("gaea") || account_type.equals("4")){
			tv_lg_forgotpsw.setVisibility(View.VISIBLE);
		}else{
			tv_lg_forgotpsw.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置登陆页logo
	 */
	private void setTypeLogo() {
		// Chooses the logo by type string; "other" and any unlisted type use the gaea logo.
		// isOnlyGuest is only ever set to false here, so once a known non-guest account has been
		// shown it stays false for the singleton's lifetime.
		if (person_type.equals("gaea")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_gaea_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("guest")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_guest_logo"));
		} else if (person_type.equals("facebook")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_facebook_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("twitter")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_twitter_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("google")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_google_logo"));
			isOnlyGuest = false;
		}  else if (person_type.equals("other")) {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_gaea_logo"));
			isOnlyGuest = false;
		} else {
			im_typelogo.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(loginContext, "com_dallerio_logintwice_gaea_logo"));
		}
	}

}
