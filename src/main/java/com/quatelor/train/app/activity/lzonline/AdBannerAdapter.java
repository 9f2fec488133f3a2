package com.quatelor.train.app.activity.lzonline;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the service tab's banners (top ads and the event area): one image view per ad. A page
 * that has no click listener of its own reports the ad click to the fragment (what 5).
 */
class AdBannerAdapter extends PagerAdapter {

	final TrainOnServiceFragment fragment;
	final List<View> views;

	AdBannerAdapter(TrainOnServiceFragment fragment, List<View> views) {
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
		if (!view.hasOnClickListeners()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.handler.sendEmptyMessage(5);
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
