/*
 * Converts a trash row's delete time into whole days left of a seven-day retention window.
 */
package com.obtatec.freya.gallery.app.trash.util;

import android.text.format.DateUtils;

public final class TrashExpiry {
	public static int daysRemaining(long deleteTime) {
		final long currentTimeMillis = System.currentTimeMillis();
		long diff = currentTimeMillis - deleteTime;
		if (diff < 0 || diff >= DateUtils.WEEK_IN_MILLIS) {
			return 0;
		}

		// Anything under a day old gives 7; an entry 30 hours old gives 7 - 1 = 6.
		return (int) (7 - (diff / DateUtils.DAY_IN_MILLIS));
	}
}
