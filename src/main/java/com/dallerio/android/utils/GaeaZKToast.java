/*
 * Shows a short message with optional start and end icons in an application-type window added
 * through WindowManager, and removes it after a set time. All toasts share one inflated view, its
 * child views, the WindowManager, a main-looper Handler and one dismiss Runnable, held in static
 * fields. makeZKToast builds a new instance with the message, icons and listener, and inflates the
 * shared view the first time. The public show methods store duration, gravity and offsets and post
 * the instance to the Handler after the delay; the private show then fills the shared views and
 * either adds the window or, if one is already showing, updates its layout and restarts the
 * dismiss timer. onDestroy removes the window and clears the static context and view references,
 * which the next makeZKToast sets up again.
 */
package com.dallerio.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.DalleRio;

public class GaeaZKToast {
    private static final String TAG = "GaeaZKToast";
	/**
	 * Most recently created toast; the fluent setters such as setImageStart return this field, not
	 * necessarily the instance they were called on.
	 */
	private static GaeaZKToast mZkToast;
    /**
     * Child views of the shared popToastView, looked up once when it is inflated and then reused
     * by every toast.
     */
    private static TextView zktoast_tv_message;
    private static ImageView zktoast_iv_start;
    private static ImageView zktoast_iv_end;


    /**
     * Set from DalleRio.GAEA_context in makeZKToast and used both to inflate the view and to fetch
     * the WindowManager.
     */
    private static Context mContext;
    private static WindowManager windowManager;
    /**
     * Single window view reused by every toast; it is null before the first makeZKToast and after
     * onDestroy.
     */
    private static View popToastView;
    private static LayoutInflater mLayoutInflater;
    private static WindowManager.LayoutParams windowManagerParams;

    /**
	*  要显示的文本，必须
	 */
	private String strMessge;
	/**
	*  文本颜色
	 */
	private int messageColor;

    /**
     *
     *  文本 gravity ，默认 Gravity.CENTER_HORIZONTAL | Gravity.TOP
     *
     */
	private int messageGravity;
	/** 
	*  显示时时请填写，图标在左边
	*/
	private int startIconRes;
	/**
	*  显示时时请填写，图标在右边
	 */
	private int endIconRes;


	/**
	 *   点击事件的监听
	 *
	 */
	private  View.OnClickListener mClickListener;


    /***
     *     悬浮框的显示偏移，小于0时不设置
     */
	private int x;
	/**
	 * Like x, it is applied only when it is 0 or more, so -1 keeps the window's default offset.
	 */
	private int y;

    /**
	 *  显示时长（毫秒）
	 */
	private int durationMillis;

	/**
	 * These are resolved once, at class load, against DalleRio.GAEA_context as it is at that
	 * moment.
	 */
	public static final int ID_zktoast_iv_start = DalleRioRhelperUtil.getIdResIDByName(DalleRio.GAEA_context, "zktoast_iv_start");
	public static final int ID_zktoast_iv_end = DalleRioRhelperUtil.getIdResIDByName(DalleRio.GAEA_context, "zktoast_iv_end");
	public static final int ID_zktoast_tv_message = DalleRioRhelperUtil.getIdResIDByName(DalleRio.GAEA_context, "zktoast_tv_message");

	/**
	 *    窗口动画，为0时使用 Animation_Translucent
	 */
	private int animations = android.R.style.Animation_Translucent;


	/**
	 * True from the time the window is added until the dismiss Runnable runs or onDestroy; it
	 * decides between addView and updateViewLayout.
	 */
	public static boolean isShowing = false;


	/**
	 *
	 *  延时移除悬浮框
	 *
	 */
	private static Runnable rDismissToast;
	/**
	 * Bound to the main looper, so the window work in the private show runs on the UI thread
	 * whatever thread calls the public show methods.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// obj is the instance posted by the public show(int, int, int, int, int).
			GaeaZKToast toastMessage = (GaeaZKToast) msg.obj;
			toastMessage.show();
		}

	};

	private GaeaZKToast() {
	}

	/**
	 * The context argument is not used; DalleRio.GAEA_context is used instead.
	 */
	public static GaeaZKToast makeZKToast(Context context, String messge,
                                          int startRes, int endRes,  View.OnClickListener clickListener){
		// Each call replaces mZkToast; older instances keep their own fields but draw into the
		// same shared views.
		mZkToast = new GaeaZKToast();
		mZkToast.setStrMessge(messge);
		mZkToast.setEndIconRes(endRes);
		mZkToast.setStartIconRes(startRes);
		mZkToast.setmClickListener(clickListener);
        mZkToast.setMessageColor(0xff000000);
        mZkToast.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        mContext = DalleRio.GAEA_context;

        if (mHandler == null) {
			mHandler = new Handler();
		}

        // Created once and shared, so removeCallbacks in show cancels the pending removal no
        // matter which toast scheduled it.
        if (rDismissToast == null) {
			rDismissToast = new Runnable() {
				@Override
				public void run() {
					if(windowManager != null && popToastView != null){
                        // isAttachedToWindow exists only from API 19, so only newer devices skip
                        // removing a view that is not attached.
                        if(Build.VERSION.SDK_INT > 18){
                            if(popToastView.isAttachedToWindow()){
                                windowManager.removeView(popToastView);
                            }
                        }else{
                            windowManager.removeView(popToastView);
                        }
                    }

					isShowing = false;
				}
			};
		}



		// Inflated only once; later toasts reuse these views, and show overwrites their icons,
		// colour, text and listeners each time.
		if (popToastView == null) {
            if(mLayoutInflater == null){
                mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // The layout and view ids are resolved by name at runtime through DalleRioRhelperUtil
            // rather than from a generated R class.
            popToastView = mLayoutInflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(mContext, "com_dallerio_zktoast"), null);
			zktoast_iv_start = (ImageView) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_iv_start"));
			zktoast_iv_end = (ImageView) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_iv_end"));
			zktoast_tv_message = (TextView) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_tv_message"));
		}

		return mZkToast;
	}

	public static GaeaZKToast makeZKToast(Context context, String strMessge){
		// Builds a text-only toast with no icons and no click listener.
		return makeZKToast(context, strMessge, 0, 0, null);
	}

	/**
	 * Without a gravity or offsets, the ones set on this toast (setShowGravity, setX, setY) are used.
	 */
	public void show( int durationMillis) {
		// Shows with no delay, using the gravity and offsets stored on this toast.
		show(durationMillis, 0, messageGravity, x, y);
	}

    public void show(int durationMillis,int gravity) {
        show(durationMillis, 0, gravity, x, y);
    }

	public void showDelayed(int durationMillis, int delayedMillis) {
		show(durationMillis, delayedMillis, messageGravity, x, y);
	}

	public void showDelayed(int durationMillis, int delayedMillis, int gravity) {
		show(durationMillis, delayedMillis, gravity, x, y);
	}


	public void showDelayed(int durationMillis, int delayedMillis, int gravity, int x, int y) {
		show(durationMillis, delayedMillis, gravity, x, y);
	}
	
	/**
	 * These values overwrite the fields, so later calls such as show(int) reuse them; for example
	 * show(2000, 500, Gravity.TOP, 0, 100) shows the window about 500 ms later, 100 px down, and
	 * removes it 2000 ms after that.
	 */
	public void show(int durationMillis, int delayedMillis, int gravity, int x, int y) {


        this.messageGravity = gravity;
		this.durationMillis = durationMillis;
		this.x = x;
		this.y = y;

		Message msg = Message.obtain();
		msg.obj = this;
		mHandler.sendMessageDelayed(msg, delayedMillis);

	}

	@SuppressLint("InflateParams")
	private void show() {


		// A resource id of 0 means no icon, and GONE keeps the hidden icon from taking up space.
		if(startIconRes == 0){
            zktoast_iv_start.setVisibility(View.GONE);
        }else{
            zktoast_iv_start.setVisibility(View.VISIBLE);
            zktoast_iv_start.setImageResource(startIconRes);
        }

        if(endIconRes == 0){
            zktoast_iv_end.setVisibility(View.GONE);
        }else{
            zktoast_iv_end.setVisibility(View.VISIBLE);
            zktoast_iv_end.setImageResource(endIconRes);
        }

        // A colour of 0, which is fully transparent, is taken as unset and replaced by opaque
        // black.
        if(messageColor != 0) {
            zktoast_tv_message.setTextColor(messageColor);
        }else{
            zktoast_tv_message.setTextColor(0xff000000);
        }


        zktoast_tv_message.setText(strMessge);
		// The same listener goes on all three views; a null listener clears any listener an
		// earlier toast left on the shared views.
		zktoast_iv_start.setOnClickListener(mClickListener);
		zktoast_iv_end.setOnClickListener(mClickListener);
		zktoast_tv_message.setOnClickListener(mClickListener);

        if(windowManager == null){
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }


        //设置LayoutParams(全局变量）相关参数  
        windowManagerParams = new WindowManager.LayoutParams();  
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; //应用窗口类型

        windowManagerParams.format = PixelFormat.RGBA_8888;   // 设置图片格式，效果为背景透明
        // Not focusable and not touch-modal, so key input stays with the app and touches outside
        // the window reach the windows behind it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 

        // CENTER applies only when messageGravity is 0; makeZKToast sets CENTER_HORIZONTAL | TOP
        // by default.
        windowManagerParams.gravity = Gravity.CENTER;

        if(messageGravity != 0){
            windowManagerParams.gravity = messageGravity;
        }
 
        // Negative offsets are ignored; for example x = -5 leaves params.x at 0, while x = 40
        // moves the window 40 px.
        if(x > -1){
            windowManagerParams.x = x;
        }

        if(y > -1){
             windowManagerParams.y = y;
        }

        if(Build.VERSION.SDK_INT > 21){
            Log.i(TAG, "mView.getClipToOutline() ========== " + popToastView.getClipToOutline());
            popToastView.setClipToOutline(false);
        }

		 //设置窗口动画
        windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
        if(animations != 0){
            windowManagerParams.windowAnimations = animations;
        }


		// On the first show the window is added; on API 19 and above it is added only when the
		// view is not already attached.
		if(!isShowing){
            if(Build.VERSION.SDK_INT > 18){
                if(!popToastView.isAttachedToWindow()) {
                    windowManager.addView(popToastView, windowManagerParams);
                }
            }else{
                windowManager.addView(popToastView, windowManagerParams);
            }


			// Cancelling the earlier dismissal first means the full duration counts from this
			// show.
			mHandler.removeCallbacks(rDismissToast);
			mHandler.postDelayed(rDismissToast, durationMillis);

			isShowing = true;
		}else{

            // While a toast is on screen, the existing window is moved and resized with the new
            // params instead of being added again; if updating fails, the stack trace is printed
            // and no new dismissal is scheduled.
            try {
                windowManager.updateViewLayout(popToastView, windowManagerParams);
                mHandler.removeCallbacks(rDismissToast);
                mHandler.postDelayed(rDismissToast, durationMillis);

                isShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
           

		}
	}

	public GaeaZKToast setImageStart( int res){
        this.startIconRes = res;
        return mZkToast;
    }

	public GaeaZKToast setImagenEnd( int res){
        this.endIconRes = res;
        return mZkToast;
    }

	public GaeaZKToast setTextColor( int color){
        this.messageColor = color;
        return mZkToast;
    }

    public GaeaZKToast setShowGravity(int gravity){
        this.messageGravity = gravity;
        return mZkToast;
    }

    /**
     * Passing 0 makes the private show fall back to Animation_Translucent.
     */
    public GaeaZKToast setShowAnimations(int animations){
        this.animations = animations;
        return mZkToast;
    }


    public String getStrMessge() {
        return strMessge;
    }

    public void setStrMessge(String strMessge) {
        this.strMessge = strMessge;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public int getMessageGravity() {
        return messageGravity;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public int getStartIconRes() {
        return startIconRes;
    }

    public void setStartIconRes(int startIconRes) {
        this.startIconRes = startIconRes;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public void setEndIconRes(int endIconRes) {
        this.endIconRes = endIconRes;
    }

    public View.OnClickListener getmClickListener() {
        return mClickListener;
    }

    public void setmClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     *
     *  移除正在显示的悬浮框，并释放持有的 context、WindowManager、视图等引用
     *
     */
    public static void onDestroy(){
        DalleRioLogUtil.i(TAG, "onDestroy");
        // removeViewImmediate finishes removal before the references below are dropped.
        if(isShowing) {
            if (windowManager != null) {
                if (Build.VERSION.SDK_INT > 18) {
                    if (popToastView.isAttachedToWindow()) {
                        windowManager.removeViewImmediate(popToastView);
                    }
                } else {
                    windowManager.removeViewImmediate(popToastView);
                }



            }
            isShowing = false;
        }

        // a show still pending would find no context or window
        mHandler.removeCallbacksAndMessages(null);
        // The child view fields and rDismissToast are not cleared here; the next makeZKToast
        // reinflates the view and reassigns the child views.
        mContext = null;
        windowManager = null;
        popToastView = null;
        mLayoutInflater = null;
        windowManagerParams = null;
    }

}
