/*
 * Shows the login-type picker: a dialog whose grid holds one icon per login type turned on in
 * GaeaConfig, or skips it for WeldeZaRegist when saved accounts exist and no back button is asked
 * for. gaeaLoginCenter stores the listener and flag in static fields, then runs initData to
 * rebuild icon and initGaeaLoginCenter to build or refresh the dialog. A tapped icon passes its
 * logo code to DalleRioGaeaLoginCenterFirst, which reads dialogLoginCenter back from here. All
 * state is static, so one picker exists at a time, and a new call replaces the listener that
 * earlier grid clicks will use.
 */
package com.weldeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.model.GaeaLogoImage;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;
import com.weldeza.login_new.GaeaLoginCenterTwice;
import com.weldeza.login_new.WeldeZaRegist;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class DalleRioGaeaLoginCenter {
	private final static String TAG = "DalleRioGaeaLoginCenter";

	/**
	 * Shared with DalleRioGaeaLoginCenterFirst, which dismisses it for the Gaea login and hands it
	 * to the guest registration; null until the first initGaeaLoginCenter.
	 */
	public static MainDialog dialogLoginCenter;
	static GridView gv_logincenter;
	static LoginIconGvAdapter loginIconGvAdapter;

	/**
	 * Replaced by a new list on every initData call; initGaeaLoginCenter then points the adapter
	 * at it, so the adapter must not keep its own copy.
	 */
	static ArrayList<GaeaLogoImage> icon;

	/**
	 * Holds the saved-account cursor only while gaeaLoginCenter runs; the finally block closes it
	 * and sets it back to null.
	 */
	public static Cursor c = null;

	static RelativeLayout rl_root;
	static ImageView btnBack;

	/**
	 * Logo codes passed to DalleRioGaeaLoginCenterFirst.gaeaLoginCenterFirst, whose switch uses
	 * the same values 1 to 5.
	 */
	public static final int GOOGLELOGO = 1;
	public static final int FACEBOOKLOGO = 2;
	public static final int TWITTERLOGO = 3;
	public static final int GUESTLOGO = 4;
	public static final int GAEALOGO = 5;

	/**
	 * Caches one grid cell's views in the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolderLoginList {
		ImageView iv_icon;
		ImageView iv_tuijian;
		TextView tv_tuijian;
	}

	/**
	 * Backs the picker grid. Each cell's click reads the logo code at click time and sends it to
	 * the static igaeaLoginCenterListener.
	 */
	static class LoginIconGvAdapter extends BaseAdapter {

		public ArrayList<GaeaLogoImage> list = new ArrayList<GaeaLogoImage>();

		Context context = null;

		public LoginIconGvAdapter(Context context, ArrayList<GaeaLogoImage> list) {
			this.context = context;
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderLoginList holder;
			if (convertView == null) {
				holder = new ViewHolderLoginList();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_logincenter_gvitem"), null);
				holder.iv_icon = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "iv_icon"));
				holder.iv_tuijian = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "iv_tuijian"));
				holder.tv_tuijian = (TextView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_tuijian"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderLoginList) convertView.getTag();
			}

			// Only the Gaea icon gets a recommendation marker: a text label for the four listed
			// language codes, an image for any other language.
			if (list.get(position).getLogoName() == GAEALOGO) {
				if (GaeaConfig.getLanguage().equals("zh-Hant-TW") || GaeaConfig.getLanguage().equals("zh-CN") || GaeaConfig.getLanguage().equals("ko-KR") || GaeaConfig.getLanguage().equals("ja-JP")) {
					holder.tv_tuijian.setVisibility(View.VISIBLE);
				} else {
					holder.iv_tuijian.setVisibility(View.VISIBLE);
				}
			}

			holder.iv_icon.setImageResource(list.get(position).getResourceId());

			// The listener is made again on each bind so it captures the current position; the
			// logo is looked up in list when tapped, not when bound.
			holder.iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DalleRioGaeaLoginCenterFirst.gaeaLoginCenterFirst(context, list.get(position).getLogoName(), igaeaLoginCenterListener);
				}
			});
			return convertView;
		}
	}

	/**
	 * Set by gaeaLoginCenter and read later by grid clicks and the back button, so it always holds
	 * the listener from the latest call.
	 */
	public static DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;
	public static boolean SHOWBACK = false;

	/**
	 * With showBack the picker is always shown. Without it, the saved-account table decides: zero
	 * rows shows the picker, and any row goes straight to WeldeZaRegist's login-or-register flow.
	 * Example: one saved account and showBack false means the grid is never built.
	 */
	public static void gaeaLoginCenter(final Context context, final DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener, boolean showBack) {
		igaeaLoginCenterListener = gaeaLoginCenterListener;
		SHOWBACK = showBack;

		DalleRio.verify_Language();

		if (showBack) {
			initData(context);
			initGaeaLoginCenter(context, showBack);
			// The context is cast to Activity here, so it must be one; the dialog is not shown
			// once that Activity is finishing.
			if (context != null && !((Activity) context).isFinishing()) {
				dialogLoginCenter.show();
			}
		} else {
			try {
				c = DalleRio.db.select_gaeaaccount();
				DalleRioLogUtil.i(TAG, "c.getCount():" + c.getCount());
				if (c.getCount() == 0) {
					initData(context);
					initGaeaLoginCenter(context, false);
					if (context != null && !((Activity) context).isFinishing()) {
						dialogLoginCenter.show();
					}
				} else {
					WeldeZaRegist.getInstance().gaeaLoginOrRegist(context, gaeaLoginCenterListener, false);
				}
			} catch (Exception e) {
				// Any failure in the query or dialog setup is handed to the exception utility, and
				// the caller gets no callback from this method.
				DalleRioExceptionUtil.handle(e);
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
	}

	/**
	 * The dialog is built once per context and reused. Only the back button, icons and column count
	 * are redone on each call. icon must already be filled by initData.
	 */
	private static void initGaeaLoginCenter(final Context context, boolean showBack) {
		if (dialogLoginCenter == null || !DalleRioUtil.isDialogOf(dialogLoginCenter, context)) {
			dialogLoginCenter = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));

			dialogLoginCenter.setCancelable(false);
			dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
					// Reacts on key-down only, so a single back press shows one tips dialog; its
					// positive button ends the whole process. Returning false with
					// setCancelable(false) leaves the picker open.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
						DalleRioUtil.getInstance().showTipsDialog(context, DalleRioStringUtil.resIdtoString(context, "dialog_message_1"), new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								System.exit(0);
							}
						});
					}

					return false;
				}
			});
			dialogLoginCenter.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_skinlayout_root2_new"));
			rl_root = (RelativeLayout) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "rl_root2"));
			btnBack = (ImageView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_lg_back"));
			gv_logincenter = (GridView) dialogLoginCenter.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "gv_logincenter"));

			// The adapter gets the list that initData filled just before; later calls swap the
			// list in below instead of making a new adapter.
			loginIconGvAdapter = new LoginIconGvAdapter(context, icon);
			gv_logincenter.setAdapter(loginIconGvAdapter);

		}

		if (showBack) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GaeaLoginCenterTwice.dialog != null) {
						dialogLoginCenter.dismiss();
						GaeaLoginCenterTwice.dialog.show();
						GaeaLoginCenterTwice.isTwiceAnotherLogin = false;
					}

					if (WeldeZaRegist.getInstance().dialogLoginCenter != null) {
						dialogLoginCenter.dismiss();
						WeldeZaRegist.getInstance().gaeaLoginOrRegist(context, igaeaLoginCenterListener, false);
					}
				}
			});
		} else {
			btnBack.setVisibility(View.GONE);
		}

		// One column per icon keeps every icon on a single row: with Google, Facebook and Gaea
		// turned on, icon has 3 entries and the grid has 3 columns.
		gv_logincenter.setNumColumns(icon.size());
		loginIconGvAdapter.list = icon;
		loginIconGvAdapter.notifyDataSetChanged();
	}

	/**
	 * Each login type is added when its bit is set in the options mask, so the grid order is
	 * always Google, Facebook, Twitter, guest, Gaea. Example: a mask with only the Google and Gaea
	 * bits gives [GOOGLELOGO, GAEALOGO]. The guest icon also needs isOnlyGuest on the
	 * GaeaLoginCenterTwice instance.
	 */
	private static void initData(Context context) {
		icon = new ArrayList<GaeaLogoImage>();

		if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GOOGLE) > 0) {
			//gp 添加图标
			GaeaLogoImage e = new GaeaLogoImage(GOOGLELOGO, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_googlelogo_selector"));
			icon.add(e);
		}

		if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_FACEBOOK) > 0) {
			//		fb添加图标
			GaeaLogoImage e = new GaeaLogoImage(FACEBOOKLOGO, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_facebooklogo_selector"));
			icon.add(e);
		}

		if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_TWITTER) > 0) {
			//		twitter添加图标
			GaeaLogoImage e = new GaeaLogoImage(TWITTERLOGO, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_twitterlogo_selector"));
			icon.add(e);
		}

		if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GUEST) > 0) {
			//		游客登陆添加图标  
			if (com.weldeza.login_new.GaeaLoginCenterTwice.getInstance().isOnlyGuest) {
				GaeaLogoImage e = new GaeaLogoImage(GUESTLOGO, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_guestlogo_selector"));
				icon.add(e);
			}
		}

		if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GAEA) > 0) {
			//		gaea登陆添加图标
			GaeaLogoImage e = new GaeaLogoImage(GAEALOGO, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_gaealogo_selector"));
			icon.add(e);
		}
	}

}
