/*
 * Builds and shows a fixed-size dialog with a banner of notice images and a "not today" toggle.
 * initBanner picks the banner items from PassportRequest.bannerItemList, then GaeaConfig, and
 * otherwise uses a single placeholder item. The adapter's bindImage does not load images itself;
 * it posts message 4 to the static handler, which sets a placeholder background, asks
 * DalleRioImageUtil for a local bitmap and, when a link exists, makes the image open it. Closing
 * the dialog saves the current date through DalleRioSharedPreferencesUtil only when the toggle is
 * checked. All state is static and shared by the listeners, the handler and initBanner, so
 * dalleRioNotice must run before the handler gets any message that reads it.
 */
package com.weldeza.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adapter.BannerAdapter;
import com.dallerio.android.adstrack.PassportRequest;
import com.dallerio.android.model.BannerItem;
import com.dallerio.android.utils.DalleRioImageUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.InterfaceBitmap;
import com.dallerio.android.view.Banner;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the login notice banner in a dialog. All fields are static, so each call to dalleRioNotice
 * replaces the dialog, views and adapter left by the previous call.
 */
public class DalleRioGaeaLoginNotice {

	private  static final String TAG = "DalleRioGaeaLoginNotice";
	public static View rootViewNotice;
	/**
	 * Set by dalleRioNotice; handler case 4 uses it to look up the placeholder drawable and to
	 * start the link activity or web view.
	 */
	static Context mContext = null;
	static WebView gaeanoticewebview = null;

	static Banner banner;
	static BannerAdapter adapter;
	static ImageView btn_close;
	public static Dialog dialog;
	static RelativeLayout tl_isNoToday;
	/**
	 * Exactly one of these two is visible at a time after a click, matching isNoticeDialogShow.
	 */
	static ImageView im_checked,im_unchecked;
	/**
	 * True means the "not today" box is unchecked. dalleRioNotice does not reset it, so the last
	 * choice carries into the next dialog.
	 */
	static boolean isNoticeDialogShow=true;
	/**
	 * initBanner assigns a list reference, so when PassportRequest's list is chosen, mDatas is
	 * that same list object, and getData's clear empties it.
	 */
	static List<BannerItem> mDatas=new ArrayList<>();
	static ImageView mImageView;

	 public static void dalleRioNotice(final Context context){
		mContext=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		rootViewNotice = LayoutInflater.from(context).inflate(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_login_notice"),null);
		// The theme is looked up by resource name at run time, like every view id and layout in
		// this class.
		dialog=new Dialog(context,  DalleRioRhelperUtil.getStyleIdByName( context, "Translucent_NoTitle"));
		dialog.setContentView(rootViewNotice);
		// Touching outside does not dismiss the dialog; the close button's listener does.
		dialog.setCanceledOnTouchOutside(false);
		// Each call appends its dialog to the shared DalleRio.dialogs list; dismissing here does
		// not remove it.
		DalleRio.dialogs.add(dialog);
		DalleRioLogUtil.i(TAG, "DalleRio.dialogs.size()="+DalleRio.dialogs.size());
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootViewNotice.getLayoutParams();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		// 500 by 300 dp, converted to pixels for this context's density.
		dialogWindow.setLayout(DalleRioUtil.dip2px( context,500.0f),DalleRioUtil.dip2px( context,300.0f));
		banner=rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,"banner_notice"));
		btn_close=rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,"im_close_btn"));
		tl_isNoToday=rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,"rl_isNoToday"));
		im_checked=rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,"im_checked"));
		im_unchecked=rootViewNotice.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,"im_unchecked"));
		// Must follow the findViewById calls, since initBanner sets the adapter on the banner
		// field.
		DalleRioGaeaLoginNotice.initBanner(context);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date is stored only when the box is checked (flag false); either way the
				// dialog is dismissed.
				if(!DalleRioGaeaLoginNotice.isNoticeDialogShow){
					DalleRioSharedPreferencesUtil.setNoticeDialogShow(context,new Date());
				}
				dialog.dismiss();
			}
		});

		tl_isNoToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag and swaps which check image is visible, so repeated clicks
				// alternate checked and unchecked.
				if(DalleRioGaeaLoginNotice.isNoticeDialogShow){
					DalleRioGaeaLoginNotice.isNoticeDialogShow=false;
					DalleRioGaeaLoginNotice.im_checked.setVisibility(View.VISIBLE);
					DalleRioGaeaLoginNotice.im_unchecked.setVisibility(View.GONE);
				}else{
					DalleRioGaeaLoginNotice.isNoticeDialogShow=true;
					DalleRioGaeaLoginNotice.im_checked.setVisibility(View.GONE);
					DalleRioGaeaLoginNotice.im_unchecked.setVisibility(View.VISIBLE);
				}
			}
		});

		dialog.show();

	}

		private void getNetData() {
			Log.d(TAG, "getNetData: ");
		}

	/**
	 * Created with no Looper argument during class initialisation, so it runs on the thread that
	 * first loads this class. Case 3 re-binds the adapter; case 4 binds one banner image.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 1:
					gaeanoticewebview.loadData((String)msg.obj, "text/html; charset=utf-8", "UTF-8");
					DalleRioLogUtil.i(TAG, "handler content:"+msg.obj);
					break;
				case 3:
					banner.setBannerAdapter(adapter);
					banner.notifyDataHasChanged();
					DalleRioLogUtil.i("HDDIM","bindImage:"+"1111");
					break;
				case 4:
					// The keys "imageView" and "bannerItem" must match those put into the map by
					// bindImage.
					Map<String,Object> map = (HashMap<String,Object>)msg.obj;
					final ImageView imageView = (ImageView) map.get("imageView");
					final BannerItem bannerItem =(BannerItem) map.get("bannerItem");
					DalleRioLogUtil.i(TAG,"imageView:"+imageView.getId());
					DalleRioLogUtil.i(TAG,"imageURL:"+bannerItem.getImageURL());
					DalleRioLogUtil.i(TAG,"linkURL:"+bannerItem.getLinkURL());
					 // The placeholder background shows until a bitmap arrives, and stays if none
					 // does.
					 imageView.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(mContext,"com_dallerio_notice_cache"));
					DalleRioImageUtil.getInstance().getLocalImage(bannerItem.getImageURL(), new InterfaceBitmap() {
						@Override
						public void getDataOfBitmap(String url, Bitmap bitmapLocal) {
							// With a null bitmap the image keeps the placeholder and gets no click
							// listener.
							if(bitmapLocal!=null){
								imageView.setImageBitmap(bitmapLocal);
								DalleRioLogUtil.i(TAG,"getLinkURL:"+bannerItem.getLinkURL());
								// A click listener is attached only when the item has a non-empty
								// link, so items without one are not clickable.
								if (!DalleRioStringUtil.isEmpty(bannerItem.getLinkURL())) {

									imageView.setOnClickListener(
											new View.OnClickListener() {

												public void onClick(View v) {

													DalleRioLogUtil.i(TAG,"getLinkURL:"+bannerItem.getLinkURL());
													if (!DalleRioStringUtil.isEmpty(bannerItem.getLinkURL())) {
														// The show position picks one bit of the browser
														// flags. Position 2 gives mask 4 (binary 100). If
														// that bit is set, the link opens in an external
														// browser. Otherwise it opens in
														// DalleRioNoticeWebview, which needs mContext to be
														// an Activity.
														int mPosition=1<<bannerItem.getShowPosition();
														if ((GaeaConfig.getBrowserOpen()&mPosition)>0){
															Uri uri = Uri.parse(bannerItem.getLinkURL());
															Intent intent = new Intent(Intent.ACTION_VIEW, uri);
															mContext.startActivity(intent);
														}else{
															new DalleRioNoticeWebview((Activity) mContext, bannerItem).show();
														}
													}

												}
											});

								}
							}

						}
					});




					break;
				default:
					break;
			}
		}
	};

	static void getData() {
		// Clears whatever list mDatas refers to at this moment, then points mDatas at GaeaConfig's
		// list.
		mDatas.clear();
		mDatas= GaeaConfig.getBannerItemList();
	}
	/**
	 * Order of choice: a non-empty PassportRequest list, then a non-empty GaeaConfig list, then
	 * one placeholder item. For example, with 0 passport items and 2 config items, the banner
	 * shows those 2; with neither, it shows one item holding only the empty-notice drawable id.
	 */
	static void initBanner(Context context) {
		// A fresh list here keeps the placeholder branch from adding to a list shared with
		// PassportRequest or GaeaConfig.
		mDatas = new ArrayList<>();
		if(PassportRequest.bannerItemList !=null &&PassportRequest.bannerItemList.size()>0){
			mDatas=PassportRequest.bannerItemList;
		}else if(GaeaConfig.getBannerItemList() !=null &&GaeaConfig.getBannerItemList().size()>0){
			mDatas= GaeaConfig.getBannerItemList();
		}else{
			BannerItem bannerItem =new BannerItem();
			bannerItem.setImageResouceId(DalleRioRhelperUtil.getDrawableResIDByName(context,"com_dallerio_notice_empty"));
			mDatas.add(bannerItem);

		}
		adapter = new BannerAdapter<BannerItem>(mDatas) {
			@Override
			public void bindTips(TextView tv, BannerItem bannerItem) {
			}

			@Override
			public void bindImage(final ImageView imageView, final BannerItem bannerItem) {
				// A new Message per bind; the map carries both the view and its item because a
				// Message has only one obj slot.
				Message message=new Message();
				message.what=4;
				HashMap<String,Object> map=new HashMap<>();
				map.put("imageView",imageView);
				map.put("bannerItem",bannerItem);
				message.obj=map;
				// Queued, not run inline, so the image is set later on the handler's thread, after
				// bindImage returns.
				handler.sendMessage(message);


			}
		};
		banner.setBannerAdapter(adapter);
		banner.notifyDataHasChanged();
	}

	/**
	 * Reads the whole response into memory in 100 KB chunks and decodes it as one bitmap. It
	 * returns null on a malformed URL, on an IO error, or when BitmapFactory cannot decode the
	 * bytes.
	 */
	static Bitmap getWebPicture(String url) {
		Bitmap bitmapNet = null;
		try {
			URL picUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) picUrl
					.openConnection();
			connection.setRequestMethod("GET");
			// 设置连接超时为5秒
			connection.setConnectTimeout(5000);
			// 连接
			connection.connect();
			// 获得输入流
			InputStream in = connection.getInputStream();
			// The chunk size limits each read, not the total image size; the ByteArrayOutputStream
			// grows as needed.
			byte[] inittemp = new byte[100 * 1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = in.read(inittemp)) != -1) {
				bos.write(inittemp, 0, len);
			}
			byte[] temp = bos.toByteArray();
			bitmapNet = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			bos.close();
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmapNet;
	}
}
