/*
 * Fetches a notice from the server and shows it as a view added straight to the WindowManager, not
 * as a Dialog. dalleRioNotice inflates the layout, sizes the window from the Activity's display,
 * creates a handler and sends an async GET. On a response with code 0, it sets the title and, when
 * can_close is 0, hides the close button. It then queues message 1 to load the HTML content and
 * message 2 to add the view, in that order, so the content is loaded before the window appears.
 * The close button removes the view. Each call overwrites every static field.
 */
package com.weldeza.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioRhelperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class DalleRioGaeaNotice {

	private  static final String TAG = "DalleRioGaeaNotice";
	/**
	 * The view that handler case 2 adds to the window and the close button removes.
	 */
	public static View rootViewNotice;

	static WebView gaeanoticewebview = null;

	static LinearLayout gaeanoticerela = null;
	static TextView gaeanoticetitle = null;

	static Button gaeanoticeclose = null;

	/**
	 * Replaced on each dalleRioNotice call; onComplete reads this field when the response arrives,
	 * so a later call in between gets the message instead.
	 */
	static Handler handler;

	@SuppressLint("SetJavaScriptEnabled")

	 public static void dalleRioNotice(final  Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		rootViewNotice = LayoutInflater.from(context).inflate(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_skin_notice"),null);
		
		gaeanoticetitle = (TextView) rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "gaeanoticetitle"));
		gaeanoticewebview = (WebView) rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "gaeanoticewebview"));
		
		// Scripts inside the server-supplied HTML content will run in this web view.
		gaeanoticewebview.getSettings().setJavaScriptEnabled(true);
		gaeanoticewebview.setBackgroundColor(0xFF000000);
		gaeanoticewebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		gaeanoticeclose = (Button)rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "gaeanoticeclose"));
		gaeanoticerela = (LinearLayout)rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "gaeanoticerela"));
		
		final WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
   		//创建LayoutParams对象
   		final WindowManager.LayoutParams mWindowManagerParams = new WindowManager.LayoutParams();

		mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Alpha 0.8 makes the whole notice window partly transparent, not just its background.
		mWindowManagerParams.alpha = 0.8f;
		mWindowManagerParams.gravity = Gravity.CENTER;
		mWindowManagerParams.x = 0;
        mWindowManagerParams.y = 0;

		// Context must be an Activity for the casts below; another Context throws
		// ClassCastException. If the orientation is neither landscape nor portrait, width and
		// height keep the LayoutParams defaults.
		if (context.getResources().getConfiguration().orientation == context.getResources().getConfiguration().ORIENTATION_LANDSCAPE)
		{
			DalleRioLogUtil.i(TAG,"当前是横屏");
			
			// In landscape the display height is the short side, so it is stored as screenWidth.
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			int screenHeigth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			
			DalleRioLogUtil.i(TAG,"screenWidth："+screenWidth);
			DalleRioLogUtil.i(TAG,"screenHeigth："+screenHeigth);
			DalleRioLogUtil.i(TAG,"screenWidth*0.8："+screenWidth*8/10);
			DalleRioLogUtil.i(TAG,"screenHeight："+screenWidth*8/10*4/3);
			
			// Height is 80% of the short side and width is 4/3 of that. On a 1920x1080 landscape
			// display: 1080*8/10 = 864 high and 864*4/3 = 1152 wide, in left-to-right integer
			// math.
			mWindowManagerParams.height = screenWidth*8/10;
			mWindowManagerParams.width = screenWidth*8/10*4/3;
			
        }
        else if (context.getResources().getConfiguration().orientation == context.getResources().getConfiguration().ORIENTATION_PORTRAIT)
		{
			DalleRioLogUtil.i(TAG,"当前是竖屏");

			// In portrait the same sizes are swapped: on 1080x1920, width 864 and height 1152, so
			// the window is taller than wide.
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int screenHeigth = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			
			DalleRioLogUtil.i(TAG,"screenWidth："+screenWidth);
			DalleRioLogUtil.i(TAG,"screenHeigth："+screenHeigth);
			DalleRioLogUtil.i(TAG,"screenWidth："+screenWidth*8/10);
			DalleRioLogUtil.i(TAG,"screenlength："+screenWidth*8/10*4/3);
			
			mWindowManagerParams.width = screenWidth*8/10;
			mWindowManagerParams.height = screenWidth*8/10*4/3;
        }

		// The handler is created on the calling thread, so dalleRioNotice must be called on a
		// thread with a Looper. Handled view work runs on that thread.
		handler = new Handler()
        {
 
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                
                case 1:
					gaeanoticewebview.loadData((String)msg.obj, "text/html; charset=utf-8", "UTF-8");
					
					DalleRioLogUtil.i(TAG, "handler content:"+msg.obj);
					
                    break;
                case 2:
                	// Runs only after message 1, because both are queued to this handler in that
                	// order.
                	mWindowManager.addView(rootViewNotice, mWindowManagerParams);
                	break;
                }
            }
        };
        
		

		gaeanoticeclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removes the view from the WindowManager captured when this call built it.
				mWindowManager.removeView(rootViewNotice);
				
				DalleRio.LOGIN_AUTH_DATA.equals("");
			}
		});

		
		// The sdk_version is a fixed string sent with every request; the other values come from
		// DalleRio's static fields.
		Bundle parameters = new Bundle();
		parameters.putString("sdk_version", "1.4.0");
		parameters.putString("client_version", DalleRio.ClientVersion);
		parameters.putString("product_id", DalleRio.GAME_ID);
		parameters.putString("platform", "android");
		// The three exception callbacks are empty, so a failed request shows nothing and logs
		// nothing here.
		DalleRioNetUtils.asyncRequest(DalleRio.REQUEST_NOTICE_MSG, parameters, "GET",
				new DalleRio.IRequestListener() {
					@Override
					public void onMalformedURLException(MalformedURLException ex) {
					}

					@Override
					public void onIOException(IOException ex) {
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
					}

					@Override
					public void onComplete(String response) {
						DalleRioLogUtil.i(TAG,response);
						try {
							JSONObject json = new JSONObject(response);

							String code_str = json.getString("code");
							String message_str = json.getString("message");
							String data_str = json.getString("data");
						
							int code_int = Integer.parseInt(code_str);
							
							// Only code 0 shows the notice. Other codes show nothing. A missing
							// key or non-numeric field goes to DalleRioExceptionUtil and nothing
							// is shown.
							if(code_int==0){
						
								JSONObject json_data = new JSONObject(data_str);
							
								final String title= json_data.getString("title");
								final String content= json_data.getString("content");
								String can_close= json_data.getString("can_close");
								
								// A can_close of "0" hides the close button; any other number
								// leaves it visible, and a non-numeric value goes to the catch
								// below before anything is shown.
								if(Integer.parseInt(can_close)==0){
									gaeanoticeclose.setVisibility(View.GONE);
								}
								
								DalleRioLogUtil.i(TAG,"title："+ title);
								DalleRioLogUtil.i(TAG,"content："+ content);
								// The title is set directly in this callback, while the content
								// and the window go through the handler.
								gaeanoticetitle.setText(title);
								
								Message msg_webview = new Message();
		                        msg_webview.what = 1;
		                        msg_webview.obj = content;
		                        handler.sendMessage(msg_webview);
		                        
		                        Message msg_pop = new Message();
		                        msg_pop.what = 2;
		                        handler.sendMessage(msg_pop);
								

							}else{
								DalleRio.LOGIN_AUTH_DATA.equals("");
							}
						}catch (Exception e){
							DalleRioExceptionUtil.handle(e);
						}
					}
				});
    }
}
