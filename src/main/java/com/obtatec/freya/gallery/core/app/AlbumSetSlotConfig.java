/*
 * Gathers the slot grid, decoration, label and color settings for the album set view into one
 * immutable object, built on the first getInstance call. Every field is final and is read from
 * resources in the constructor, except horizontalPadding and leftPadding. Those two are derived
 * from the screen width that IntentUtils.getScreenWidth reports at that moment. The instance is
 * never rebuilt, so a later change in screen width or resources is not picked up.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.IntentUtils;

public final class AlbumSetSlotConfig {

	private static AlbumSetSlotConfig instance;

	public final int slotTopPadding;
	public final int slotColumns;
	public final int slotGap;
	public final int leftPadding;
	
	public final int slotHeight;
	public final int contentHeight;
	
	public final int decorateHeightOne;
	public final int decorateHeightTwo;
	public final int decorateColorOne;
	public final int decorateColorTwo;
	public final int decorateGap;
	
	
	public final int labelNameLeftPadding;
	public final int labelCountRightPadding;
	public final int labelHeight;
	public final int labelTextColor;
	public final int labelTextSize;
	public final int labelTextBottomPadding;
	public final int labelSelectWidth;
	public final int labelNameAndCountPadding;
	
	/**
	 * Reads the same color resource as ScrollBarConfig.stressColor.
	 */
	public final int stressColor;
	/**
	 * Uses the same placeholder color resource as AlbumSetConfig and TrashConfig.
	 */
	public final int placeholderColor;
	
	public final int decorateOnePadding;
	public final int decorateTwoPadding;
	public final int horizontalPadding;

	private AlbumSetSlotConfig(Context context) {
		final Resources resources = context.getResources();
		
		slotTopPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_top_padding);
		// The column count comes from an integer resource, not from the screen width, and the
		// padding formula below takes it as given.
		slotColumns = resources.getInteger(R.integer.album_set_slot_glview_column);
		slotGap = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_gap);
		slotHeight = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_slot_height);
		contentHeight = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_content_height);
		
		decorateHeightOne = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_decorate_height_one);
		decorateHeightTwo = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_decorate_height_two);
		decorateColorOne = resources.getColor(R.color.album_set_slot_glview_decorate_color_one);
		decorateColorTwo = resources.getColor(R.color.album_set_slot_glview_decorate_color_two);
		decorateGap = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_decorate_gap);
		
		
		labelNameLeftPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_name_left_padding);
		labelCountRightPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_count_right_padding);
		labelHeight = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_height);
		labelTextColor = resources.getColor(R.color.album_set_slot_glview_label_text_color);
		labelTextSize = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_text_size);
		labelTextBottomPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_text_bottom_padding);
		labelSelectWidth = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_select_width);
		labelNameAndCountPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_label_name_and_count_padding);
		
		stressColor = resources.getColor(R.color.system_stress_color);
		placeholderColor = resources.getColor(R.color.albumset_placeholder);
		
		decorateOnePadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_decorate_one_padding);
		decorateTwoPadding = resources.getDimensionPixelSize(R.dimen.album_set_slot_glview_decorate_two_padding);
		
		final int listScreenWidth = IntentUtils.getScreenWidth();
		// Subtracts one gap for each column plus one more, then halves the rest with integer
		// truncation: with a width of 1080, 3 columns and a gap of 12, (1080 - 4 * 12) / 2 = 516.
		horizontalPadding = (listScreenWidth - (slotColumns + 1) * slotGap) / 2;
		// leftPadding and horizontalPadding always hold the same value.
		leftPadding = horizontalPadding;
	}

	public static synchronized AlbumSetSlotConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumSetSlotConfig(context);
		}
		return instance;
	}
}
