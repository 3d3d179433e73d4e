/*
 * Carries one trashed item's metadata as plain public fields. They are filled either from a
 * database row by fixed column position or from a live Folder item at the moment it is trashed.
 * TrashMediaItem's getters read them, and its updateItem compares them.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.database.Cursor;

import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.data.Folder;

public final class TrashItemInfo {
    public int mediaId;
    public String originalPath;
    public String displayName;
    public String mimeType;
    public long dateTaken;
    public double latitude;
    public double longitude;
    public long dateModified;
    public long fileSize;
    public String trashName;
    public long dateAdded;
    public int width;
    public int height;
    public int rotation;
    public int duration;
    public int mediaType;
    public long trashTime; // date moved in trash.

    /**
     * Reads columns 0 to 16 by position, so the query's projection must list mediaId, dateTaken,
     * latitude, longitude, dateModified, fileSize, dateAdded, width, height, rotation, duration,
     * mediaType, displayName, mimeType, originalPath, trashName and trashTime in exactly that
     * order; any shift puts values in the wrong fields.
     */
    public static TrashItemInfo fromCursor(Cursor cursor) {
        TrashItemInfo info = new TrashItemInfo();
        info.mediaId = cursor.getInt(0);
        info.dateTaken = cursor.getLong(1);
        info.latitude = cursor.getDouble(2);
        info.longitude = cursor.getDouble(3);
        info.dateModified = cursor.getLong(4);
        info.fileSize = cursor.getLong(5);
        info.dateAdded = cursor.getLong(6);
        info.width = cursor.getInt(7);
        info.height = cursor.getInt(8);
        info.rotation = cursor.getInt(9);
        info.duration = cursor.getInt(10);
        info.mediaType = cursor.getInt(11);
        info.displayName = cursor.getString(12);
        info.mimeType = cursor.getString(13);
        info.originalPath = cursor.getString(14);
        info.trashName = cursor.getString(15);
        info.trashTime = cursor.getLong(16);

        return info;
    }

    /**
     * A freshly trashed item starts with rotation 0, duration 0 and the trash time set to now;
     * mediaId and trashName keep their defaults of 0 and null.
     */
    public static TrashItemInfo fromItem(Folder item) {
        IntentUtils.checkThread();
        TrashItemInfo info = new TrashItemInfo();
        info.originalPath = item.filePath;
        info.displayName = item.caption;
        info.mimeType = item.mimeType;
        info.dateTaken = item.dateTakenInMs;
        info.latitude = item.latitude;
        info.longitude = item.longitude;
        info.dateModified = item.dateModifiedInSec;
        info.fileSize = item.fileSize;
        info.dateAdded = item.dateAddedInSec;
        info.width = item.width;
        info.height = item.height;
        info.rotation = 0;
        info.duration = 0;
        info.mediaType = item.getMediaType();
        // Milliseconds since the epoch; this is the only timestamp set here rather than copied
        // from the item.
        info.trashTime = System.currentTimeMillis();
        return info;
    }
}
