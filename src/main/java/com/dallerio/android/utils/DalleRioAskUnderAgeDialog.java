/*
 * Reads its state from the static ageGroup and listener in DalleRioAgeCollectDialog, so that
 * dialog must set both before showAgreementDialog is called. Each show builds a new dialog and
 * stores it in the static field.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.view.View.OnClickListener;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirmation for the two minor age groups picked in DalleRioAgeCollectDialog. It shows the chosen
 * group and its note; confirming reports the group to the age listener, cancelling goes back to the
 * age choice.
 */
public class DalleRioAskUnderAgeDialog {
	private static final String TAG = "DalleRioAskUnderAgeDialog";

	/**
	 * Replaced on every show; the previous instance is not dismissed here.
	 */
	public static MaterialDialog askUnderAgeDialog = null;

	/**
	 * Builds the dialog for the group in DalleRioAgeCollectDialog.ageGroup (1 or 2).
	 */
	private static void initGaeaLoginCenter(final Context context) {
		// Group 1 is under 16, group 2 is 16 to 19; both reuse the age dialog's texts.
		String group = DalleRioAgeCollectDialog.ageGroup == 1 ? "underage16" : "underage20";
		// Resource ids are looked up by name, and an unknown name gives 0. cancelable(false) means
		// only the two buttons close the dialog.
		askUnderAgeDialog = new MaterialDialog.Builder(context)
				.iconRes(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_gaea_icon"))
				.limitIconToDefaultSize()
				.title(DalleRioRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_btn_" + group))
				.content(DalleRioRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_" + group))
				.positiveText(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_button_ok"))
				.negativeText(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"))
				.cancelable(false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Read at click time, not when the dialog is built, so the value reported
						// is whatever ageGroup holds at that moment.
						int ageGroup = DalleRioAgeCollectDialog.ageGroup;
						DalleRioLogUtil.i(TAG, "ageGroup:" + ageGroup);
						// Any group other than 1 is reported with the under-20 text.
						DalleRioAgeCollectDialog.iGaeaAgeGroupCheckListener.onComplete(ageGroup,
								ageGroup == 1 ? "Under 16 years old" : "Under 20 years old");
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						// Cancel reports nothing to the listener and reopens the age choice
						// instead.
						DalleRioAgeCollectDialog.showAgreementDialog(context, null);
					}
				})
				.build();
	}

	/**
	 * Shows the confirmation; the listener argument is not used.
	 */
	public static void showAgreementDialog(Context context, OnClickListener clcik) {
		initGaeaLoginCenter(context);
		askUnderAgeDialog.show();
	}
}
