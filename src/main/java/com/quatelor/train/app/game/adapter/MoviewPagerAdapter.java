/*
 * Pages through a fixed list of ImageViews. Each view is added to the pager container when shown
 * and removed when dropped, and the view itself serves as the page key.
 */
package com.quatelor.train.app.game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 滚动广告的 ViewPager 适配器，每页是一张 ImageView。
 */
public class MoviewPagerAdapter extends PagerAdapter {

	private List<ImageView> views;

	public MoviewPagerAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// A view still attached to an earlier parent is detached first, because addView throws for
		// a view that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
