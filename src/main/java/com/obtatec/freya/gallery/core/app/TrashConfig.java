/*
 * Holds the trash grid settings and a TrashLabelSpec with the label's margins, text size and
 * color, read once from resources into one shared instance. The grid values read the same
 * placeholder, padding, column and gap resources as AlbumSetConfig, so editing those resources
 * changes both grids.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.TrashLabelSpec;

public final class TrashConfig extends LayoutConfig {

	private static TrashConfig instance;

	public TrashLabelSpec trashLabel;

	private TrashConfig(Context context) {
		Resources resources = context.getResources();
		placeholderColor = resources.getColor(R.color.albumset_placeholder);
		paddingTop = resources.getDimensionPixelSize(R.dimen.albumset_padding_top);
		columns = resources.getInteger(R.integer.freya_albumset_columns_port);
		slotGap = resources.getDimensionPixelSize(R.dimen.freya_albumset_slot_gap);

		// The label spec is created here, and because it belongs to the singleton, it is the one
		// object every caller sees.
		trashLabel = new TrashLabelSpec();
		trashLabel.hourglassMarginLeft = resources.getDimensionPixelSize(R.dimen.trash_label_hourglass_marginleft);
        trashLabel.textMarginLeft = resources.getDimensionPixelSize(R.dimen.trash_label_text_marginleft);
        trashLabel.textColor = resources.getColor(R.color.trash_label_textcolor);
        trashLabel.textSize = resources.getDimensionPixelSize(R.dimen.trash_label_textsize);
        trashLabel.marginTop = resources.getDimensionPixelSize(R.dimen.trash_label_marginTop);
        trashLabel.marginBottom = resources.getDimensionPixelSize(R.dimen.trash_label_marginBottom);
	}

	public static synchronized TrashConfig getInstance(Context context) {
		if (instance == null) {
			instance = new TrashConfig(context);
		}
		return instance;
	}
}
