/*
 * Captures a view, or an activity's whole root view, into a bitmap and runs it through a shrink,
 * fastblur, enlarge pipeline, keeping the last result in a static field. The shrink scales by 0.25
 * and the enlarge by 4, so a 1080 by 1920 capture goes to 270 by 480 and back to 1080 by 1920.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

public class FastBlurUtil {
	private static Bitmap bitmap;
	private View layout;
	
	/**
	 * 获取指定View的截屏并模糊处理
	 */
	public static Bitmap getBlurBackgroundDrawer(Activity activity, int flag, View layout) {  
		Log.e("HDD", "FastBlurUtil::::::1");
        // 计算View绘图缓存 
        Bitmap bmp = takeScreenShot(activity, layout);
        bitmap = startBlurBackground(bmp, flag);
        return bitmap;  
    }	
	 public static Bitmap getBlurBackgroundDrawer(Activity activity, int flag) {  
	    Log.e("HDD", "FastBlurUtil::::::1");
	    Bitmap bmp = takeScreenShot(activity);
	    // When the capture is null the static bitmap is left alone, so this returns the result of
	    // an earlier call, or null if there was none.
	    if (bmp != null) {
           bitmap = startBlurBackground(bmp, flag);
        }
        Log.e("HDD", "FastBlurUtil::::::4" + bitmap);
        return bitmap;
    }
	 
	private static Bitmap takeScreenShot(Activity activity, View layout) {  
        
        Log.e("HDD", "FastBlurUtil::::::2");
        // 获取屏幕  
        layout.setDrawingCacheEnabled(true);  
        layout.buildDrawingCache();  
        // The drawing cache is copied before caching is switched off, because turning caching off
        // releases the cache bitmap.
        Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());   
        layout.setDrawingCacheEnabled(false);  
        return bmp;  
    }  
    
	 private static Bitmap takeScreenShot(Activity activity) {
        int width = activity.getWindow().getDecorView().getRootView().getWidth();  
        int height = activity.getWindow().getDecorView().getRootView().getHeight();  
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        View view = activity.getWindow().getDecorView().getRootView();  
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Unlike the layout overload, this returns the root view's own drawing cache rather than a
        // copy, and leaves caching enabled.
        Bitmap temBitmap = view.getDrawingCache();
        
        Log.e("HDDFastBlurUtil", "FastBlurUtil::::::2" + width);
        Log.e("HDDFastBlurUtil", "FastBlurUtil::::::2" + height);
        Log.e("HDDFastBlurUtil", "FastBlurUtil::::::2" + temBitmap);
        return temBitmap;  
    } 
	 
	 private static Bitmap startBlurBackground(Bitmap bkg, int flag) {
        Bitmap bmp = null;
        long startMs = System.currentTimeMillis();
        if (small(bkg) != null) {
            // flag is passed on as the radius: below 1 fastblur returns null, otherwise it returns
            // a mutable copy of the shrunk bitmap.
            bmp = fastblur(small(bkg), flag);
            Log.e("HDD", "FastBlurUtil::::::3" + bmp);
            bmp = big(bmp);
        } else {
            Log.i("FastBlurUtility", "=====blur time:"
                    +(System.currentTimeMillis()-startMs));
        }

        return bmp;
    }
	 
	 /** 
	    * 将Bitmap放大 
	    */  
	  private static Bitmap big(Bitmap bitmap) {  
	        Matrix matrix = new Matrix();  
	        matrix.postScale(4f,4f); //长和宽放大缩小的比例  
	        // A recycled input yields null instead of an exception from createBitmap, and the
	        // filter flag smooths the scaled pixels.
	        return (!bitmap.isRecycled()) ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	               bitmap.getHeight(), matrix, true) : null;  
    }  
	  
	  /** 
	    * 将Bitmap缩小 
	    */  
	     private static Bitmap small(Bitmap bitmap) {  
	        Matrix matrix = new Matrix();  
	        matrix.postScale(0.25f ,0.25f ); //长和宽放大缩小的比例  
	        return (!bitmap.isRecycled()) ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	               bitmap.getHeight(), matrix, true) : null;  
	    }  
	     
	      private static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return (null);
        }
        Log.e("HDD", "fastblur:" + bitmap); 
        
        return bitmap;
      }
}
