/*
 * Builds, once when the class loads, paired in and out view animations: slides in four directions,
 * a zoom, a fade, a hyperspace effect and an instant solid switch. Four private factories make
 * them, and each public constant is one instance reused by every caller.
 */
package com.ellaza.android.ads;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The in/out animations AdView's flipper uses between ads, built in code (the ads have no
 * animation resources). Each pair is picked by the ad server's animation type.
 */
public class MAnimation {
	private static final int DURATION = 500;

	/**
	 * Values are fractions of the view's own size: push_down_in starts one height above (y -1) and
	 * ends in place, and its out partner leaves one height downward.
	 */
	public static final Animation push_down_in = move(0, 0, -1, 0);
	public static final Animation push_down_out = move(0, 0, 0, 1);
	public static final Animation push_left_in = move(1, 0, 0, 0);
	public static final Animation push_left_out = move(0, -1, 0, 0);
	public static final Animation push_right_in = move(-1, 0, 0, 0);
	public static final Animation push_right_out = move(0, 1, 0, 0);
	public static final Animation push_up_in = move(0, 0, 1, 0);
	public static final Animation push_up_out = move(0, 0, 0, -1);
	public static final Animation zoom_in = zoom(0.5f, 1f, 0f, 1f);
	public static final Animation zoom_out = zoom(1f, 2f, 1f, 0f);
	/**
	 * The 300 ms offset waits out hyperspace_out's stretch, so the new ad fades in from 300 to 800
	 * ms while the old one spins away.
	 */
	public static final Animation hyperspace_in = fade(0f, 1f, 300);
	public static final Animation hyperspace_out = hyperspace();
	public static final Animation fade_in = fade(0f, 1f, 0);
	public static final Animation fade_out = fade(1f, 0f, 0);
	/**
	 * Alpha stays constant, so the incoming view shows fully and the outgoing one is hidden
	 * throughout, and the switch looks instant.
	 */
	public static final Animation solid_in = fade(1f, 1f, 0);
	public static final Animation solid_out = fade(0f, 0f, 0);

	/** Moves by fractions of the view's own size. */
	private static Animation move(float fromX, float toX, float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(DURATION);
		return a;
	}

	private static Animation fade(float from, float to, long delay) {
		Animation a = new AlphaAnimation(from, to);
		a.setDuration(DURATION);
		a.setStartOffset(delay);
		return a;
	}

	private static Animation zoom(float fromScale, float toScale, float fromAlpha, float toAlpha) {
		// True shares one interpolator between scale and alpha; scaling pivots on the view's
		// centre, so zoom_in grows from half size while fading in.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		return set;
	}

	/** Stretches, shrinks and spins away. */
	private static Animation hyperspace() {
		// The stretch runs 0 to 300 ms; the accelerating shrink and 45-degree anticlockwise turn
		// start at 300 ms and end at 800 ms.
		AnimationSet set = new AnimationSet(false);
		Animation stretch = new ScaleAnimation(1f, 1.4f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		stretch.setDuration(300);
		set.addAnimation(stretch);
		AnimationSet away = new AnimationSet(true);
		away.setInterpolator(new AccelerateInterpolator());
		away.addAnimation(new ScaleAnimation(1.4f, 0f, 0.6f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		away.addAnimation(new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		away.setStartOffset(300);
		away.setDuration(DURATION);
		set.addAnimation(away);
		return set;
	}
}
