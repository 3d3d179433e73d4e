/*
 * Copies datetaken from column 0 into the shared ContentValues, overwriting any value already
 * there, and copies latitude and longitude from columns 1 and 2 unless both are zero, which is
 * treated as no location.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.ContentValues;
import android.database.Cursor;

final class ValuesCursorReader implements CursorReader {
    final ContentValues values;

    ValuesCursorReader(ContentValues contentValues) {
        this.values = contentValues;
    }

    @Override
    public final void readRow(Cursor cursor) {
        this.values.put("datetaken", Long.valueOf(cursor.getLong(0)));
        double latitude = cursor.getDouble(1);
        double longitude = cursor.getDouble(2);
        if (!(latitude == 0.0d && longitude == 0.0d)) {
            this.values.put("latitude", Double.valueOf(latitude));
            this.values.put("longitude", Double.valueOf(longitude));
        }
    }
}
