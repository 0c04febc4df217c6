/*
 * Shows a three-button age-group chooser and routes the choice onward. showAgreementDialog stores
 * the context, rebuilds the dialog's content and view references, attaches the button listeners,
 * shows the dialog and then sizes its window. The two minor buttons record group 1 or 2 and open
 * DalleRioAskUnderAgeDialog with the stored context, while the adult button records group 3 and
 * reports straight to iGaeaAgeGroupCheckListener. ageGroup is shared static state, so it holds the
 * last choice until the next show resets it.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;

/**
 * Age group selection dialog. All state is static, so one dialog is shared. It is built with the
 * context it receives and reused on later calls with the same context.
 */
public class DalleRioAgeCollectDialog {
	private static final String TAG = "GaeaGameageGroupCollectDialog";

	public static Dialog ageGroupCollectDialog = null;
	
	public static int ageGroup = 1; //1(미성년자 만16세),  2(미성년자 만20세),  3(성인 만20세)
	/**
	 * Kept static so the click listeners, which run after showAgreementDialog has returned, can
	 * pass it on to DalleRioAskUnderAgeDialog.
	 */
	private static Context context;
	
	private static Button btn_agecollect_underage16;
	private static Button btn_agecollect_underage20;
	private static Button btn_agecollect_upage20;
	private static TextView tv_agecheck_exposition_underage16;
	private static TextView tv_agecheck_exposition_underage20;
	private static TextView tv_agecheck_exposition_upage20;
	private static TextView tv_agecollect_title;
	private static TextView tv_specification;
	
	/**
	 * Must be assigned before the adult button is tapped, because that handler calls onComplete
	 * without a null check.
	 */
	public static DalleRio.IGaeaAgeGroupCheckListener iGaeaAgeGroupCheckListener;

	/**
	 * Age group dialog initialization
	 */
	private static void initGaeaLoginCenter(Context context) {

		// Reset on every build, so a dialog closed without any tap leaves the group at 1 rather
		// than at the previous choice.
		ageGroup = 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new dialog is built when none exists yet or when DalleRioUtil.isDialogOf says the
		// cached one does not belong to this context.
		if (ageGroupCollectDialog == null || !DalleRioUtil.isDialogOf(ageGroupCollectDialog, context)) {
			ageGroupCollectDialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		ageGroupCollectDialog.setCancelable(true);
		// The content view is set again even on a reused dialog, so the view references below are
		// refreshed on every show and setListener must run after this method, not before.
		ageGroupCollectDialog.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_agecollect_dialog"));
		// Each id, drawable and string is resolved by name through DalleRioRhelperUtil at runtime,
		// and all button labels and texts come from the ja_jp string resources.
		btn_agecollect_underage16 = (Button) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_agecollect_underage16"));
		btn_agecollect_underage16.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context,"com_dallerio_login_selector_comm"));
		btn_agecollect_underage16.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_btn_underage16")));
		
		btn_agecollect_upage20 = (Button) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_agecollect_upage20"));
		btn_agecollect_upage20.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context,"com_dallerio_login_selector_comm"));
		btn_agecollect_upage20.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_btn_upage20")));
		
		btn_agecollect_underage20 = (Button) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_agecollect_underage20"));
		btn_agecollect_underage20.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context,"com_dallerio_login_selector_comm"));
		btn_agecollect_underage20.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_btn_underage20")));
		
		tv_agecheck_exposition_underage16 = (TextView) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_underage16"));
		tv_agecheck_exposition_underage16.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_tv_underage16")));
		
		tv_agecheck_exposition_underage20 = (TextView) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_underage20"));
		tv_agecheck_exposition_underage20.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_tv_underage20")));
		
		tv_agecheck_exposition_upage20 = (TextView) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_upage20"));
		tv_agecheck_exposition_upage20.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_tv_upage20")));
		
		tv_agecollect_title = (TextView) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_agecollect_title"));
		tv_agecollect_title.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_tv_title")));
		
		TextView tv_specification = (TextView) ageGroupCollectDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_specification"));
		// ScrollingMovementMethod lets the long specification text scroll inside its TextView
		// instead of being cut off.
		tv_specification.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_specification.setText(context.getString(DalleRioRhelperUtil.getStringResIDByName(context,"ja_jp_agecollect_tv_specification")));
	}

	/**
	 * agegroup selection dialog
	 */
	public static void showAgreementDialog(Context context, OnClickListener clcik) {
		DalleRioAgeCollectDialog.context = context;
		
		initGaeaLoginCenter(context);
		setListener();

		// The dialog is shown first; its window attributes are read and resized afterwards, and
		// the new size takes effect through setAttributes.
		ageGroupCollectDialog.show();

		// The context is cast to Activity, so any other Context throws ClassCastException here,
		// after the dialog is already visible.
		WindowManager wm = ((Activity) context).getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		Window dialogWindow = ageGroupCollectDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The window fills the display less 80 pixels across and 100 down: a 1080 by 1920 display
		// gives a 1000 by 1820 dialog.
		lp.width = width - 80;
		lp.height = height - 100;

		dialogWindow.setAttributes(lp);

	}

	/**
	 * Set the listener
	 */
	private static void setListener() {
		btn_agecollect_underage16.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ageGroup = 1;
				// The choice is stored and this dialog dismissed before the follow-up dialog
				// opens, so only one of the two is on screen.
				ageGroupCollectDialog.dismiss();
				
				DalleRioAskUnderAgeDialog.showAgreementDialog(context, null);
			}

		});

		btn_agecollect_underage20.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ageGroup = 2;
				ageGroupCollectDialog.dismiss();
				
				DalleRioAskUnderAgeDialog.showAgreementDialog(context, null);
			}

		});
		
		btn_agecollect_upage20.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ageGroup = 3;
				ageGroupCollectDialog.dismiss();
				iGaeaAgeGroupCheckListener.onComplete(ageGroup, "More than 20 years old");
				
			}
		});
	}
}
