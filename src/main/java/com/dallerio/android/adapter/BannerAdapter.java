/*
 * A generic base that maps a list of items to banner pages; subclasses only say how one item fills
 * an ImageView and a TextView. The position-based bind methods look up the item and delegate to
 * the abstract binders.
 */
package com.dallerio.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Supplies the items of a Banner. The list is kept by reference; call
 * Banner.notifyDataHasChanged after changing it.
 */
public abstract class BannerAdapter<T> {

	private List<T> mDatas;

	public BannerAdapter(List<T> datas) {
		mDatas = datas;
	}

	public int getCount() {
		// A null list counts as zero pages; getItem does no such check and expects a position
		// below getCount.
		return mDatas == null ? 0 : mDatas.size();
	}

	public T getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * Binds the image view of the page at position.
	 */
	public void bindImageAt(ImageView imageView, int position) {
		// Looks the item up first, so an out-of-range position throws from the list before
		// bindImage runs.
		bindImage(imageView, getItem(position));
	}

	/**
	 * Binds the tips text of the page at position.
	 */
	public void bindTipsAt(TextView tv, int position) {
		bindTips(tv, getItem(position));
	}

	public abstract void bindTips(TextView tv, T t);

	public abstract void bindImage(ImageView imageView, T t);
}
