/*
 * Shows a single confirm-to-exit dialog whose icon, title, message and buttons come from named
 * resources, and confirming ends the process. One instance comes from a lazily created static
 * holder, and it keeps the last dialog so that repeat calls reuse it.
 */
package com.weldeza.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.DalleRioUtil;

public class DalleRioDialogUtils {
	private static final String TAG = "NetUtils";
	
	private MaterialDialog exitDialog = null;
	/**
	 * 获取实例
	 */
	public synchronized static DalleRioDialogUtils getInstance(){
		return DalleRioDialogUtilsHolder.dialogUtils;
	}
	
	public void showExitDialog(Context ctx) {
    	// A new dialog is built only when none exists or DalleRioUtil.isDialogOf reports that the
    	// stored one does not belong to ctx; the builder's show() displays it at once.
    	if (exitDialog == null || !DalleRioUtil.isDialogOf(exitDialog, ctx)) {
    		int iconId = DalleRioRhelperUtil.getDrawableResIDByName(ctx, "com_dallerio_gaea_icon");
    		exitDialog = new MaterialDialog.Builder(ctx)
            .iconRes(iconId)
            .limitIconToDefaultSize()
            .title(DalleRioRhelperUtil.getStringResIDByName(ctx,"dialog_title_1"))
            .content(DalleRioRhelperUtil.getStringResIDByName(ctx,"dialog_message_1"))
            .positiveText(DalleRioRhelperUtil.getStringResIDByName(ctx, "dialog_button_ok"))
            .negativeText(DalleRioRhelperUtil.getStringResIDByName(ctx, "dialog_button_cancel"))
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                	// Ends the whole process at once without finishing activities.
                	System.exit(0);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }
            }).show();
    	}
    	// Covers the reuse case: a kept dialog that was dismissed is shown again, and one already
    	// on screen is left alone.
    	if(!exitDialog.isShowing()){
    		exitDialog.show();
    	}
    }
	/**
	 * 静态内部类的单例模式
	 */
	private static class DalleRioDialogUtilsHolder{
		/**
		 * 初始化实例
		 */
		private static final DalleRioDialogUtils dialogUtils = new DalleRioDialogUtils();
	}

}
