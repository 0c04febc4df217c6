/*
 * Builds a small loading dialog entirely in code: a horizontal row with a spinner and a text,
 * padded by 16 dp. The caller gets the dialog unshown and must show and dismiss it itself.
 */
package com.dallerio.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialogs built in code, so they need no resources.
 */
public class GameUtils {

	/**
	 * A loading dialog (spinner and text), built but not shown.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// 16 dp turned into pixels, used for the outer padding and for the gap between spinner and
		// text.
		int padding = DalleRioUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText(msg);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back and outside taps leave it open; only the owner's dismiss removes
		// it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}
}
