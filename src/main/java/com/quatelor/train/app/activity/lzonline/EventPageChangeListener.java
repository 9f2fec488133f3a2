package com.quatelor.train.app.activity.lzonline;

import android.support.v4.view.ViewPager;

/**
 * Moves the highlighted dot of the service tab's event-area carousel to the page shown.
 */
class EventPageChangeListener implements ViewPager.OnPageChangeListener {

	final TrainOnServiceFragment fragment;

	EventPageChangeListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		fragment.highlightEventDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
