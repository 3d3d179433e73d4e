/*
 * Reads the action bar indicator's paddings and height from dimension resources, in whole pixels,
 * and keeps them in one object shared by all callers.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;

public final class ActionBarIndicatorConfig {

	private static ActionBarIndicatorConfig instance;

	/**
	 * These fields are public and mutable, and the object is shared, so a write here is seen by
	 * every later caller.
	 */
	public int indicatorLeftPadding;
	public int indicatorInnerPadding;
	public int indicatorBottomPadding;
	public int indicatorHeight;

	private ActionBarIndicatorConfig(Context context) {
		final Resources resources = context.getResources();
		indicatorLeftPadding = resources.getDimensionPixelSize(R.dimen.freya_action_bar_indicator_left_padding);
		indicatorInnerPadding = resources.getDimensionPixelSize(R.dimen.freya_action_bar_indicator_left_padding);
		indicatorBottomPadding = resources.getDimensionPixelSize(R.dimen.freya_action_bar_indicator_bottom_padding);
		indicatorHeight = resources.getDimensionPixelSize(R.dimen.freya_action_bar_indicator_height);
	}

	/**
	 * Builds the object on the first call only; the Context passed on later calls is ignored.
	 */
	public static synchronized ActionBarIndicatorConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ActionBarIndicatorConfig(context);
		}
		return instance;
	}
}
