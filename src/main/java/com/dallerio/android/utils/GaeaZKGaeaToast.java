/*
 * Shows a small toast-like bar as a floating window over the current Activity, with an optional
 * countdown ring, a start icon and a message. makeZKToast creates a toast object and, on first
 * use, inflates one layout that all toasts share through static fields. A public show call records
 * the duration, gravity and offsets and posts the toast to a main-thread Handler, after an
 * optional delay. The handler then fills the shared views, adds or updates the window and
 * schedules a shared Runnable to remove it. onDestroy must be called when the Activity goes away
 * so that the view is removed and the statics are cleared.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;

public class GaeaZKGaeaToast {
    private static final String TAG = "GaeaZKToast";
    /**
     * These are resolved when the class loads, so DalleRio.GAEA_context must be set before this
     * class is first used.
     */
    public static final int ID_zktoast_iv_start = DalleRioRhelperUtil.getIdResIDByName(DalleRio.GAEA_context, "zktoast_iv_start");
    public static final int ID_zktoast_tv_message = DalleRioRhelperUtil.getIdResIDByName(DalleRio.GAEA_context, "zktoast_tv_message");
    /**
     * True from the moment the view is added until the dismiss Runnable or onDestroy removes it;
     * it decides whether the next show adds the view or only updates it.
     */
    public static boolean isShowing = false;
    /**
     * The most recently made toast; the chaining setters below return this field rather than the
     * receiver.
     */
    private static GaeaZKGaeaToast mZkToast;
    private static Context mContext;
    private static LayoutInflater mLayoutInflater;
    public static WindowManager windowManager;
    private static WindowManager.LayoutParams windowManagerParams;

    /**
     * A single inflated view reused by every toast; it is inflated again only after onDestroy sets
     * it to null.
     */
    private static View popToastView;
    private static ZKCircleTextProgressbar zktoast_tv_start;
    private static ImageView zktoast_iv_start;
    private static TextView zktoast_tv_message;


    /**
     * Bound to the main looper, so window calls run on the UI thread whichever thread calls show;
     * msg.obj carries the toast to display.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            GaeaZKGaeaToast toastMessage = (GaeaZKGaeaToast) msg.obj;
            toastMessage.show();
        }
    };

    private int durationMillis;
    private int countdownProgressTime = 0;
    private int startIconRes;
    private int endIconRes;
    private View.OnClickListener mClickListener;
    private int messageGravity;
    private int messageColor;
    private static Runnable rDismissToast;
    private String strMessge;
    /**
     * Window offsets; a negative value is skipped and the window keeps offset 0, the same as the
     * unset default.
     */
    private int x, y;
    private int animations = android.R.style.Animation_Translucent;

    private GaeaZKGaeaToast() {
    }

    /**
     * Each call builds a new toast with black text and top-centre gravity and replaces mContext.
     * The view is inflated from this context only when none exists yet, so a later context keeps
     * the view inflated from an earlier one.
     */
    public static GaeaZKGaeaToast makeZKToast(Context context, String message, int startImageResId, int endImageResId, View.OnClickListener mClickListener) {
        mZkToast = new GaeaZKGaeaToast();
        mZkToast.setStrMessge(message);
        mZkToast.setEndIconRes(endImageResId);
        mZkToast.setStartIconRes(startImageResId);
        mZkToast.setmClickListener(mClickListener);
        mZkToast.setMessageColor(Color.BLACK);
        mZkToast.setMessageGravity(Gravity.TOP | Gravity.CENTER);

        mContext = context;

        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (rDismissToast == null) {
            // Created once, it reads the static view and window manager when it runs, so it
            // removes whichever view is current; on API 19 and later it first checks attachment,
            // because removing a view that is not attached throws.
            rDismissToast = new Runnable() {
                @Override
                public void run() {
                    if (windowManager != null && popToastView != null) {
                        if (Build.VERSION.SDK_INT > 18) {
                            if (popToastView.isAttachedToWindow()) {
                                windowManager.removeView(popToastView);
                            }
                        } else {
                            windowManager.removeView(popToastView);
                        }
                    }
                    isShowing = false;
                }
            };
        }

        if (popToastView == null) {
            if (mLayoutInflater == null) {
                mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            popToastView = mLayoutInflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(mContext, "com_dallerio_zkgaeatoast"), null);

            zktoast_tv_start = (ZKCircleTextProgressbar) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_tv_start"));
            zktoast_iv_start = (ImageView) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_iv_start"));
            zktoast_tv_message = (TextView) popToastView.findViewById(DalleRioRhelperUtil.getIdResIDByName(mContext, "zktoast_tv_message"));
        }

        return mZkToast;
    }

    public static GaeaZKGaeaToast makeZKToast(Context context, String message) {
        return makeZKToast(context, message, 0, 0, null);
    }

    /**
     * Shows after no delay. Without a gravity or offsets, the ones set on this toast
     * (setShowGravity, setX, setY) are used.
     */
    public void show(int durationMillis) {
        this.show(durationMillis, 0, messageGravity, x, y);
    }

    public void show(int durationMillis, int gravity) {
        this.show(durationMillis, 0, gravity, x, y);
    }

    public void showDelayed(int durationMillis, int delayedMillis) {
        this.show(durationMillis, delayedMillis, messageGravity, x, y);
    }

    public void showDelayed(int durationMillis, int delayedMillis, int gravity) {
        this.show(durationMillis, delayedMillis, gravity, x, y);
    }

    public void showDelayed(int durationMillis, int delayedMillis, int gravity, int x, int y) {
        this.show(durationMillis, delayedMillis, gravity, x, y);
    }

    /**
     * Only stores the settings and queues the toast, and all view work happens later in the
     * private show on the main thread; for example, showDelayed(2000, 500) makes the toast appear
     * after 500 ms and disappear 2000 ms after that.
     */
    public void show(int durationMillis, int delayedMillis, int gravity, int x, int y) {
        this.messageGravity = gravity;
        this.durationMillis = durationMillis;
        this.x = x;
        this.y = y;

        //处理延时显示
        Message msg = Message.obtain();
        msg.obj = this;
        mHandler.sendMessageDelayed(msg, delayedMillis);
    }

    private void show() {

        // The countdown ring is shown only for a positive countdown time, which is passed to its
        // setTimeMillis; otherwise it is hidden.
        if (countdownProgressTime > 0) {
            zktoast_tv_start.setVisibility(View.VISIBLE);
            zktoast_tv_start.setOutLineColor(Color.parseColor("#4022a7f0"));
            zktoast_tv_start.setInCircleColor(Color.TRANSPARENT);
            zktoast_tv_start.setProgressColors(new int[]{Color.parseColor("#29aaef"), Color.parseColor("#23c0b9")});
            zktoast_tv_start.setOutLineWidth(DalleRioUtil.dip2px(mContext, 1.0F));
            zktoast_tv_start.setProgressLineWidth(DalleRioUtil.dip2px(mContext, 3.0F));
            zktoast_tv_start.setProgressType(ZKCircleTextProgressbar.ProgressType.COUNT);
            zktoast_tv_start.setTimeMillis(countdownProgressTime);
        } else {
            zktoast_tv_start.setVisibility(View.GONE);
        }

        if (startIconRes == 0) {
            zktoast_iv_start.setVisibility(View.GONE);
        } else {
            zktoast_iv_start.setVisibility(View.VISIBLE);
            zktoast_iv_start.setImageResource(startIconRes);
        }

        // A colour of 0 falls back to black, so fully transparent black cannot be chosen.
        if (messageColor != 0) {
            zktoast_tv_message.setTextColor(messageColor);
        } else {
            zktoast_tv_message.setTextColor(Color.BLACK);
        }

        zktoast_tv_message.setText(strMessge);


        zktoast_tv_start.setOnClickListener(mClickListener);
        zktoast_tv_message.setOnClickListener(mClickListener);

        //获取WindowManager
        if (windowManager == null) {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        //设置LayoutParams(全局变量）相关参数
        windowManagerParams = new WindowManager.LayoutParams();

        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL lets key input, and touches
        // outside the bar, go to the Activity beneath.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Fixed size of 250 by 43 dp, converted to pixels with DalleRio.GAEA_context rather than
        // mContext.
        windowManagerParams.width = DalleRioUtil.dip2px(DalleRio.GAEA_context, 250.0F);// 设置悬浮窗口长宽数据
        windowManagerParams.height = DalleRioUtil.dip2px(DalleRio.GAEA_context, 43.0F);
        windowManagerParams.gravity = Gravity.CENTER;
        // A gravity of 0 keeps CENTER; the default set by makeZKToast is TOP | CENTER.
        if (messageGravity != 0) {
            windowManagerParams.gravity = messageGravity;
        }
        if (x > -1) {
            windowManagerParams.x = x;
        }
        if (y > -1) {
            windowManagerParams.y = y;
        }

        if (Build.VERSION.SDK_INT > 21) {
            Log.i("GaeaZKToast", "mView.getClipToOutline() ========== " + popToastView.getClipToOutline());
            popToastView.setClipToOutline(false);
        }
        // An animations value of 0 falls back to the translucent style set here.
        windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;//动画
        if (animations != 0) {
            windowManagerParams.windowAnimations = animations;
        }

        // mContext must be an Activity, since it is cast here. A fresh view is added only when
        // nothing is showing and the Activity is not finishing; otherwise the existing window is
        // updated in place.
        if (!isShowing && !((Activity) mContext).isFinishing()) {
            if (Build.VERSION.SDK_INT > 18) {
                if (!popToastView.isAttachedToWindow()) {
                    windowManager.addView(popToastView, windowManagerParams);
                }
            } else {
                windowManager.addView(popToastView, windowManagerParams);
            }
            zktoast_tv_start.start();
            // Removing the pending dismiss first restarts the timer, so an earlier show cannot
            // remove a later toast before its own duration ends.
            mHandler.removeCallbacks(rDismissToast);
            mHandler.postDelayed(rDismissToast, durationMillis);
            isShowing = true;
        } else {
            // updateViewLayout throws when the view is not attached, as when the Activity is
            // finishing and nothing is showing; the exception is printed and the toast is skipped.
            try {
                windowManager.updateViewLayout(popToastView, windowManagerParams);
                zktoast_tv_start.start();
                mHandler.removeCallbacks(rDismissToast);
                mHandler.postDelayed(rDismissToast, durationMillis);
                isShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public GaeaZKGaeaToast setCountdownProgress(int countdownProgress) {
        // A countdown of 0 or less hides the ring.
        this.countdownProgressTime = countdownProgress;
        return mZkToast;
    }

    public GaeaZKGaeaToast setImageStart(int iconRes) {
        // A resource id of 0 hides the start icon.
        this.startIconRes = iconRes;
        return mZkToast;
    }

    public GaeaZKGaeaToast setTextColor(@ColorInt int color) {
        this.messageColor = color;
        return mZkToast;
    }

    public GaeaZKGaeaToast setShowGravity(int gravity) {
        // Sets the same field as setMessageGravity; the show methods that take no gravity argument
        // pass this value on.
        this.messageGravity = gravity;
        return mZkToast;
    }

    public GaeaZKGaeaToast setShowAnimations(int animations) {
        // Window animation style resource; 0 means the default translucent style.
        this.animations = animations;
        return mZkToast;
    }

    //onDestroy里面直接移除view，防止activity退出之后GaeaZkToast还存在当前Activity的上方
    public static void onDestroy() {
        // Removes the view immediately instead of queueing the removal, then clears pending shows
        // and the dismiss Runnable. Clearing the statics means the next makeZKToast inflates a new
        // view from its own context, while rDismissToast and mZkToast are kept.
        DalleRioLogUtil.i(TAG, "onDestroy");

        if (isShowing) {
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
        mContext = null;
        windowManager = null;
        popToastView = null;
        mLayoutInflater = null;
        windowManagerParams = null;
    }

    //get set===
    public String getStrMessge() {
        return strMessge;
    }

    public void setStrMessge(String strMessge) {
        this.strMessge = strMessge;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(@ColorInt int messageColor) {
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

}
