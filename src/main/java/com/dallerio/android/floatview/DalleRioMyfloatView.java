/*
 * Shows a draggable floating handle as a small window added through WindowManager over the host
 * Activity, docked to the left or right edge, and opens the menu dialog from
 * DalleRioGaeaFloatViewDialog_new when tapped. The constructor reads the saved x to choose a side
 * and builds the handle, and show() adds the window and schedules a fade five seconds later, which
 * in turn schedules a half-hide one second after that. Dragging moves the window; on release the
 * handle slides to the nearer edge, and the side and y are saved to preferences. One Timer and
 * TimerTask drive every animation off the UI thread, handing updates back through runOnUiThread
 * and myFloatViewHandler, and removeView tears it all down.
 */
package com.dallerio.android.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"NewApi", "ViewConstructor"})
public class DalleRioMyfloatView extends LinearLayout {
    private static final String TAG = "DalleRioMyfloatView_new";
    /**
     * 手柄View
     */
    private static RelativeLayout mHandleView;
    /**
     * 小红点
     */
    public static TextView handleTextViewHint;
    /**
     * 红点的宽度
     */
    private int redPointWidth = DalleRioUtil.dip2px(getContext(), 10f);
    /**
     * 红点的高度
     */
    private int redPointHeight = DalleRioUtil.dip2px(getContext(), 10f);
    /**
     * 手柄长度
     */
    private int mHandleViewWith;
    /**
     * 是否移动
     */
    private boolean isMove = false;
    // Value returned from onTouch: true once a drag passes the threshold, which consumes the event
    // so the click listener does not fire; ACTION_UP recomputes it from total travel.
    private boolean isMoveFlag = false;

    /**
     * x轴start位置
     */
    private float startX = 0;
    /**
     * y轴start位置
     */
    private float startY = 0;
    /**
     * 下一次最后移到的位置 也就是每次手指抬起的位置
     */
    private float lastX = 0;
    /**
     * WindowManager管理类
     */
    private WindowManager windowManager;
    /**
     * WindowManager参数类
     */
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 手指触摸的是MyFloatView X轴的位置
     */
    private float mTouchX;
    /**
     * 手指触摸的是MyFloatView Y轴的位置
     */
    private float mTouchY;
    /**
     * 手指距离屏幕Y轴的位置
     */
    private float y;
    /**
     * 手指距离屏幕X轴的位置
     */
    public float x;
    /**
     * 当前View
     */
    private View mView;
    /**
     * 当前View要显示在左面还是又面
     */
    public Position mPosition;
    /**
     * 屏幕的宽度
     */
    int screenWidth = DalleRioUtil.getScreenWidth((Activity) DalleRio.GAEA_context);
    /**
     * 屏幕高度
     */
    private int screenheight;
    /**
     * 取消的时候用来记录位置
     */
    private float closeX;
    // closeX/closeY hold the window position taken by showMenu, and closeMenu puts the window back
    // there after the dialog closes.
    private float closeY;

    /**
     * 浮动按钮停靠在屏幕的哪一侧
     */
    public enum Position {
        /**
         * Left when the saved x is 0, Right otherwise; it picks the red dot margins and the slide
         * direction.
         */
        Left, Right
    }

    // Field initializers such as the red dot size and screenWidth run after super(context) and
    // before this body. DalleRio.GAEA_context must already be an Activity at construction.
    @SuppressLint("UseSparseArrays")
    public DalleRioMyfloatView(Context context) {
        super(context);
        Log.i(TAG, "创建一个浮动按钮");
        mContext = context;  //上下文
        isMove = false;  //默认false 红色按钮不会跟随手指而滑动
        // Used in ACTION_UP to detect a release near the bottom edge.
        screenheight = getContext().getResources().getDisplayMetrics().heightPixels;  //设备的高度
        mHandleViewWith = DalleRioUtil.dip2px(mContext, 40);  //浮动按钮长度 并不是红色按钮的长度
        // ACTION_UP only ever saves 0 or screenWidth here, so any nonzero value means the right
        // side.
        int positionX = DalleRioSharedPreferencesUtil.getFloatPoisitionX(mContext);  //获取x轴的位置
        //确定浮动按钮显示在左面还是右面
        if (positionX == 0) {
            mPosition = Position.Left;
        } else {
            mPosition = Position.Right;
        }
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  //获取WindowManager对象
        // mPosition must be set before this call, because createHandleView lays out the red dot
        // according to the side.
        mView = createHandleView(context);  //获取view
        //实现功能选项的dialog对话框
        DalleRioGaeaFloatViewDialog_new.gaeaFloatViewDialog(context, myFloatViewHandler);
        //取消动作的监听器
        DalleRioGaeaFloatViewDialog_new.setOnCancleClickListener(new DalleRioGaeaFloatViewDialog_new.OnCancleClickListener() {

            @Override
            public void onCancleClick() {
                closeMenu(mPosition);
            }
        });
    }

    /**
     * 显示小图标
     */
    public void show() {
        // An application-level window on the host Activity, so no overlay permission is involved.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the Activity, and NOT_TOUCH_MODAL lets touches
        // outside the handle reach the windows behind it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManagerParams.gravity = Gravity.TOP | Gravity.LEFT;  //此处按照TOP | LEFT，即按照类似与坐标系的方式来指定view的位置
        // Start at the saved dock position; x is 0 or the screen width as stored on the last drag
        // release.
        windowManagerParams.x = DalleRioSharedPreferencesUtil.getFloatPoisitionX(mContext);
        windowManagerParams.y = DalleRioSharedPreferencesUtil.getFloatPoisitionY(mContext);
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same 40 dp as the handle built in createHandleView.
        windowManagerParams.height = DalleRioUtil.dip2px(mContext, 40);

        Log.i(TAG, "android sdk version  ========== " + android.os.Build.VERSION.SDK_INT);
        // setClipToOutline exists only on newer SDKs, so the call is guarded by version.
        if (android.os.Build.VERSION.SDK_INT > 21) {
            Log.i(TAG, "mView.getClipToOutline() ========== " + mView.getClipToOutline());
            mView.setClipToOutline(false);
        }

        windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
        mView.setFitsSystemWindows(false);

        // Adding a view that is already attached throws, so repeated show() calls only move on to
        // rescheduling the fade.
        if (!mView.isAttachedToWindow()) {
            windowManager.addView(mView, windowManagerParams);
        }
        // Removing before posting leaves exactly one pending fade, 5000 ms from now.
        myFloatViewHandler.removeCallbacks(rChangeTranslateView);
        myFloatViewHandler.postDelayed(rChangeTranslateView, CHANGE_TRANSLATE_TIME);
    }

    /**
     * 移除浮动按钮
     */
    public void removeView() {
        // Drops pending fade and half-hide runnables and any queued layout messages, so none runs
        // against a removed window.
        myFloatViewHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is nulled and the animation code
            // makes a new one when needed.
            timer.cancel();
            timer = null;
        }
        try {
            // The dialog reference is static, so it is dismissed and cleared here for the next
            // instance.
            if (DalleRioGaeaFloatViewDialog_new.dialogUc != null && DalleRioGaeaFloatViewDialog_new.dialogUc.isShowing()) {
                DalleRioGaeaFloatViewDialog_new.dialogUc.dismiss();
                DalleRioGaeaFloatViewDialog_new.dialogUc = null;
            }

            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mView != null) {
                    Log.i(TAG, "removeWindowView");
                    Log.i(TAG, "mView.isAttachedToWindow() ========== ");
                    try {
                        windowManager.removeView(mView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (mView != null) {
                    Log.i(TAG, "removeWindowView");
                    windowManager.removeView(mView);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //set null
            mHandleView = null;
            mView = null;
            windowManager = null;
        }
        removeAllViews();  //移除视图所有子视图
    }

    /**
     * 菜单数据模型
     */
    private DalleRioMenuData addMenuData(int key, int resourceId, int resourceId_press, String url, String text) {
        // Copies the five arguments into a new DalleRioMenuData.
        DalleRioMenuData menuData = new DalleRioMenuData();
        menuData.setKey(key);
        menuData.setResourceId(resourceId);
        menuData.setResourceId_press(resourceId_press);
        menuData.setUrl(url);
        menuData.setText(text);
        return menuData;
    }

    // One timer and one task are shared by the slide, fade and half-hide animations. Cancelling
    // translateTask before assigning a new one keeps a single animation driving the handle. Only
    // the UI thread sets the timer; a finished task cancels itself, and removeView stops the timer.
    Timer timer;
    TimerTask translateTask;
    // Window position the edge slide starts from, set on ACTION_UP from the finger position minus
    // the touch offset.
    int userPositionX, userPositionY;
    // Grows by 2 on each tick, so the slide speeds up as it goes.
    int moveStep;

    // Slides the window to the docked edge. Example moving left from x=300: steps of 3, 5, 7… give
    // a total of n²+2n px after n ticks, so 288 after 16 ticks and 323 after 17, where x goes
    // below 0 and is clamped.
    private void customTranslateRemove() {
        if (timer == null) {
            timer = new Timer();
        }
        if (translateTask != null) {
            translateTask.cancel();
        }
        moveStep = 1;
        if (mPosition == Position.Left) {
            // Drops cancelled tasks from the timer's queue.
            timer.purge();
            translateTask = new TimerTask() {
                @Override
                public void run() {
                    moveStep += 2;
                    userPositionX -= moveStep;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null) {
                                DalleRioLogUtil.i(TAG, "userPositionX=" + userPositionX);
                                DalleRioLogUtil.i(TAG, "i=" + moveStep);
                                windowManagerParams.x = userPositionX;
                                windowManagerParams.y = userPositionY;
                                // The layout update goes through the handler's UPDATE_VIEWLAYOUT
                                // case rather than being called here.
                                myFloatViewHandler.sendEmptyMessage(UPDATE_VIEWLAYOUT);
                            }
                        }
                    });
                    // Clamp to the edge and stop.
                    if (userPositionX <= 0) {
                        userPositionX = 0;
                        cancel();
                    }
                }
            };
        } else {
            translateTask = new TimerTask() {
                @Override
                public void run() {
                    moveStep += 2;
                    userPositionX += moveStep;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null) {
                                DalleRioLogUtil.i(TAG, "userPositionX=" + userPositionX);
                                DalleRioLogUtil.i(TAG, "i=" + moveStep);
                                windowManagerParams.x = userPositionX;
                                windowManagerParams.y = userPositionY;
                                myFloatViewHandler.sendEmptyMessage(UPDATE_VIEWLAYOUT);
                            }
                        }
                    });
                    // Right-hand counterpart of the left clamp: it stops at x equal to
                    // screenWidth.
                    if (userPositionX >= screenWidth) {
                        userPositionX = screenWidth;
                        cancel();
                    }
                }
            };
        }
        // First tick after 100 ms, then every 15 ms.
        timer.schedule(translateTask, 100, 15);
    }

    // Subtracting the touch offset inside the handle keeps the same point under the finger; for
    // example raw x 500 with a touch 20 px into the handle gives a window x of 480.
    public void updateViewPosition() {
        windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        if (windowManager != null) {
            windowManager.updateViewLayout(mView, windowManagerParams);
        }
    }

    /**
     * 创建手柄View
     */
    private View createHandleView(Context context) {
        //最外
        int dip2px = DalleRioUtil.dip2px(context, 40);
        // This one 40×40 dp params object is shared by the outer layout and mHandleView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px, dip2px);
        lp.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout view = new LinearLayout(getContext());
        view.setLayoutParams(lp);
        view.setOrientation(LinearLayout.HORIZONTAL);

        //最外层
        mHandleView = new RelativeLayout(getContext());
        mHandleView.setLayoutParams(lp);
        mHandleView.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(getContext(), "com_dallerio_float_default_zh_cn"));
        handleTextViewHint = new TextView(getContext());
        RelativeLayout.LayoutParams lpRedPointHinthandle = new RelativeLayout.LayoutParams(
                redPointWidth, redPointHeight);
        // The red dot margins depend on the side; ACTION_UP sets the same values again when a drag
        // changes sides.
        if (mPosition == Position.Left) {
            lpRedPointHinthandle.rightMargin = DalleRioUtil.dip2px(getContext(), 0);
            lpRedPointHinthandle.topMargin = DalleRioUtil.dip2px(getContext(), 0);
            lpRedPointHinthandle.leftMargin = DalleRioUtil.dip2px(getContext(), 30);
            lpRedPointHinthandle.bottomMargin = DalleRioUtil.dip2px(getContext(), 10);
        } else if (mPosition == Position.Right) {
            lpRedPointHinthandle.rightMargin = DalleRioUtil.dip2px(getContext(), 30);
            lpRedPointHinthandle.topMargin = DalleRioUtil.dip2px(getContext(), 0);
            lpRedPointHinthandle.leftMargin = DalleRioUtil.dip2px(getContext(), 0);
            lpRedPointHinthandle.bottomMargin = DalleRioUtil.dip2px(getContext(), 0);
        }
        handleTextViewHint.setLayoutParams(lpRedPointHinthandle);
        handleTextViewHint.setGravity(Gravity.CENTER);
        handleTextViewHint.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_floatview_redpoint"));
        handleTextViewHint.setTextSize(9);
        handleTextViewHint.setTextColor(Color.WHITE);
        handleTextViewHint.getPaint().setFakeBoldText(true);
        // Hidden until a HAVEUSERCENTERHINT message arrives.
        handleTextViewHint.setVisibility(View.INVISIBLE);
        mHandleView.addView(handleTextViewHint);
        // A tap toggles the dialog; it only fires when the touch listener returns false on
        // ACTION_UP.
        mHandleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mHandleView onclick come in");
                DalleRioLogUtil.i(TAG, "mHandleView.setOnClickListener hasMenuShow=" + hasMenuShow());
                if (hasMenuShow()) {
                    closeMenu(mPosition);
                } else {
                    showMenu(mPosition);
                }

            }

        });
        // touchListener's return value decides whether this click listener receives the tap.
        mHandleView.setOnTouchListener(touchListener);
        view.addView(mHandleView);
        return view;
    }


    // isShown is true only when the view and every ancestor are visible and attached to a window.
    public Boolean hasHandleViewShow() {
        if (mView != null && mView.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * 打开
     */
    private void showMenu(Position position) {
        // Static flag on DalleRio, set whenever the menu opens.
        DalleRio.showFloatBtn = true;
        // record the user position before we open the ucDialog
        closeX = windowManagerParams.x;
        closeY = windowManagerParams.y;
        // Handle and container stay invisible while the dialog is up, which also stops
        // rChangeTranslateView from fading it.
        mHandleView.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
        DalleRioGaeaFloatViewDialog_new.dialogUc.show();
    }

    /**
     * 关闭
     */
    private void closeMenu(Position position) {

        try {
            if (mHandleView != null) {
                // Zeroing the margins undoes any negative margin left by the half-hide, so the
                // handle is fully on screen again.
                LayoutParams llp = (LayoutParams) mHandleView.getLayoutParams();
                llp.setMargins(0, 0, 0, 0);
                mHandleView.setLayoutParams(llp);
                windowManagerParams.x = (int) closeX;
                windowManagerParams.y = (int) closeY;
                windowManager.updateViewLayout(mView, windowManagerParams);
                mHandleView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);

                // Restarts the 5 s idle fade now that the handle is visible again.
                myFloatViewHandler.removeCallbacks(rChangeTranslateView);
                myFloatViewHandler.postDelayed(rChangeTranslateView, CHANGE_TRANSLATE_TIME);
            }
        } catch (Exception e) {

        }
    }


    // Reads the static dialog shared with DalleRioGaeaFloatViewDialog_new.
    private boolean hasMenuShow() {
        if (DalleRioGaeaFloatViewDialog_new.dialogUc != null && DalleRioGaeaFloatViewDialog_new.dialogUc.isShowing()) {
            return true;
        }
        return false;
    }

    // Message codes for myFloatViewHandler; the first two show or hide the red dot, and the
    // handler is handed to the dialog in the constructor.
    public static final int HAVEUSERCENTERHINT = 8001;
    public static final int NOHAVEUSERCENTERHINT = 8002;
    public static final int SET_PARAMS = 8003;
    public static final int UPDATE_VIEWLAYOUT = 8004;
    public static final int SET_ALPHA = 8005;

    // Built with no looper argument, so it binds to the looper of the thread that constructs the
    // view, and its messages run on that thread.
    public Handler myFloatViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAVEUSERCENTERHINT:
                    handleTextViewHint.setVisibility(View.VISIBLE);
                    break;
                case NOHAVEUSERCENTERHINT:
                    handleTextViewHint.setVisibility(View.INVISIBLE);
                    break;
                case SET_PARAMS:
                    // Applies the params object carried in msg.obj.
                    mView.setLayoutParams((LayoutParams) msg.obj);
                    break;
                case SET_ALPHA:
                    // alpha counts in tenths, so 7 sets 0.7.
                    mHandleView.setAlpha(alpha / 10f);
                    break;
                case UPDATE_VIEWLAYOUT:
                    windowManager.updateViewLayout(mView, windowManagerParams);
                    break;
            }
        }
    };

    // Delay after the fade starts before the half-hide begins.
    private static final int CHANGE_HALF_TIME = 1000;
    // Current half-hide offset in dp, counted up to 20 and then reset to 0.
    int margin = 0;
    // Every 15 ms adds 1 dp of negative margin on the docked side, pushing the handle past the
    // edge; at 20 dp, half the 40 dp handle, it resets the counter and stops. The fade is finished
    // about 350 ms after it starts, well before this runs.
    Runnable rHiddenHalfView = new Runnable() {
        @Override
        public void run() {
            if (mHandleView != null) {
                DalleRioLogUtil.i(TAG, "myFloatViewHandler:5s后执行了显示半个球");
                final LayoutParams params = (LayoutParams) mHandleView.getLayoutParams();
                if (timer == null) {
                    timer = new Timer();
                }
                if (translateTask != null) {
                    translateTask.cancel();
                }
                translateTask = new TimerTask() {
                    @Override
                    public void run() {
                        margin++;
                        if (mPosition == Position.Left) {
                            params.leftMargin = -DalleRioUtil.dip2px(mContext, margin);
                        }
                        if (mPosition == Position.Right) {
                            params.rightMargin = -DalleRioUtil.dip2px(mContext, margin);
                        }
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        Message msg = new Message();
                                        msg.what = SET_PARAMS;
                                        msg.obj = params;
                                        myFloatViewHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                        if (margin == 20) {
                            margin = 0;
                            cancel();
                        }
                    }
                };
                timer.schedule(translateTask, 100, 15);
                // Drops any duplicate post of this runnable that is still pending.
                myFloatViewHandler.removeCallbacks(this);
            }
        }

    };
    // Idle time after show, close or release before the handle fades.
    private static final int CHANGE_TRANSLATE_TIME = 5000;
    // Opacity in tenths, where 10 is fully opaque.
    int alpha = 10;
    // Runs only while the handle is shown, so a handle hidden behind the open dialog is not faded.
    Runnable rChangeTranslateView = new Runnable() {
        @Override
        public void run() {
            if (mHandleView != null && mHandleView.isShown()) {
                DalleRioLogUtil.i(TAG, "myFloatViewHandler:5s后执行了显示半透明");
                if (timer == null) {
                    timer = new Timer();
                }
                if (translateTask != null) {
                    translateTask.cancel();
                }
                translateTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks every 50 ms apply 0.9, 0.8, 0.7, 0.6, 0.5. When alpha drops to 4
                        // it resets to 10 and the task stops, so the handle rests at 0.5.
                        alpha--;
                        if (alpha < 5) {
                            alpha = 10;
                            cancel();
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHandleView != null) {
                                        myFloatViewHandler.sendEmptyMessage(SET_ALPHA);
                                        DalleRioLogUtil.i(TAG, "alpha=" + alpha / 10f);
                                    }
                                }
                            });
                        }
                    }
                };

                // First tick after 100 ms, then every 50 ms.
                timer.schedule(translateTask, 100, 50);
                myFloatViewHandler.removeCallbacks(rHiddenHalfView);
                // Schedules the half-hide 1 s after the fade starts.
                myFloatViewHandler.postDelayed(rHiddenHalfView, CHANGE_HALF_TIME);
                myFloatViewHandler.removeCallbacks(this);
            }
        }

    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            DalleRioLogUtil.i(TAG, "mHandleView.OnTouchListener hasMenuShow=" + hasMenuShow());
            // Any touch while the dialog is closed brings the faded handle back to full opacity
            // and the default background.
            if (!hasMenuShow()) {
                if (mHandleView != null) {
                    mHandleView.setAlpha(1f);
                    mHandleView.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(getContext(), "com_dallerio_float_default_zh_cn"));
                }
            }
            // Clears the half-hide margins so the handle is fully visible while it is touched or
            // dragged.
            if (mHandleView != null) {
                LayoutParams mparams = (LayoutParams) mHandleView.getLayoutParams();
                mparams.leftMargin = 0;
                mparams.rightMargin = 0;
                mparams.topMargin = 0;
                mparams.bottomMargin = 0;
                mHandleView.setLayoutParams(mparams);
                mHandleViewWith = mHandleView.getWidth();
                x = event.getRawX();
                y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Offsets of the finger inside the handle, which updateViewPosition
                        // subtracts to place the window.
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        startX = event.getRawX();
                        startY = event.getRawY();
                        isMove = false;
                        isMoveFlag = false;
                        Log.i(TAG, "startX:" + startX + "====startY:" + startY);
                        DalleRioLogUtil.i(TAG, "mTouchX:" + mTouchX + "====mTouchY:" + mTouchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (hasMenuShow()) {
                            isMove = false;
                            isMoveFlag = false;
                            return false;
                        }
                        Log.i(TAG, "startY:" + startY + "====y:" + y);
                        // A drag starts once the finger moves more than 35 px from the down point
                        // on an axis where its raw coordinate is also above 35; for example a down
                        // at x=200 moved to 230 stays a tap, and moved to 240 drags.
                        if ((x > 35 && Math.abs(startX - x) > 35)
                                || (y > 35 && Math.abs(startY - y) > 35)) {
                            isMove = true;
                            isMoveFlag = true;
                            updateViewPosition();
                        } else {
                            isMoveFlag = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastX = event.getRawX();
                        if (isMove) {
                            isMove = false;
                            // Half the screen width decides the side; on a 1080 px screen a
                            // release at x=600 docks right.
                            int limitX = screenWidth / 2;
                            mHandleView.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(getContext(), "com_dallerio_float_default_zh_cn"));
                            mparams = (LayoutParams) mHandleView.getLayoutParams();
                            RelativeLayout.LayoutParams lpRedPointHinthandle = new RelativeLayout.LayoutParams(DalleRioUtil.dip2px(mContext,
                                    10), DalleRioUtil.dip2px(mContext, 10));
                            if (y - mTouchY <= 10) {// up
                                mparams.bottomMargin = 0;
                            }
                            if (y + mTouchY >= screenheight - 10) {// bottom
                                mparams.topMargin = 0;
                            }
                            if (x <= limitX) { // positionLeft
                                // set leftResource
                                lpRedPointHinthandle.rightMargin = DalleRioUtil.dip2px(mContext,
                                        0);
                                lpRedPointHinthandle.topMargin = DalleRioUtil.dip2px(mContext,
                                        0);
                                lpRedPointHinthandle.leftMargin = DalleRioUtil.dip2px(mContext,
                                        30);
                                lpRedPointHinthandle.bottomMargin = DalleRioUtil.dip2px(
                                        mContext, 0);
                                mPosition = Position.Left;
                            } else {
                                Log.i(TAG, "up:" + "positionRight" + " RightResource");
                                lpRedPointHinthandle.rightMargin = DalleRioUtil.dip2px(mContext,
                                        30);
                                lpRedPointHinthandle.topMargin = DalleRioUtil.dip2px(mContext,
                                        0);
                                lpRedPointHinthandle.leftMargin = DalleRioUtil.dip2px(mContext,
                                        0);
                                lpRedPointHinthandle.bottomMargin = DalleRioUtil.dip2px(
                                        mContext, 0);
                                mPosition = Position.Right;
                            }
                            mHandleView.setLayoutParams(mparams);
                            handleTextViewHint.setLayoutParams(lpRedPointHinthandle);

                            // The slide starts from the window's current position, not from the
                            // edge.
                            userPositionX = (int) (x - mTouchX);
                            userPositionY = (int) (y - mTouchY);
                            customTranslateRemove();
                            // Saves only the side, as 0 or screenWidth, plus y; the constructor
                            // and show() read these back.
                            DalleRioSharedPreferencesUtil.setFloatPositonX(mContext,
                                    (mPosition == Position.Left) ? 0 : screenWidth);
                            DalleRioSharedPreferencesUtil.setFloatPositonY(mContext, userPositionY);

                        }
                        // Resets the offsets so a stray move before the next down does not use
                        // stale values.
                        mTouchX = mTouchY = 0;
                        // Under 10 px of travel on both axes counts as a tap, so the click listener
                        // still runs.
                        if (Math.abs(startX - lastX) < 10 && Math.abs(startY - y) < 10) {
                            isMoveFlag = false;
                        } else {
                            isMoveFlag = true;
                        }

                        DalleRioLogUtil.i(TAG, "isMoveFlag:" + isMoveFlag);
                        // Every release restarts the 5 s countdown to the fade.
                        myFloatViewHandler.removeCallbacks(rChangeTranslateView);
                        myFloatViewHandler.postDelayed(rChangeTranslateView, CHANGE_TRANSLATE_TIME);

                        break;
                }
                // Returning true consumes the event; on ACTION_UP a false result lets the click
                // listener see a tap.
                return isMoveFlag;
            }
            // With no handle view the event is not consumed.
            return false;
        }

    };
}
