/*
 * Callback that receives one cursor row, already positioned, from a query.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.database.Cursor;

public interface CursorReader {
    void readRow(Cursor cursor);
}
