package com.quatelor.train.app.activity.cdstation;

import android.support.v4.view.ViewPager;

/**
 * Moves the highlighted dot of the top-ad carousel to the page shown.
 */
class TopAdPageChangeListener implements ViewPager.OnPageChangeListener {

	final ServiceFragment fragment;

	TopAdPageChangeListener(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		fragment.highlightPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
