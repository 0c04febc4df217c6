/*
 * Shows a rating prompt with a fixed Korean message and three buttons, each of which dismisses it.
 * The go-rate and next-time buttons then open a fixed store web page through openStorePage, and
 * next-time also shows a toast, while reject only closes the dialog. show must be called for every
 * display, since it rebuilds the content and rewires the buttons each time.
 */
package com.dallerio.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.android.DalleRioUtil;

public class GaeaEvaluateApp {
	private static final String TAG = "GaeaEvaluateApp";
	Context context;
	private Dialog dialogEvaluataApp;
	private ImageView iv_logo;
	private TextView tv_title;
	private TextView tv_content;
	private Button btn_goto_evaluateapp;
	private Button btn_reject;
	private Button btn_nexttime_evaluate;

	public GaeaEvaluateApp(Context context) {
		this.context = context;
	}

	public void show() {
		DalleRioLogUtil.i(TAG, "showGaeaEvaluateApp");
		initDalleRioGaeaLogin();
		setListener();

		dialogEvaluataApp.show();
	}

	/**
	 * Evaluate dialog initialization
	 */
	private void initDalleRioGaeaLogin() {
		DalleRioLogUtil.i(TAG, "initDalleRioGaeaLogin");

		// The Dialog is made once per instance and reused on later show calls, but its content
		// view and button references are replaced every time.
		if (dialogEvaluataApp == null) {
			dialogEvaluataApp = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		// Not cancelable, so back presses and outside taps do nothing and only the three buttons
		// close the prompt.
		dialogEvaluataApp.setCancelable(false);
		dialogEvaluataApp.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_evaluateapp_dialog"));
		iv_logo = (ImageView) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "iv_logo"));
		tv_title = (TextView) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_title"));
		tv_content = (TextView) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_content"));
		String content = "도탑전기를 즐겁게 플레이하셨나요? 평점과 의견을 남겨주시면 더 나은 도탑전기가 될 수 있도록 노력하겠습니다.";
		tv_content.setText(DalleRioUtil.StringFilter(content));
		
		btn_goto_evaluateapp = (Button) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_goto_evaluateapp"));
		btn_reject = (Button) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_reject"));
		btn_nexttime_evaluate = (Button) dialogEvaluataApp.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_nexttime_evaluate"));
	}

	private void setListener() {
		DalleRioLogUtil.i(TAG, "setListener");
		btn_goto_evaluateapp.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
			dialogEvaluataApp.dismiss();
			openStorePage();
			}
		});

		btn_reject.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogEvaluataApp.dismiss();
			}
		});

		btn_nexttime_evaluate.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				 dialogEvaluataApp.dismiss();
				 openStorePage();
					
					Toast.makeText(context, "下次评价", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void openStorePage() {
				 Intent intent=new Intent("android.intent.action.VIEW"); 
					intent.setData(Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=1672353")); 

					// resolveActivity returns null when nothing on the device handles VIEW for
					// this URI, and checking first avoids the ActivityNotFoundException
					// startActivity would throw. No new-task flag is set, so context should be an
					// Activity.
					if(intent.resolveActivity(context.getPackageManager())!=null) {
						context.startActivity(intent);
					} else {
						intent.setData(Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=1672353")); 
						if(intent.resolveActivity(context.getPackageManager())!=null) {
							context.startActivity(intent);
						} else {
							// Falls back to a short toast when no handler resolves.
							Toast.makeText(context, "天啊，您没安装应用市场，连浏览器也没有，您买个手机干啥？", Toast.LENGTH_SHORT).show();
						}
					}
	}
}
