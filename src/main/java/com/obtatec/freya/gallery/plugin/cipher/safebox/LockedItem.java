/*
 * Mutable metadata record for one safe box entry. It is built either from a lock database cursor
 * row or from a gallery item about to be locked. insertMedia writes its fields into the database
 * and then fills in fileName and mediaId.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.database.Cursor;

import com.obtatec.freya.gallery.core.data.Folder;
import com.obtatec.freya.gallery.core.util.IntentUtils;

public final class LockedItem {
    public String caption;
	public String fileName;
	public String filePath;
	public int height;
    public int mediaId;
	public String mimeType;
	
	/**
	 * Reads columns by position and skips 1 and 4, so this order must match the cursor's column
	 * layout; column 0 is the row id.
	 */
	public static LockedItem fromCursor(Cursor cursor) {
        LockedItem item = new LockedItem();
        item.mediaId = cursor.getInt(0);
        item.filePath = cursor.getString(2);
        item.fileName = cursor.getString(3);
        item.caption = cursor.getString(5);
        item.mimeType = cursor.getString(6);
        item.fileSize = cursor.getLong(7);
        item.latitude = cursor.getDouble(8);
        item.longitude = cursor.getDouble(9);
        item.dateTaken = cursor.getLong(10);
        item.dateAdded = cursor.getLong(11);
        item.dateModified = cursor.getLong(12);
        item.width = cursor.getInt(13);
        item.height = cursor.getInt(14);
        item.rotation = cursor.getInt(15);
        item.duration = cursor.getInt(16);
        item.mediaType = cursor.getInt(17);
        return item;
    }

    /**
     * checkThread is called before anything is copied. rotation and duration are set to 0, while
     * mediaId and fileName stay unset until insertMedia assigns them.
     */
    public static LockedItem fromRecord(Folder mediaItem) {
        IntentUtils.checkThread();
        LockedItem item = new LockedItem();
        item.filePath = mediaItem.filePath;
        item.caption = mediaItem.caption;
        item.mimeType = mediaItem.mimeType;
        item.fileSize = mediaItem.fileSize;
        item.latitude = mediaItem.latitude;
        item.longitude = mediaItem.longitude;
        item.dateTaken = mediaItem.dateTakenInMs;
        item.dateAdded = mediaItem.dateAddedInSec;
        item.dateModified = mediaItem.dateModifiedInSec;
        item.width = mediaItem.width;
        item.height = mediaItem.height;
        item.rotation = 0;
        item.duration = 0;
        item.mediaType = mediaItem.getMediaType();
        return item;
    }

    /**
     * dateTaken is copied from a millisecond field, and dateAdded and dateModified from second
     * fields.
     */
    public long    fileSize;
    public long    dateAdded;
    public long    dateTaken;
    public long    dateModified;
    
    public double  latitude;
    public double  longitude;
    
    public int     width;
    public int     rotation;
    public int     duration;
    public int     mediaType;
    
}
