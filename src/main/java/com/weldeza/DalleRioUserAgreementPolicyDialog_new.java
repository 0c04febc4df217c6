/*
 * Shows a non-cancelable consent dialog with two toggle rows, one for the user agreement and one
 * for the privacy policy, plus two scrolling text areas whose contents are fetched over HTTP.
 * showAgreementDialog stores the context and listener, then posts showDialog to the UI thread.
 * showDialog builds the views, wires the click handlers, presets the two consent flags by
 * language, and redraws before showing. Two background threads each fetch one text and hand it to
 * the handler with message code 1 or 2. The confirm button is enabled only while both flags are
 * true; pressing it dismisses the dialog and starts the login center.
 */
package com.weldeza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.view.MainDialog;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DalleRioUserAgreementPolicyDialog_new
{
	private final String TAG = "DalleRioUserAgreementPolicyDialog_new";
	private Context mContext;
	private View.OnClickListener mClickListener;
	public MainDialog userAgreementDialog;
	/**
	 * Consent flags read by setVisibility; the row listeners flip them, and showDialog may preset
	 * both to true.
	 */
	private boolean isUserAgreement = false;
	private boolean isUserPolicy = false;
	
	private RelativeLayout rl_myagreet1,rl_myagreet2;
	private TextView txt_agree1,txt_agree2;
	private TextView tv_detail_useragreement,tv_detail_useragreement2;
	private ImageView im_detail_useragreement1,im_detail_userunagreement1;
	private ImageView im_detail_useragreement2,im_detail_userunagreement2;
	private TextView tv_registagreement;
	private TextView tv_registpolicy;
	private Button agreeBtn;
	private ImageView im_closebtn;
	
	private void initGaeaLoginCenter(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dialog object is reused while non-null, and the confirm click sets it back to null
		// so the next show builds a fresh one. setContentView still runs every time, so all view
		// fields below are looked up again on each call.
		if (userAgreementDialog == null) {
			userAgreementDialog = new MainDialog(context, context.getResources()
					.getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		
		userAgreementDialog.setCancelable(false);
		userAgreementDialog.setContentView(DalleRioRhelperUtil
				.getLayoutResIDByName(context, "com_dallerio_regist_policy_new"));
		RelativeLayout registLayout = (RelativeLayout) userAgreementDialog
				.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,
						"ll_registpolicy_root"));
		
		im_closebtn = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "im_closebtn"));
		// The close button is hidden, but setListener still gives it a click handler.
		im_closebtn.setVisibility(View.INVISIBLE);

		agreeBtn = (Button) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "btn_xieyi_commit"));
	
		rl_myagreet1 = (RelativeLayout) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "rl_myagreet1"));
		rl_myagreet2 = (RelativeLayout) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "rl_myagreet2"));
		
		im_detail_useragreement1 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "im_agree_kuang1"));
		im_detail_userunagreement1 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "im_unagree_kuang1"));
		im_detail_useragreement2 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "im_agree_kuang2"));
		im_detail_userunagreement2 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "im_unagree_kuang2"));

		tv_detail_useragreement = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "tv_detail_useragreement"));
		// Static labels come from string resources resolved by name through the helper, not from
		// the network.
		tv_detail_useragreement.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_useragreement"));
		
		tv_detail_useragreement2 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "tv_detail_useragreement2"));
		tv_detail_useragreement2.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_privatepolicy"));
		
		txt_agree1 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "txt_agree1"));
		txt_agree1.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
		
		txt_agree2 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "txt_agree2"));
		txt_agree2.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
		
		tv_registagreement = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "tv_registagreement"));
		tv_registagreement.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Each fetch runs off the UI thread because searchRequest blocks on the network; the
		// result travels back as a Message, and the TextView is updated only inside the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Query parameters are joined by plain string concatenation without URL encoding,
				// so gameId and language are sent exactly as GaeaConfig returns them.
				String UserAgreementStr = searchRequest(GaeaConfig.getUserAgreementURL() + "?gameId=" + GaeaConfig.getGameID() + "&language=" + GaeaConfig.getLanguage() );
				DalleRioLogUtil.i(TAG, "PrivacyPolicy response ===> " + UserAgreementStr);
				Message msg = Message.obtain();
				msg.obj = UserAgreementStr;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
		tv_registpolicy = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil
						.getIdResIDByName(context, "tv_registpolicy"));
		tv_registpolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String PrivacyPolicyStr = searchRequest(GaeaConfig.getPrivacyPolicyURL() + "?gameId=" + GaeaConfig.getGameID() + "&language=" + GaeaConfig.getLanguage() );
				DalleRioLogUtil.i(TAG, "PrivacyPolicy response ===> " + PrivacyPolicyStr);
				Message msg = Message.obtain();
				msg.obj = PrivacyPolicyStr;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
		userAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	/**
	 * Blocks the calling thread for up to 15 s to connect and 10 s per read. On status 200 the
	 * body lines are joined, each followed by "\n". Any other status yields "code,message", for
	 * example "404,Not Found". Either result passes through ToDBC and then StringFilter. Any
	 * exception returns "".
	 */
	public String searchRequest(String gsearchURL) {
		try {
			StringBuilder response = new StringBuilder();
			Log.v("gsearch", "gsearch url:" + gsearchURL);
			URL url = new URL(gsearchURL);
            // 打开连接  
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();
			httpconn.setReadTimeout(10000);
			httpconn.setConnectTimeout(15000);
			httpconn.setRequestMethod("GET");
			httpconn.setDoInput(true);
            // 连接  
			httpconn.connect();
			// Only status 200 counts as success; redirects and other 2xx codes take the else
			// branch and show their status text instead of a body.
			if (httpconn.getResponseCode() == 200) {
				StringBuilder strBuff = new StringBuilder();
                // 获取输入流
				BufferedReader input = new BufferedReader(
						new InputStreamReader(httpconn.getInputStream()), 8192);
				String strLine = "";
				while ((strLine = input.readLine()) != null) {
					DalleRioLogUtil.i(TAG, "strLine : " + strLine);
					strLine.replaceAll("\n", "");
					strBuff.append(strLine + "\n");
				}
                // 关闭输入流  
				input.close();
				response = strBuff;
			} else {
				response.append(httpconn.getResponseCode() + ","
						+ httpconn.getResponseMessage());
			}
			String str_DBC = DalleRioUtil.ToDBC(response.toString());
			return DalleRioUtil.StringFilter(str_DBC);

		} catch (Exception e) {
			e.getStackTrace();
			try {
				return "";
			} catch (Exception e2) {
				e2.getStackTrace();
			}
		}
		return "";
	}
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * the setText calls run there. Code 1 fills the agreement area and code 2 the policy area.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_registagreement.setText("" + msg.obj);
			} else if (msg.what == 2) {
				tv_registpolicy.setText("" + msg.obj);
			}
		}

	};
	/**
	 * The context must be an Activity, because it is cast for runOnUiThread, the window manager
	 * and isFinishing. Both arguments are stored in fields so showDialog can be called with no
	 * parameters.
	 */
	public void showAgreementDialog(final Context context, final View.OnClickListener listener){
		mContext = context;
		mClickListener = listener;
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog();
			}
		});
	}
	public void showDialog(){
		
		// Order matters: views must be inflated and assigned before setListener and setVisibility
		// dereference them.
		initGaeaLoginCenter(mContext);
		setListener(mContext,mClickListener);
		WindowManager wm = ((Activity) mContext).getWindowManager(); 
		final int width = wm.getDefaultDisplay().getWidth();
		final int height = wm.getDefaultDisplay().getHeight();
		// Pre-check both agreements except for languages that need explicit consent
		if(!GaeaConfig.getLanguage().equals("ko-KR") && !GaeaConfig.getLanguage().equals("zh-Hant-TW")){
			isUserPolicy = true;
			isUserAgreement = true;
		}
		setVisibility();
		// A dialog is not shown over an activity that is already finishing; the method then
		// returns with the views built but hidden.
		if(!((Activity) mContext).isFinishing()){
			userAgreementDialog.show();
		}else{
			return;
		}
	}
	private void setListener(final Context context,final View.OnClickListener listener){
		
		im_closebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends code 2 with the dialog as payload to the shared DalleRio handler before
				// dismissing it.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = userAgreementDialog;
				DalleRio.DalleRioHandler.sendMessage(msg);
				userAgreementDialog.dismiss();
			}
		});
		// The listener itself is never called here; only whether it is non-null decides if the
		// confirm button gets a handler.
		if(listener != null){
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userAgreementDialog.dismiss();
					userAgreementDialog = null;
					// Stores false through setPolicyShow, then hands control to the login center
					// with the application context from GaeaConfig.
					DalleRioSharedPreferencesUtil.setPolicyShow(context, false);
					DalleRioGaeaLoginCenter
					.gaeaLoginCenter(GaeaConfig.getContext(),
							DalleRio.iGaeaLoginCenterListener,false);
				}
			});
		}
		
		// Each row toggles one flag and redraws. For example, with both flags true, tapping row 1
		// sets isUserAgreement to false, and setVisibility disables the button and dims it to
		// alpha 0.5.
		rl_myagreet1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isUserAgreement){
					isUserAgreement = false;
				}else{
					isUserAgreement = true;
				}
				setVisibility();
			}
		});
		rl_myagreet2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isUserPolicy){
					isUserPolicy = false;
				}else{
					isUserPolicy = true;
				}
				setVisibility();
			}
		});

	}
	/**
	 * Each checkbox is a pair of stacked images, with exactly one visible. The button is enabled
	 * at full opacity only when both flags are true, and otherwise disabled at half opacity.
	 */
	private void setVisibility(){
		//判断用户是否同意隐私以及使用协议
		if(isUserPolicy && isUserAgreement){
			agreeBtn.setEnabled(true);
			agreeBtn.setAlpha(1f);
		}else{
			agreeBtn.setEnabled(false);
			agreeBtn.setAlpha(0.5f);
		}
		
		if(this.isUserAgreement){
			im_detail_userunagreement1.setVisibility(View.INVISIBLE);
			im_detail_useragreement1.setVisibility(View.VISIBLE);
		}else{
			im_detail_userunagreement1.setVisibility(View.VISIBLE);
			im_detail_useragreement1.setVisibility(View.INVISIBLE);
		}
		
		if(this.isUserPolicy){
			im_detail_userunagreement2.setVisibility(View.INVISIBLE);
			im_detail_useragreement2.setVisibility(View.VISIBLE);
		}else{
			im_detail_userunagreement2.setVisibility(View.VISIBLE);
			im_detail_useragreement2.setVisibility(View.INVISIBLE);
		}
	}
}
