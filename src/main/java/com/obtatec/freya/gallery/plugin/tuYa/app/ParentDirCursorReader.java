/*
 * Puts the parent directory of the path in the cursor's first column into slot 0 of a
 * caller-supplied array, which the caller reads afterwards.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.database.Cursor;

import java.io.File;

final class ParentDirCursorReader implements CursorReader {
    final File[] files;

    ParentDirCursorReader(File[] fileArr) {
        this.files = fileArr;
    }

    @Override
    public final void readRow(Cursor cursor) {
        this.files[0] = new File(cursor.getString(0)).getParentFile();
    }
}
