/*
 * Feeds a GridView from a list of GaeaUcLogoImage entries, inflating layoutResId for each cell and
 * finding its views by resource name through DalleRioRhelperUtil. Views are cached in a ViewHolder
 * stored as the cell's tag, so recycled cells skip the lookups. Each getView rebinds icon, label
 * and red-dot visibility from the current item and sets a click listener that forwards the
 * position to the optional ItemOnClickListioner.
 */
package com.dallerio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.utils.DalleRioRhelperUtil;

import java.util.ArrayList;

/**
 * Grid adapter of the float menu: one cell per entry with its icon, its label and, when asked, a
 * red dot. A tap on a cell is passed on with the cell's position.
 */
public class UserCenterGvAdapter extends BaseAdapter {

	private Context context;
	private int layoutResId;
	private ArrayList<GaeaUcLogoImage> list;
	private ItemOnClickListioner itemOnClickListioner;

	public interface ItemOnClickListioner {
		void onClick(int position);
	}

	public UserCenterGvAdapter(Context context, int layoutResId, ArrayList<GaeaUcLogoImage> list) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.list = list;
	}

	public void setItemOnClickListioner(ItemOnClickListioner itemOnClickListioner) {
		this.itemOnClickListioner = itemOnClickListioner;
	}

	@Override
	public int getCount() {
		// The list is used as given and must be non-null; changes to it show after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new cell pays for inflation and the findViewById lookups; a recycled cell reuses
		// the holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			holder.icon = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "iv_uc_gvitem_icon"));
			holder.name = (TextView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_uc_gvitem_name"));
			holder.redPoint = (ImageView) convertView.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "iv_uc_gvitem_redpoint"));
			// The red-dot drawable is the same for every cell, so it is set once at inflation;
			// only its visibility changes per item.
			holder.redPoint.setBackgroundResource(DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_floatview_redpoint"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GaeaUcLogoImage logoImage = list.get(position);
		holder.icon.setBackgroundResource(logoImage.getResourceId());
		holder.name.setText(logoImage.getLogoName());
		// Both states are set on every bind, because a recycled cell may still show the dot from
		// its previous item.
		holder.redPoint.setVisibility(logoImage.isShowRedPoint() ? View.VISIBLE : View.GONE);

		// A recycled cell gets the listener again, so it always reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the cells were built
				// still receives the taps.
				if (itemOnClickListioner != null) {
					itemOnClickListioner.onClick(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView redPoint;
	}
}
