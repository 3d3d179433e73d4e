/*
 * Wraps one open SQLite file holding the table of trashed-media records. The constructor makes
 * sure the trash dirs exist, opens or creates the file and creates the table if missing, so each
 * new instance is ready for use; the caller closes the public database field when done. Queries
 * read a fixed column list into TrashItemInfo objects, with range reads sorted oldest trash time
 * first. TrashDataSession holds the shared static lock around its reads and deletes.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.io.File;
import java.util.ArrayList;

public final class TrashDatabase {
    /**
     * count(*) yields exactly one row holding the row count, so moveToFirst in count lands on it.
     */
    private static final String[] countProjection = new String[]{"count(*)"};
    /**
     * Column list shared by queryRange and queryById; each row of it is turned into a
     * TrashItemInfo by fromCursor.
     */
    private static final String[] projection = new String[]{"_id", "date_taken", "latitude", "longtitude", "date_modified", "file_size", "date_added", "width", "height", "rotation", "duration", "media_type", "caption", "mime_type", "original_path", "trash_name", "delete_time"};

    /**
     * Shared monitor that TrashDataSession holds around its open, use and close sequences; this
     * class never takes it itself.
     */
    public static final Object lock = new Object();
    /**
     * Owned by the caller once constructed, which must close it.
     */
    public SQLiteDatabase database;

    public TrashDatabase(File file) {
        // The trash dirs may not exist yet (fresh install); openOrCreateDatabase needs its folder.
        TrashPaths.ensureDirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("create table if not exists Amigo_Gallery_Trash (_id integer primary key not null, file_size integer, latitude double, longtitude double, date_taken integer, date_added integer, date_modified integer, width integer, height integer, rotation integer, duration integer, media_type integer, caption text, mime_type text, original_path text, trash_name text, delete_time integer)");
    }

    public final int count() {
        Cursor cursor = database.query("Amigo_Gallery_Trash", countProjection, null, null, null, null, null);
        int r;
        // A null cursor counts as an empty table.
        if (cursor == null) {
            r = 0;
        } else {
            try {
                cursor.moveToFirst();
                r = cursor.getInt(0);
            } finally {
                Assertions.closeSilently(cursor);
            }
        }

        return r;
    }

    public final int deleteById(int _id) {
        // Returns the number of rows removed, which is 0 or 1 because _id is the primary key.
        return database.delete("Amigo_Gallery_Trash", "_id = ?", new String[]{String.valueOf(_id)});
    }

    public final ArrayList queryRange(int offset, int limit) {
        ArrayList itemInfoList = null;
        // The limit string is "offset,limit", so offset 20 and limit 10 give "20,10", the 21st to
        // 30th rows by delete_time, oldest first.
        Cursor cursor = database.query("Amigo_Gallery_Trash", projection, null, null, null, null, "delete_time asc", offset + "," + limit);
        if (cursor != null) {
            // An empty result closes the cursor and returns null, not an empty list.
            if (cursor.getCount() == 0) {
                Assertions.closeSilently(cursor);
            } else {
                itemInfoList = new ArrayList();

                try {
                    // A new cursor starts before the first row, so moveToNext visits every row in
                    // order.
                    while (cursor.moveToNext()) {
                        TrashItemInfo itemInfo = TrashItemInfo.fromCursor(cursor);
                        itemInfoList.add(itemInfo);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return itemInfoList;
    }

    public final TrashItemInfo queryById(int _id) {
        TrashItemInfo itemInfo = null;
        Cursor cursor = database.query("Amigo_Gallery_Trash", projection, "_id = ?", new String[]{String.valueOf(_id)}, null, null, null);
        if (cursor != null) {
            // No matching id closes the cursor and returns null.
            if (cursor.getCount() == 0) {
                Assertions.closeSilently(cursor);
                return itemInfo;
            }

            try {
                cursor.moveToFirst();
                itemInfo = TrashItemInfo.fromCursor(cursor);
            } finally {
                cursor.close();
            }
        }

        return itemInfo;
    }
}
