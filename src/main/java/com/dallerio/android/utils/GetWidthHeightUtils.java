/*
 * Reads an activity's default display size and a bitmap's size in pixels, and subtracts them to
 * give the room left between screen and bitmap. The display size comes from getSize on API 13 and
 * above and from the older getWidth and getHeight below that.
 */
package com.dallerio.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class GetWidthHeightUtils {

	// 获取屏幕宽度

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getWindowWidth(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		int windowWidth = 0;

		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			windowWidth = size.x;
		} else {
			// Used only before API 13, where Display.getSize is not available.
			windowWidth = display.getWidth(); // deprecated
		}
		return windowWidth;
	}

	/**
	 * 获取图片高度 单位：像素  
	 * @param bitmap
	 * @return
	 */
	public static int getBitmapHeight(Bitmap bitmap){
		return bitmap.getHeight();
	}
	
	/**
	 * 获取图片宽度 单位：像素
	 * @param bitmap
	 * @return
	 */
	public static int getBitmapWidth(Bitmap bitmap){
		return bitmap.getWidth();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getWindowHeight(Activity context) {

		Display display = context.getWindowManager().getDefaultDisplay();
		int windowHeight = 0;

		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			windowHeight = size.y;
		} else {
			windowHeight = display.getHeight(); // deprecated
		}
		return windowHeight;
	}
	
	/**
	 * 获得屏幕与图片竖直方向的高度差
	 * @param context  上下文
	 * @param bitmap  图片
	 * @return
	 */
	public static int getScreenHeightLess(Activity context,Bitmap bitmap){
		// The result is negative when the bitmap is taller than the screen; for example, a 1920 px
		// screen and a 2000 px bitmap give -80.
		int ScreenHeight = GetWidthHeightUtils.getWindowHeight(context);
		int bitmapHeight =GetWidthHeightUtils.getBitmapHeight(bitmap);
		return ScreenHeight - bitmapHeight;
	}
	
	/**
	 * 获得屏幕与图片水平方向的宽度差
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static int getScreenWidthLess(Activity context,Bitmap bitmap){
		// Works like getScreenHeightLess: a 1080 px screen and a 720 px bitmap give 360.
		int ScreenWidth = GetWidthHeightUtils.getWindowWidth(context);
		int bitmapWidth =GetWidthHeightUtils.getBitmapWidth(bitmap);
		return ScreenWidth - bitmapWidth;
	}

}
