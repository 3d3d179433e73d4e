/*
 * Holds the album grid's top padding, placeholder color, column count and slot gap, read once from
 * resources into a single shared instance. LayoutConfig.getSlotInfo hands this config, with its
 * columns and slot gap, to IntentUtils.createSlotInfo when it builds the cached slot layout for a
 * width.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;

public final class AlbumConfig extends LayoutConfig {

	private static AlbumConfig instance;

	private AlbumConfig(Context context) {
		Resources resources = context.getResources();
		paddingTop = resources.getDimensionPixelSize(R.dimen.album_padding_top);
		placeholderColor = resources.getColor(R.color.album_placeholder);
		columns = resources.getInteger(R.integer.freya_album_columns_port);
		slotGap = resources.getDimensionPixelSize(R.dimen.freya_album_slot_gap);
	}

	public static synchronized AlbumConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumConfig(context);
		}
		return instance;
	}
}
