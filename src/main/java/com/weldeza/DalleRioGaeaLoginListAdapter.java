/*
 * Fills a drop-down list of saved accounts. Each row shows the nick name and a logo chosen by
 * account type. Taps are passed back to the owner's Handler, not handled here: a tap on the name
 * sends what 1 with "selIndex", a tap on the delete icon sends what 2 with "delIndex", each with
 * the row position. Rows of type "other" get no tap handling.
 */
package com.weldeza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.weldeza.dao.DalleRioPerson;

import java.util.ArrayList;

public class DalleRioGaeaLoginListAdapter extends BaseAdapter {

	public ArrayList<DalleRioPerson> list = new ArrayList<DalleRioPerson>();

	private Context context = null;

	/**
	 * Receives the select and delete messages; the row position is the only data they carry.
	 */
	private Handler handler;

	public DalleRioGaeaLoginListAdapter(Context context, Handler handler, ArrayList<DalleRioPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;

	}

	@Override
	public int getCount() {
		// One less than the list size, so the last entry is never shown as a row: four persons
		// give rows 0 to 2.
		return list.size() - 1;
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
			convertView = inflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_logintwice_droplist_item"), null);

			holder.imageType = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_xlitem_typelogo"));
			holder.textView = (TextView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "et_xlitem_username"));
			holder.imageView = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_xlitem_delete"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderLoginList) convertView.getTag();
		}

		holder.textView.setText(list.get(position).getNick_name());

		// Types are compared as exact strings. A type outside the six listed sets no background at
		// all.
		if (list.get(position).getType().equals("gaea")) {
			holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_gaea_logo"));
		} else if (list.get(position).getType().equals("guest")) {
			holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_guest_logo"));
		} else if (list.get(position).getType().equals("facebook")) {
			holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_facebook_logo"));
		} else if (list.get(position).getType().equals("twitter")) {
			holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_twitter_logo"));
		} else if (list.get(position).getType().equals("google")) {
			holder.imageType.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_logintwice_google_logo"));
		} else if (list.get(position).getType().equals("other")) {
			// An "other" row gets a plain white background in place of a logo.
			holder.imageType.setBackgroundColor(0xffffffff);
		}
		if (!list.get(position).getType().equals("other")) {
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position goes in the message's Bundle, so the handler must read it with
					// the matching key, "selIndex" here and "delIndex" below.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("selIndex", position);
					msg.setData(data);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("delIndex", position);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		} else {
			// Clearing both listeners matters because a recycled view may still hold listeners
			// bound to an earlier account row.
			holder.textView.setOnClickListener(null);
			holder.imageView.setOnClickListener(null);
		}

		return convertView;
	}

}
