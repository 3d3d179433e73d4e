/*
 * Frame-stepped animation whose startTime encodes its state: -2 means idle, -1 means armed to
 * start on the next step, and any other value is the first step's timestamp.
 */
package com.obtatec.freya.gallery.core.anim;

import android.view.animation.Interpolator;

import com.obtatec.freya.gallery.core.util.Assertions;

public abstract class TimedAnimation {

	public int duration;
	public Interpolator interpolator;
	public long startTime = -2;

	public final boolean isRunning() {
		return startTime != -2;
	}

	public final boolean step(long timestamp) {
		if (startTime == -2) {
			return false;
		}
		if (startTime == -1) {
			startTime = timestamp;
		}
		// For example, with a duration of 200 and 150 ms elapsed, progress is 0.75. At 200 ms or
		// more it clamps to 1, is applied once more, and the animation goes idle.
		final int elapsed = (int) (timestamp - startTime);
		float progress = Assertions.clamp((float)elapsed / duration, 0.0f, 1.0f);
		if (interpolator != null) {
			progress = interpolator.getInterpolation(progress);
		}
		applyProgress(progress);
		if (elapsed >= duration) {
			startTime = -2;
		}
		return startTime != -2;
	}

	protected abstract void applyProgress(float progress);
}
