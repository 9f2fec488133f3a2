package com.quatelor.train.app.activity.lzonline;

import android.support.v4.view.ViewPager;

/**
 * Moves the highlighted dot of the service tab's top-ad carousel to the page shown.
 */
class TopPageChangeListener implements ViewPager.OnPageChangeListener {

	final TrainOnServiceFragment fragment;

	TopPageChangeListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		fragment.highlightTopDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
