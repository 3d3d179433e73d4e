/*
 * Static entry points to the trash. count, queryEntries, deleteById and getEntry each open a
 * TrashDatabase on TrashPaths.trashDb while holding TrashDatabase.lock, run one operation and
 * close it in finally. insertIntoTrash copies the original file into the trash image dir under a
 * unique name, then writes a metadata row and stores the new row id and file name back on the
 * item; if any step fails the copy is deleted. Query results are wrapped as TrashFileEntry
 * objects, and deleteFiles removes trash files by name without touching the database.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.content.ContentValues;
import android.util.Log;

import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class TrashDataSession {

    public static int count() {
        synchronized (TrashDatabase.lock) {
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);
            try {
                return db.count();
            } finally {
                db.database.close();
            }
        }
    }

    private static File createFileInTrash(String path) {
        String fileName = StoryUtils.fileBaseName(path);
        // The copy comes before the database opens: on a fresh install the dirs do not exist yet.
        TrashPaths.ensureDirs();
        File fileInTrash = new File(TrashPaths.imageDir, fileName);
        if (fileInTrash.exists()) {    // if the file already exists
            // A clash gets the millisecond clock value appended, so an existing IMG_1.jpg leads to
            // a file named IMG_1.jpg followed by that number.
            fileInTrash = new File(TrashPaths.imageDir, fileName + System.currentTimeMillis());
            Assertions.assertTrue(!fileInTrash.exists());
        }

        try {
            // Failure is only logged and the File is still returned; the later RandomAccessFile in
            // "rw" mode creates the file if it is absent.
            if (!fileInTrash.createNewFile()) {
                Log.w("TrashDataSession", "createFileInTrash: createNewFile fail.");
            }
        } catch (IOException e) {
            Log.w("TrashDataSession", "createNewFile fail. e = " + e);
        }

        return fileInTrash;
    }

    //获取
    public static ArrayList queryEntries(int offset, int limit) {
        ArrayList entryList;

        ArrayList itemInfos;
        synchronized (TrashDatabase.lock) {
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);
            try {
                itemInfos = db.queryRange(offset, limit);
            } finally {
                db.database.close();
            }
        }

        // A null from queryRange means no rows and is passed on as null rather than as an empty
        // list.
        if (itemInfos == null) {
            entryList = null;
        } else {
            entryList = new ArrayList();

            for (TrashItemInfo itemInfo : (ArrayList<TrashItemInfo>) itemInfos) {
                entryList.add(new TrashFileEntry(itemInfo));
            }
        }

        return entryList;
    }

    /**
     * The database row is removed here; the file in the trash dir stays.
     */
    public static void deleteById(int _id) {
        synchronized (TrashDatabase.lock) {
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);
            try {
                db.deleteById(_id);
            } finally {
                db.database.close();
            }
        }
    }

    private static void closeQuietly(RandomAccessFile raf) {
        try {
            if (raf != null)
                raf.close();
        } catch (Exception e) {
            Log.w("TrashDataSession", e);
        }
    }

    private static void copyChannel(FileChannel src, FileChannel dst)
            throws IOException {
        // A 1 MiB buffer is filled from src until read returns -1; flip exposes the bytes just
        // read for the write, and clear readies the buffer for the next read.
        ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
        int len = src.read(buf);
        while (len != -1) {
            buf.flip();
            dst.write(buf);
            buf.clear();
            len = src.read(buf);
        }
    }

    public static void deleteFiles(ArrayList deleteList) {
        // Names are relative to the trash image dir, like the stored trash names.
        for (String file : (ArrayList<String>) deleteList) {
            File deleteFile = new File(TrashPaths.imageDir, file);
            // Files that are missing are skipped, and failed deletes are only logged, so the
            // method never reports failure.
            if (deleteFile.exists() && !deleteFile.delete()) {
                Log.w("TrashDataSession", "traverseDeletefile file fail : file is  " + deleteFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns false when the original file cannot be opened or the copy or insert fails; the input
     * stream is closed in every case.
     */
    public static boolean insertIntoTrash(TrashItemInfo item) {
        FileInputStream stream = null;
        Boolean result = false;

        try {
            stream = new FileInputStream(item.originalPath);
            result =  insertMediaAndCopy(item, stream.getChannel());
        } catch (FileNotFoundException e) {
            Log.e("TrashDataSession", "insert to trash database error", e);
        } finally {
            Assertions.closeSilently(stream);
        }

        return result;

    }

    private static boolean insertMediaAndCopy(TrashItemInfo item, FileChannel src) {
        File dstFile = null;
        RandomAccessFile ra = null;

        Boolean result = false;

        try {
            dstFile = createFileInTrash(item.originalPath);
            ra = new RandomAccessFile(dstFile, "rw");
            FileChannel dstChannel = ra.getChannel();
            // The file is copied before the row is written, so a failed insert can still delete
            // the copy in the catch below.
            copyChannel(src, dstChannel);
            // trashName is the real trash file name, which may carry the time suffix. It is stored as
            // trash_name and later used to find the file.
            item.trashName = dstFile.getName();
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);

            try {
                ContentValues values = new ContentValues();
                values.put("file_size", item.fileSize);
                values.put("latitude", item.latitude);
                // The key matches the column spelled longtitude in the table schema.
                values.put("longtitude", item.longitude);
                values.put("date_taken", item.dateTaken);
                values.put("date_added", item.dateAdded);
                values.put("date_modified", item.dateModified);
                values.put("width", item.width);
                values.put("height", item.height);
                values.put("rotation", item.rotation);
                values.put("media_type", item.mediaType);
                values.put("caption", item.displayName);
                values.put("mime_type", item.mimeType);
                values.put("original_path", item.originalPath);
                values.put("trash_name", item.trashName);
                values.put("delete_time", item.trashTime);
                long id = db.database.insert("Amigo_Gallery_Trash", null, values);
                // A non-positive id counts as a failed insert and is thrown so the catch deletes
                // the trash copy.
                if (id <= 0L) {
                    throw new IOException();
                }

                // The row id, narrowed to int, becomes mediaId, which TrashAlbumSet uses to key
                // the item and deleteById uses to remove the row.
                item.mediaId = (int) id;
            } finally {
                db.database.close();
            }

            result = true;
        } catch (Exception e) {
            Log.w("TrashDataSession", "create trash media data failed", e);
            if (dstFile != null && !dstFile.delete()) {
                Log.w("TrashDataSession", "delete trashFile fail.");
            }
        } finally {
            closeQuietly(ra);
        }

        return result;
    }

    public static TrashEntry getEntry(int id) {
        Object entryitem;
        synchronized (TrashDatabase.lock) {
            TrashDatabase db = new TrashDatabase(TrashPaths.trashDb);
            try {
                entryitem = db.queryById(id);
            } finally {
                db.database.close();
            }
        }

        // Returns null when no row has this id; otherwise the record is wrapped as a
        // TrashFileEntry.
        if (entryitem == null) {
            entryitem = null;
        } else {
            entryitem = new TrashFileEntry((TrashItemInfo) entryitem);
        }
        return (TrashEntry)entryitem;
    }
}
