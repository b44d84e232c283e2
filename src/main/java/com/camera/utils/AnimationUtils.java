package com.camera.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */
public class AnimationUtils {

	/**
	 * 从左进入的动画
	 * 
	 * @param view
	 *            目标视图
	 */
	public static void translateLeftInAnim(View view) {
		// From one view width to the left of its place, to its place.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		// Starts 100 ms after the call, lasts 500 ms, and stays at its end position.
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setStartOffset(100);
		view.startAnimation(animation);
	}
}
