/*
 * Holds the album-set grid settings plus an AlbumSetLabelSpec with the sizes, offsets and colors
 * of each set's title and count label, all read once from resources into one shared instance. The
 * grid fields come from LayoutConfig, whose getSlotInfo turns columns and slot gap into a cached
 * layout for each width.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.AlbumSetLabelSpec;

public final class AlbumSetConfig extends LayoutConfig {

	private static AlbumSetConfig instance;

	/**
	 * One spec object is shared by every caller of getInstance, so changing a field of it restyles
	 * the labels wherever they are read.
	 */
	public AlbumSetLabelSpec titleStyle;

	private AlbumSetConfig(Context context) {
		Resources resources = context.getResources();
		placeholderColor = resources.getColor(R.color.albumset_placeholder);
		paddingTop = resources.getDimensionPixelSize(R.dimen.albumset_padding_top);
		columns = resources.getInteger(R.integer.freya_albumset_columns_port);
		slotGap = resources.getDimensionPixelSize(R.dimen.freya_albumset_slot_gap);

		titleStyle = new AlbumSetLabelSpec();
		titleStyle.titleOffset = resources.getDimensionPixelSize(R.dimen.albumset_title_offset);
		titleStyle.countOffset = resources.getDimensionPixelSize(R.dimen.albumset_count_offset);
		titleStyle.titleFontSize = resources.getDimensionPixelSize(R.dimen.albumset_title_font_size);
		titleStyle.countFontSize = resources.getDimensionPixelSize(R.dimen.albumset_count_font_size);
		titleStyle.countBottomMargin = resources.getDimensionPixelSize(R.dimen.albumset_count_bottom_margin);
		titleStyle.titleCountGap = resources.getDimensionPixelSize(R.dimen.albumset_title_count_gap);
		titleStyle.titleColor = resources.getColor(R.color.albumset_label_title);
		titleStyle.countColor = resources.getColor(R.color.albumset_label_count);
	}

	public static synchronized AlbumSetConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumSetConfig(context);
		}
		return instance;
	}
}
