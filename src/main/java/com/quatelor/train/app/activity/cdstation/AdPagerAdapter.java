package com.quatelor.train.app.activity.cdstation;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the home top-ad carousel: one image view per ad. A tap on an ad asks the fragment to
 * report the ad click (what 5).
 */
class AdPagerAdapter extends PagerAdapter {

	final ServiceFragment fragment;
	final List<View> views;

	AdPagerAdapter(ServiceFragment fragment, List<View> views) {
		this.fragment = fragment;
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
		View view = views.get(position);
		if (view.getParent() == null) {
			container.addView(view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.handler.sendEmptyMessage(5);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
