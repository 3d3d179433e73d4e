/*
 * Holds the scroll bar's paddings, trajectory line width and colors, read once from resources into
 * one shared instance. ContentRenderer.onLayout uses the top, bottom, left and right paddings and
 * the line width to place the bar at the right edge of the content.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;

public final class ScrollBarConfig {

	private static ScrollBarConfig instance;

	public int scrollbarTopPadding;
	public int scrollbarBottomPadding;
	public int scrollbarLeftPadding;
	public int scrollbarRightPadding;
	public int trajectoryLineWidth;
	/**
	 * Same color resource as AlbumSetSlotConfig.stressColor, so changing that resource affects
	 * both.
	 */
	public int stressColor;
	public int trajectoryLineColor;
	public int trajectoryTopPadding;
	public int trajectoryBottomPadding;
	
	private ScrollBarConfig(Context context) {
		final Resources resources = context.getResources();
		scrollbarTopPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_top_padding);
		scrollbarBottomPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_bottom_padding);
		// Left padding, right padding and line width add up to the bar's total width in
		// ContentRenderer.
		scrollbarLeftPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_left_padding);
		scrollbarRightPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_right_padding);
		trajectoryLineWidth = resources.getDimensionPixelSize(R.dimen.scrollbar_trajectory_line_width);
		stressColor = resources.getColor(R.color.system_stress_color);
		trajectoryLineColor = resources.getColor(R.color.scroll_bar_trajectory_line_color);
		trajectoryTopPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_trajectory_line_top_padding);
		trajectoryBottomPadding = resources.getDimensionPixelSize(R.dimen.scrollbar_trajectory_line_bottom_padding);
	}

	public static synchronized ScrollBarConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ScrollBarConfig(context);
		}
		return instance;
	}
}
