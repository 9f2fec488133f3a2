/*
 * Hides the music dialog's overlay layout once the collapse animation ends, so it stops covering
 * the page. The start and repeat callbacks do nothing.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * 歌曲弹框收起动画结束：隐藏弹框的遮罩层。
 */
class AnimationEndListener implements AnimationListener {

	private final TrainOnlineWebviewActivity activity;

	AnimationEndListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// If the layout has not been set, there is nothing to hide and the end of the animation is
		// ignored.
		if (activity.musicDialogLayout != null) {
			activity.musicDialogLayout.setVisibility(View.GONE);
		}
	}
}
