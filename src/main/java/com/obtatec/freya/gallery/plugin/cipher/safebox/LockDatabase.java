/*
 * Wraps the single SQLite table ami_gallery_lock, which holds both the safe box's control data and
 * its locked media records. Row _id 1 is set aside for control data. getKeyBlob, updateFirst,
 * getPassword and getCheckBlob all address that row for the key blob, the password pair and the
 * random check blob. getById and getPage read media rows through LockedItem.fromCursor. Each
 * instance opens the file and creates the table in its constructor, and the callers in SafeBox
 * build one inside synchronized LockDatabase.LOCK and close it through
 * CipherManager.closeDatabase.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtatec.freya.gallery.core.util.Assertions;

import java.io.File;
import java.util.ArrayList;

/**
 * 保险箱数据库操作
 *
 */
public final class LockDatabase {
    /**
     * Handle opened in the constructor; every query method below runs on it directly.
     */
    SQLiteDatabase db;

    /**
     * Shared monitor that SafeBox holds around each open, use and close sequence, so those
     * sequences never overlap on the database file.
     */
    public static final Object LOCK = new Object();

    /**
     * One aggregate column, so count() can read the result with getInt(0) from the first row.
     */
    private static final String[] COUNT_COLUMNS = {
            "count(*)",
    };

    /**
     * Projection for getById and getPage. It leaves out the mt and t columns that the table also
     * declares.
     */
    private static final String[] COLUMNS = {
            "_id",
            "s1",  //加密过的Key
            "p1",  //加密后密码内容的HexString
            "p2",   //明文存储
            "f1",   //随机生成的128字节数据
            "caption",
            "mimeType",
            "fileSize",
            "latitude",
            "longitude",
            "dateTakenInMs",
            "dateAddedInSec",
            "dateModifiedInSec",
            "width",
            "height",
            "rotation",
            "durationInSec",
            "mediaType",
    };

    public LockDatabase(File file) {
        // prepareDirs runs first so that the folder holding the database file exists before
        // openOrCreateDatabase; its boolean result is not checked here.
        SafeBox.prepareDirs();

        db = SQLiteDatabase.openOrCreateDatabase(file, null);

        // IF NOT EXISTS turns this into a no-op on later opens, so every construction can run it.
        db.execSQL("CREATE TABLE IF NOT EXISTS ami_gallery_lock ("
                + "_id INTEGER PRIMARY KEY,"
                + "p1 TEXT,"
                + "p2 TEXT,"
                + "s1 BLOB, "
                + "f1 BLOB,"
                + "caption TEXT,"
                + "mimeType TEXT,"
                + "fileSize INTEGER,"
                + "latitude DOUBLE,"
                + "longitude DOUBLE,"
                + "dateTakenInMs INTEGER,"
                + "dateAddedInSec INTEGER,"
                + "dateModifiedInSec INTEGER,"
                + "width INTEGER,"
                + "height INTEGER,"
                + "rotation INTEGER,"
                + "durationInSec INTEGER,"
                + "mediaType INTEGER,"
                + "mt BLOB, "
                + "t BLOB)");

        // needUpgrade(2) is true while the stored user_version is below 2, and a new file starts
        // at 0. The version is raised first and mt and t are then cleared wherever mt holds data,
        // so this step runs once per database file.
        if (db.needUpgrade(2)) {
            db.setVersion(2);
            ContentValues values = new ContentValues();
            values.put("mt", (byte[]) null);
            values.put("t", (byte[]) null);
            db.update("ami_gallery_lock", values, "mt is not null",
                    null);
        }

    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure; SafeBox.saveKey uses
     * the id to confirm the key went into row 1.
     */
    public final long insert(ContentValues values) {
        return db.insert("ami_gallery_lock", null, values);
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both paths.
     */
    public final LockedItem getById(int id) {
        LockedItem result = null;
        Cursor cursor = db.query("ami_gallery_lock",
                COLUMNS,
                "_id = ?",
                new String[]{String.valueOf(id)},
                null, null, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {
            try {
                cursor.moveToFirst();
                result = LockedItem.fromCursor(cursor);
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * start and count are appended to the selection text, so the query becomes "_id != 1 LIMIT
     * start,count" and skips the control row. For example, start 20 and count 10 return the 21st
     * to 30th media rows. Returns null, not an empty list, when nothing matches.
     */
    public final ArrayList getPage(int start, int count) {
        ArrayList items = null;
        String limit = " LIMIT " + start + "," + count;
        Cursor cursor = db.query("ami_gallery_lock",
                COLUMNS,
                "_id != 1" + limit,
                null, null, null, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {
            items = new ArrayList();
            try {
                while (cursor.moveToNext()) {
                    LockedItem item = LockedItem.fromCursor(cursor);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return items;
    }

    /**
     * Counts every row with no filter on _id, so row 1 is included in the total when it exists.
     */
    public final int count() {
        Cursor cursor = db.query("ami_gallery_lock",
                COUNT_COLUMNS,
                null, null, null, null, null);
        if (cursor == null) {
            return 0;
        } else {
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the s1 blob of row 1 as stored, which SafeBox.loadKey then decrypts; returns null
     * when row 1 is missing.
     */
    public final byte[] getKeyBlob() {
        byte[] blob = null;
        Cursor cursor = db.query("ami_gallery_lock", new String[]{"s1"},
                "_id = ?", new String[]{"1"}, null, null, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {
            try {
                cursor.moveToFirst();
                blob = cursor.getBlob(0);
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return blob;
    }

    /**
     * Touches row 1 only and returns the number of rows changed, which is 0 before saveKey has
     * created that row.
     */
    public final int updateFirst(ContentValues values) {
        return db.update("ami_gallery_lock", values, "_id = ?",
                new String[]{"1"});
    }

    /**
     * In the projection p1 is column 0 and p2 is column 1. p2 holds the question text and p1 the
     * hex of the encrypted answer.
     */
    public final SafePassword getPassword() {
        SafePassword result = null;
        Cursor cursor = db.query("ami_gallery_lock",
                new String[]{"p1", "p2"},
                "_id = ?", new String[]{"1"}, null, null, null);

        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }

        try {
            cursor.moveToFirst();
            String question = cursor.getString(1);
            String encryptedAnswer = cursor.getString(0);
            // A row 1 created by saveKey alone still has null p1 and p2, so this returns null and
            // SafeBox.isPasswordSet reports false.
            if (TextUtils.isEmpty(question) || TextUtils.isEmpty(encryptedAnswer)) {
                return null;
            }
            result = new SafePassword(question, encryptedAnswer);
        } catch (Exception e) {
            // 读取失败时返回null
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Reads the 128 random bytes that saveKey wrote to f1, and passes the expectation of exactly
     * one row 1 to Assertions.assertTrue.
     */
    public final byte[] getCheckBlob() {
        byte[] blob = null;
        Cursor cursor = db.query("ami_gallery_lock",
                new String[]{"f1"},
                "_id = ?", new String[]{"1"}, null, null, null);

        if ((cursor != null)) {
            Assertions.assertTrue(cursor.getCount() == 1);
            try {
                cursor.moveToFirst();
                blob = cursor.getBlob(0);
            } finally {
                cursor.close();
            }
        }
        return blob;
    }
}
