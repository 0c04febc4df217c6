/*
 * Shows a plain untitled activity whose only job is to start DalleRioGaeaVersionManage with the
 * latest version value from DalleRioAdstrack. A tap anywhere on its empty layout, or the back key,
 * finishes it.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.weldeza.util.DalleRioGaeaVersionManage;

public class GaeaUpdateVersionActivity extends Activity {
    static String TAG = "GaeaUpdateVersionActivity";
    LinearLayout layout;
    /**
     * Static guard checked at the start of onCreate; it is set back to false before onCreate
     * returns, so each new creation runs the whole block again.
     */
    static boolean bCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DalleRioLogUtil.i(TAG, "GaeaUpdateVersionActivity oncreate");

        if( bCreated != true ){
            bCreated = true;
            // requestWindowFeature has to run before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            setContentView(layout);


                DalleRioLogUtil.i(TAG, "new出来的透明的activity：" + this);
                DalleRioLogUtil.i(TAG, "new出来的透明的activity_context：" + this);
                DalleRioGaeaVersionManage.dalleRioVersionManage(this, DalleRioAdstrack.latest_version);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //随便点一下就finish掉自身了
                        finish();
                    }
                });
            bCreated = false;
        }
    }

    //监听back键 点击back键可以finish掉
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, and held-key repeats fall through to the default
        // handling; returning false after finish leaves the event unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {// 监控/拦截/屏蔽返回键
            System.out.println("按下了back键   onKeyDown()");
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "called ondestroy");
    }
}
