package com.dorrabex.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the side menus. Each call returns a new animation, so each caller can set its own
 * listener.
 */
public class ScreenUtils {
	private static final long MENU_DURATION = 300;

	/** One turn a second about the view's centre, repeated. */
	public static RotateAnimation getRotateAnimation() {
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}

	/** Slides the view in from its right edge. */
	public static TranslateAnimation getTranslateAnimation_R2L() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(MENU_DURATION);
		return animation;
	}

	/** Slides the view out to the right. */
	public static TranslateAnimation getTranslateAnimation_L2R() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(MENU_DURATION);
		return animation;
	}
}
