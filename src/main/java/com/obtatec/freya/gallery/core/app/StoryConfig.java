/*
 * Builds the story grid settings and a StoryTitleSpec for the month and year titles from
 * resources, once, into one shared instance. Columns and slot gap feed LayoutConfig.getSlotInfo.
 * groupGap, the title placeholder color and the top background color are extra fields that only
 * this config has.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;

public final class StoryConfig extends LayoutConfig {

	private static StoryConfig instance;

	/**
	 * One spec is shared by all callers, so a field change restyles every title drawn from it.
	 */
	public StoryTitleSpec titleStyle;
	public int titlePlaceholderColor;
	public int titleTopBgColor;
	public int groupGap;
	
	/**
	 * paddingTop is not assigned here, so it keeps its default of 0.
	 */
	private StoryConfig(Context context) {
		Resources resources = context.getResources();

		titleStyle = new StoryTitleSpec();
		titleStyle.titleHeight = resources.getDimensionPixelSize(R.dimen.freya_story_title_heigth);
		titleStyle.bgColor = resources.getColor(R.color.freya_story_title_bg_color);
		titleStyle.monthColor = resources.getColor(R.color.freya_story_title_month_color);
		titleStyle.monthSize = resources.getDimensionPixelSize(R.dimen.freya_story_title_month_size);
		titleStyle.bottomPadding = resources.getDimensionPixelSize(R.dimen.freya_story_title_bottom_padding);
		titleStyle.yearColor = resources.getColor(R.color.freya_story_title_year_color);
		titleStyle.yearSize = resources.getDimensionPixelSize(R.dimen.freya_story_title_year_size);
		titleStyle.gap = resources.getDimensionPixelSize(R.dimen.freya_story_title_gap);
		titleStyle.otherColor = resources.getColor(R.color.freya_story_title_other_color);
		titleStyle.otherSize = resources.getDimensionPixelSize(R.dimen.freya_story_title_other_size);
		titleStyle.leftPadding = resources.getDimensionPixelSize(R.dimen.freya_story_title_left_padding);
		titleStyle.rightPadding = resources.getDimensionPixelSize(R.dimen.freya_story_title_right_padding);
		titleStyle.monthYearGap = resources.getDimensionPixelSize(R.dimen.freya_story_title_gap_between_month_and_year);
		// The plain text takes the "other" style; a title bitmap spans the screen width.
		titleStyle.textSize = titleStyle.otherSize;
		titleStyle.textColor = titleStyle.otherColor;
		// This line and the two copies above must follow the reads of otherSize, otherColor and
		// titleHeight, or they would copy zero values.
		titleStyle.thumbHeight = titleStyle.titleHeight;
		// widthPixels is read once at construction, and the instance is never rebuilt, so a later
		// change in display width leaves thumbWidth as it was.
		titleStyle.thumbWidth = resources.getDisplayMetrics().widthPixels;

		titlePlaceholderColor = resources.getColor(R.color.freya_title_placeholder);
		titleTopBgColor = resources.getColor(R.color.freya_story_title_top_bg_color);
		placeholderColor = resources.getColor(R.color.freya_slot_placeholder);
		groupGap = resources.getDimensionPixelSize(R.dimen.freya_story_group_gap);
		columns = resources.getInteger(R.integer.freya_story_columns_port);
		slotGap = resources.getDimensionPixelSize(R.dimen.freya_story_slot_gap);
	}

	public static synchronized StoryConfig getInstance(Context context) {
		if (instance == null) {
			instance = new StoryConfig(context);
		}
		return instance;
	}
}
