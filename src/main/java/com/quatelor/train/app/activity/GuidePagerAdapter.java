/*
 * Serves prebuilt pages to a ViewPager. instantiateItem adds the list's view and returns it as the
 * page key, destroyItem removes it, and isViewFromObject matches pages by identity.
 */
package com.quatelor.train.app.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的ViewPager适配器：每页一个已建好的View。
 */
class GuidePagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<View> pages;

	GuidePagerAdapter(Context context, List<View> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A view can have only one parent, so the pager must destroy a page before that position
		// is instantiated again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
