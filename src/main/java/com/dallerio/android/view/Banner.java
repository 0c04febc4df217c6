/*
 * Wraps a ViewPager whose inner adapter serves the views kept in mPages. notifyDataHasChanged
 * builds one FrameLayout per BannerAdapter item, with a full-size stretched image and a white
 * centred text line at the bottom. It lets the adapter fill both views, then tells the pager that
 * the data changed. Nothing shows until notifyDataHasChanged is called after setBannerAdapter.
 */
package com.dallerio.android.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one swipeable page per adapter item, each an image with a tips line at its foot.
 */
public class Banner extends FrameLayout {

	private ViewPager mViewPager;
	private BannerAdapter mAdapter;
	/**
	 * Read by the inner adapter's getCount and instantiateItem, and replaced in full on every
	 * rebuild.
	 */
	private List<View> mPages = new ArrayList<View>();

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key, so the identity check in
				// isViewFromObject matches it.
				View page = mPages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// POSITION_NONE makes the pager destroy and re-create every page on
			// notifyDataSetChanged, because the old views are no longer in mPages.
			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt on every data change.
				return POSITION_NONE;
			}
		});
	}

	/**
	 * Setting the adapter builds nothing; notifyDataHasChanged must follow.
	 */
	public void setBannerAdapter(BannerAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Rebuilds the pages from the adapter and binds each one.
	 */
	public void notifyDataHasChanged() {
		mPages.clear();
		// A null adapter gives zero pages, which empties the banner.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FrameLayout page = new FrameLayout(getContext());
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			page.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			TextView tips = new TextView(getContext());
			tips.setTextColor(Color.WHITE);
			tips.setGravity(Gravity.CENTER);
			page.addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			mAdapter.bindImageAt(imageView, i);
			mAdapter.bindTipsAt(tips, i);
			mPages.add(page);
		}
		// Must come after mPages is refilled, since the pager asks getCount for the new size.
		mViewPager.getAdapter().notifyDataSetChanged();
	}
}
