/*
 * Shows toast messages through one shared Toast instance, so a new message replaces the visible
 * one instead of queueing. The Context overloads create that instance on first use and afterwards
 * only change its text. The text-only overloads take the context from GaeaConfig, switch to its UI
 * thread and call the Context overloads with the application context.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dallerio.android.GaeaConfig;

/**
 * 消息提示控制类
 *
 */
public class DalleRioToastUtil {

	/**
	 * Created by whichever show method runs first, which also fixes its duration, so later short
	 * and long calls both keep that first duration.
	 */
	private static Toast toast;

	/**
	 * 验证消息是否为空
	 */
	public static Boolean isNUll(String msg) {

		// The literals are compared first, so a null msg does not throw; the text "null" counts as
		// empty too.
		if (("".equals(msg)) || (msg == null) || ("null".equals(msg))) {
			return true;
		} else
			return false;
	}

	/**
	 * 打印提示消息
	 */
	public static void ShowLongInfo(Context context, String text) {

		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * 打印提示消息
	 */
	public static void ShowShortInfo(Context context, String text) {

		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
	
	public static void ShowLongInfo(final String text) {
        // Does nothing when no context is set; otherwise that context must be an Activity, since
        // it is cast in order to post the toast on the UI thread.
        if (GaeaConfig.getContext() != null) {
            ((Activity) GaeaConfig.getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ShowLongInfo(GaeaConfig.getContext().getApplicationContext(),
                            text);
                }
            });
        }
    }

    public static void ShowShortInfo(final String text) {
        if (GaeaConfig.getContext() != null) {
            ((Activity) GaeaConfig.getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ShowShortInfo(GaeaConfig.getContext().getApplicationContext(),
                            text);
                }
            });
        }
    }

}
